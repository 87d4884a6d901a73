/*
 * Holds an int count, a list of route-section entries that starts empty, and error details;
 * nothing here keeps the count in step with the list size.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho1901;

public class JSE01901DTO {
		
		//件数
		public int count;
		
		public ArrayList<SenkuJyoho1901> senkuJyoho1901 = new ArrayList<SenkuJyoho1901>();

		//エラー情報
		public	ErrorJoho errorJoho ;
}

/*
 * Holds an int count, a list of walking-station entries that starts empty, and error details;
 * nothing here keeps the count in step with the list.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import java.util.ArrayList;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.WalkEki1902;

public class JSE01902DTO {
		
		//件数
		public int count;
		
		public ArrayList<WalkEki1902> walkEki1902 = new ArrayList<WalkEki1902>();

		//エラー情報
		public	ErrorJoho errorJoho ;
}

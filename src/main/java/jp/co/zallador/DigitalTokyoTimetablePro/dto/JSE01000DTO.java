/*
 * Holds four string arrays of departure and arrival airport IDs and names, with a count and error
 * details.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE01000DTO {
	//空港ID
	public String[] startKuukouId;
	//空港ID
	public String[] endKuukouId;
	//出発地空港名
	public String[] startKuukou;
	//目的地空港名
	public String[] endKuukou;
	//数量
	public int count;
	//エラー情報
	public	ErrorJoho errorJoho ;
}

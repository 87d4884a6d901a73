/*
 * Holds two string arrays, IDs and station names, plus error details.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE00300DTO {
	//ID
	public String[] id;
	//駅名
	public String[] eki;
	//エラー情報
	public	ErrorJoho errorJoho ;

}

/*
 * Groups four string arrays describing stations, an int count and error details as public fields,
 * without any logic.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE00100DTO {
	//駅名
	public String[] eki;
	//かな
	public String[] kana;
	//HyperDia駅名
	public String[] hyperdiaEki;
	//駅ID
	public String[] ekiId;
	//数量
	public int count;
	//エラー情報
	public	ErrorJoho errorJoho ;

}

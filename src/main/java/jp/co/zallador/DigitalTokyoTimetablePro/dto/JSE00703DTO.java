/*
 * Holds four string arrays of station ID, name, reading and prefecture, with a count and error
 * details.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE00703DTO {
	//駅ID
	public String[] ekiId;
	//駅名
	public String[] eki;
	//カナ
	public String[] kana;
	//都道府県名
	public String[] toDoufukenmei;
	//数量
	public int count;
	//エラー情報
	public	ErrorJoho errorJoho ;
}

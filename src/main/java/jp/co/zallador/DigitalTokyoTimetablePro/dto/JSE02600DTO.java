/*
 * Holds one flag string for history settings plus error details.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE02600DTO {
	//履歴設定保存
	//履歴設定読込
	public String flag;

	//エラー情報
	public	ErrorJoho errorJoho ;
}

/*
 * Holds a single flag string and error details, and nothing else.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE01500DTO {
	//評価フラグ
	public String flag;

	//エラー情報
	public	ErrorJoho errorJoho ;
}

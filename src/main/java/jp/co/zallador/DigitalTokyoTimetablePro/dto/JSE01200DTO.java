/*
 * Carries only error details; it has no other fields or behaviour.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE01200DTO {
	//エラー情報
	public	ErrorJoho errorJoho ;
}

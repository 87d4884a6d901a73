/*
 * Pairs one URL string with error details and has no behaviour.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE00101DTO {
	//JR乗り換えURL
	public String jrURL;
	//エラー情報
	public	ErrorJoho errorJoho ;
}

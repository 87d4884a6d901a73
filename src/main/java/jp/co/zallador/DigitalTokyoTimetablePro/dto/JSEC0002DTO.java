/*
 * Pairs extended station details with error details as two public fields, with no logic.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.HyperEkiJoho;

public class JSEC0002DTO {
	//エラー情報
	public	ErrorJoho errorJoho ;
	//HyperEki整理情報
	public HyperEkiJoho hyperEkiJoho;

}

/*
 * Holds area ID and area name string arrays, an int count and error details.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE01800DTO {
	//エリアID
	public String[] areaId;
	//エリア名称
	public String[] areaName;

	//件数
	public int count;

	//エラー情報
	public	ErrorJoho errorJoho ;
}

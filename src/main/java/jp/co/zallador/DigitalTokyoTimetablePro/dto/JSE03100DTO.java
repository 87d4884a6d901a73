package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

/**
 * The arrays line up by index as one train row, and count gives the number of rows.
 */
public class JSE03100DTO {

	//	電車種別
	public String[] resshya;
	//	電車会社ID
	public String[] resshyaId;
	//	系統
	public String[] resshyaSenku;
	//	系統ID
	public String[] resshyaSenkuId;
	//	列車（列番）
	public String[] retuban;
	//	BHフラグ
	public String[] bhFlag;
	//数量
	public int count;
	//エラー情報
	public	ErrorJoho errorJoho ;
}

package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

/**
 * Every array lines up by index as one station row, and count says how many rows are valid.
 */
public class JSE00400DTO {
	//駅ID
	public String[] ekiId;
	//駅名
	public String[] eki;
	//カナ
	public String[] kana;
	//都道府県名
	public String[] toDoufukenmei;
	// 線区ID
	public String[] senkuId;
	// 線区名
	public String[] senku;
	// 電車会社ID
	public String[] resshyaId;
	// 電車会社名
	public String[] resshya;
	// 電車種別ID
	public String[] resshyaType;
	// 系統ID
	public String[] resshyaSenkuId;
	// 系統
	public String[] resshyaSenku;
	// 路線ID
	public String[] roadId;
	// 路線名
	public String[] road;
	//数量
	public int count;
	//エラー情報
	public	ErrorJoho errorJoho ;

}

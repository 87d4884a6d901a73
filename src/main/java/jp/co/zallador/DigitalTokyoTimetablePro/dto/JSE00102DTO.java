/*
 * Holds a version string, three string arrays describing updates (label, size, detail), a flag
 * string, an int count and error details.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.dto;

import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;

public class JSE00102DTO {
	// バージョン
	public String version;
	// ラベル
	public String[] updateLabel;
	// 容量
	public String[] updateSize;
	// 更新内容
	public String[] updateDetail;
	// フラグ
	public String Flag;
	// 件数
	public int count;
	//エラー情報
	public	ErrorJoho errorJoho ;
}

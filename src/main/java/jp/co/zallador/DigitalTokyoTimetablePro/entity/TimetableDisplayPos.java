/*
 * Holds a 1-based row and column pair as strings, exactly as received, with no parsing or checks.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 時刻表の表示位置（JSE00900の最終行「行,列」、どちらも1始まり）
 */
public class TimetableDisplayPos {

	// 行（駅取り情報の行番号）
	private String row;
	// 列（列車の列番号）
	private String col;

	public TimetableDisplayPos(String row, String col) {
		this.row = row;
		this.col = col;
	}

	public String getRow() {
		return row;
	}

	public String getCol() {
		return col;
	}
}

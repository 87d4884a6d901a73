/*
 * Parses a sort-base station row, keeping the selection state as the raw string "0", "1" or "2".
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * ソート基準駅情報（JSE00902のソート基準駅の行）
 */
public class SortBaseEkiJoho {

	// 駅ID
	private String id;
	// 駅名
	private String name;
	// 選択状態（0：なし、1：出発時刻で並び替え、2：到着時刻で並び替え）
	private String current;

	public SortBaseEkiJoho(String strBuf) {
		//駅ID,駅名,選択状態(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.id = strDat[0];
		this.name = strDat[1];
		// Kept as a string, unlike the boolean flags of the sibling rows, so callers compare it as
		// text.
		this.current = strDat[2];
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCurrent() {
		return current;
	}
}

/*
 * Parses one comma-separated station row, keeping every field after the ID.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 駅情報（JSE00700の駅の行）
 */
public class EkiJoho {

	// 駅名
	private String name;
	// 駅名カナ
	private String kana;
	// 都道府県名
	private String state;

	public EkiJoho(String strBuf) {
		//駅ID,駅名,駅名カナ,都道府県名(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.name = strDat[1];
		this.kana = strDat[2];
		this.state = strDat[3];
	}

	public String getName() {
		return name;
	}

	public String getKana() {
		return kana;
	}

	public String getState() {
		return state;
	}
}

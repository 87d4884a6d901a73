/*
 * Parses a walking-transfer row and keeps its first three fields: station ID, name and walking
 * minutes as text.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 徒歩乗換駅情報（JSE00700の徒歩駅の行）
 */
public class WalkEki {

	// 駅ID
	private String id;
	// 駅名
	private String name;
	// 徒歩時間（分）
	private String distance;

	public WalkEki(String strBuf) {
		//駅ID,駅名,徒歩時間(分),経路検索用駅名(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.id = strDat[0];
		this.name = strDat[1];
		this.distance = strDat[2];
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDistance() {
		return distance;
	}
}

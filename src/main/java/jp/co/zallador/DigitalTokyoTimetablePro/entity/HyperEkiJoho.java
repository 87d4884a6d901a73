/*
 * Keeps only the first comma-separated field of a row as the route-search station name.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 経路検索用駅名情報（JSEC0002、JSE00700）
 */
public class HyperEkiJoho {

	// 経路検索用駅名
	private String name;

	public HyperEkiJoho(String strBuf) {
		//経路検索用駅名(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.name = strDat[0];
	}

	public String getName() {
		return name;
	}
}

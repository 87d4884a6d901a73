/*
 * Parses one comma-separated stop row into an ID, a name and a display flag.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 停車駅情報（JSE00902の停車駅の行）
 */
public class StopSortJoho {

	// 停車駅ID
	private String id;
	// 停車駅名
	private String name;
	// 表示フラグ 0：非表示 1：表示
	private boolean displayFlg;

	public StopSortJoho(String strBuf) {
		//停車駅ID,停車駅名,表示フラグ(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.id = strDat[0];
		this.name = strDat[1];
		// Any value other than "1", including an empty field, means hidden.
		this.displayFlg = "1".equals(strDat[2]);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isDisplayFlg() {
		return displayFlg;
	}
}

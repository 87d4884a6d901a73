/*
 * Parses one comma-separated train type row into an ID, a name and a display flag.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 種別情報（JSE00902の種別の行）
 */
public class TrainTypeJoho {

	// 種別ID
	private String id;
	// 種別名
	private String name;
	// 表示フラグ 0：非表示 1：表示
	private boolean displayFlg;

	public TrainTypeJoho(String strBuf) {
		//種別ID,種別名,表示フラグ(csv文字列)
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

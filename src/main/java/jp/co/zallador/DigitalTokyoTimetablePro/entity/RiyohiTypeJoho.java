/*
 * Parses a usage-day type row into a numeric ID and a name.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 利用日種別情報（JSEC0001の利用日種別の行）
 */
public class RiyohiTypeJoho {

	// 利用日種別ID（3：指定日）
	private int id;
	// 利用日種別名
	private String name;

	public RiyohiTypeJoho(String strBuf) {
		//利用日種別ID,利用日種別名(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		// A non-numeric or empty ID makes the constructor throw NumberFormatException.
		this.id = Integer.parseInt(strDat[0]);
		this.name = strDat[1];
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}

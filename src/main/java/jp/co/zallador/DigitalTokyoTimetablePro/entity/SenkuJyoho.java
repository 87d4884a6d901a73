/*
 * Plain holder for a line name, direction, customize value and header flag, all strings. With no
 * parsing constructor, each field stays null until its setter is called.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 線区情報
 */
public class SenkuJyoho {

	// 路線名
	private String senkuName;

	// 方面
	private String direction;

	// カスタマイズ
	private String customize;

	// ヘッダフラグ
	private String headerFlag;

	public String getSenkuName() {
		return senkuName;
	}

	public void setSenkuName(String senkuName) {
		this.senkuName = senkuName;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getCustomize() {
		return customize;
	}

	public void setCustomize(String customize) {
		this.customize = customize;
	}

	public String getHeaderFlag() {
		return headerFlag;
	}

	public void setHeaderFlag(String headerFlag) {
		this.headerFlag = headerFlag;
	}
}

/*
 * Builds a route index entry from one comma-separated line of six fields, each kept as a raw
 * string, including the bookmark value.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 路線インデックス情報
 */
public class IndexArea {

	// 線区
	private String senku;
	// 方面１
	private String houmen1;
	// 線区コード１
	private String senkuId1;
	// 方面２
	private String houmen2;
	// 線区コード２
	private String senkuId2;
	// お気に入り
	private String isBookmark;

	/**
	 * The input column order differs from the field order: both directions come before both codes.
	 * So "A,B,C,1,2,0" gives houmen1 B, houmen2 C, senkuId1 1 and senkuId2 2. Fewer than six
	 * fields throws ArrayIndexOutOfBoundsException, and extra fields are ignored.
	 */
	public IndexArea(String strBuf) {
		//線区,方面１,方面２,線区コード１,線区コード２,お気に入り(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.setSenku(strDat[0]);
		this.setHoumen1(strDat[1]);
		this.setHoumen2(strDat[2]);
		this.setSenkuId1(strDat[3]);
		this.setSenkuId2(strDat[4]);
		this.setIsBookmark(strDat[5]);
	}

	public String getSenku() {
		return senku;
	}
	public void setSenku(String senku) {
		this.senku = senku;
	}
	public String getHoumen1() {
		return houmen1;
	}
	public void setHoumen1(String houmen1) {
		this.houmen1 = houmen1;
	}
	public String getSenkuId1() {
		return senkuId1;
	}
	public void setSenkuId1(String senkuId1) {
		this.senkuId1 = senkuId1;
	}
	public String getHoumen2() {
		return houmen2;
	}
	public void setHoumen2(String houmen2) {
		this.houmen2 = houmen2;
	}
	public String getSenkuId2() {
		return senkuId2;
	}
	public void setSenkuId2(String senkuId2) {
		this.senkuId2 = senkuId2;
	}
	public String getIsBookmark() {
		return isBookmark;
	}
	public void setIsBookmark(String isBookmark) {
		this.isBookmark = isBookmark;
	}
}

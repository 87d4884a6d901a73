/*
 * Holds a usage date and a yohi string. It is parsed from year,month,day,yohi text and rendered as
 * a Japanese-style date.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

public class RiyohiJoho {

	// 利用日
	private int day;
	// 利用月
	private int month;
	// 利用年
	private int year;
	// 要否
	private String yohi;

	/**
	 *  空のインスタンス生成
	 */
	public RiyohiJoho() {

	}

	/**
	 *  利用日インスタンスの生成と設定
	 * @param riyohiJohoStr
	 * 利用年,利用月,利用日,要否(csv文字列)
	 */
	public RiyohiJoho(String riyohiJohoStr) {
		// Fields arrive in year, month, day order. Any empty or non-numeric part makes parseInt
		// throw NumberFormatException, and fewer than four fields throws
		// ArrayIndexOutOfBoundsException.
		String strDat[] = riyohiJohoStr.split(",", -1);
		this.setYear(Integer.parseInt(strDat[0]));
		this.setMonth(Integer.parseInt(strDat[1]));
		this.setDay(Integer.parseInt(strDat[2]));
		this.setYohi(strDat[3]);
	}


	/**
	 *  文字列化
	 */
	public String toString() {
		// On an instance from the empty constructor, the ints are 0 and yohi is null, so the
		// result reads "0年0月0日 （null）".
		return this.getDateStr() + " （"+ this.yohi +"）";
	}

	/**
	 *  日付文字列の取得
	 */
	public String getDateStr() {
		// Numbers are not zero-padded; month 3 renders as "3月".
		return year + "年"+ month + "月" +day + "日" ;
	}


	public int getYear() {
		return year;
	}
	public int getMonth() {
		return month;
	}
	public int getDay() {
		return day;
	}
	public String getYohi() {
		return yohi;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setYohi(String yohi) {
		this.yohi = yohi;
	}
}

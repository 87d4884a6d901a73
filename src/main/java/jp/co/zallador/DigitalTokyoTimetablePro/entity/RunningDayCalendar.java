/*
 * Holds one month of a running-day calendar. The year, month and bit string are kept exactly as
 * they appear in a three-field comma line.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.entity;

/**
 * 時刻表運転日カレンダー
 */
public class RunningDayCalendar {

	private String year;  // 時刻表運転日カレンダーの年
	private String month; // 時刻表運転日カレンダーの月
	private String bit;   // 時刻表運転日カレンダーのbit配列文字列


	/**
	 * Nothing is parsed or validated here. Year and month stay strings, and the bit string is
	 * stored uninterpreted for callers to decode.
	 */
	public RunningDayCalendar (String strBuf) {
		//年,月,bit配列文字列(csv文字列)
		String strDat[] = strBuf.split(",", -1);
		this.setYear(strDat[0]);
		this.setMonth(strDat[1]);
		this.setBit(strDat[2]);
	}

	public String getYear() {
		return year;
	}
	public String getMonth() {
		return month;
	}
	public String getBit() {
		return bit;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public void setBit(String bit) {
		this.bit = bit;
	}
}

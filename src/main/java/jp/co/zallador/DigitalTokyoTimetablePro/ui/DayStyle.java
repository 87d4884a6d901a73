package jp.co.zallador.DigitalTokyoTimetablePro.ui;

/**
 * カレンダーの曜日
 */
public class DayStyle {

	/**
	 * 見出しの列の曜日
	 * @param index : 列（0〜6）
	 * @param firstDayOfWeek : 週の始まり（Calendar.SUNDAY など）
	 * @return Calendar の曜日（Calendar.SUNDAY〜Calendar.SATURDAY）
	 */
	public static int getWeekDay(int index, int firstDayOfWeek) {
		// 例：月曜始まり(2)の列 6 は (2 - 1 + 6) % 7 + 1 = 1（日曜）
		return (firstDayOfWeek - 1 + index) % 7 + 1;
	}
}

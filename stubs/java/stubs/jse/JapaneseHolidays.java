/*
 * Stand-in for the holiday table of the native timetable engine "jseJni" (CommonUtility.getHoliday):
 * Japanese national holidays computed by the rules of the National Holidays Act (fixed days, Happy
 * Monday days, equinox days by the usual formula, substitute holidays and the citizens' holiday).
 */
package stubs.jse;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class JapaneseHolidays {

	private JapaneseHolidays() {
	}

	/** 1 when the date (month 1-based) is a national holiday or a day off by law, otherwise 0. */
	public static int holiday(int year, int month, int day) {
		return isHoliday(year, month, day) ? 1 : 0;
	}

	public static boolean isHoliday(int y, int m, int d) {
		if (y < 1949 || m < 1 || m > 12 || d < 1 || d > daysInMonth(y, m)) {
			return false;
		}
		if (isNamedHoliday(y, m, d)) {
			return true;
		}
		// 振替休日: a holiday on Sunday moves to the next day that is not a holiday (1973/4/12 on).
		if (after(y, m, d, 1973, 4, 12)) {
			Calendar c = cal(y, m, d);
			while (true) {
				c.add(Calendar.DATE, -1);
				int py = c.get(Calendar.YEAR), pm = c.get(Calendar.MONTH) + 1, pd = c.get(Calendar.DAY_OF_MONTH);
				if (!isNamedHoliday(py, pm, pd)) {
					break;
				}
				if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					return true;
				}
				if (y < 2007) {
					// Before 2007 only the Monday right after a Sunday holiday was a substitute.
					break;
				}
			}
		}
		// 国民の休日: a weekday between two holidays (1985/12/27 on).
		if (after(y, m, d, 1985, 12, 27) && dayOfWeek(y, m, d) != Calendar.SUNDAY) {
			Calendar p = cal(y, m, d);
			p.add(Calendar.DATE, -1);
			Calendar n = cal(y, m, d);
			n.add(Calendar.DATE, 1);
			if (isNamedHoliday(p.get(Calendar.YEAR), p.get(Calendar.MONTH) + 1, p.get(Calendar.DAY_OF_MONTH))
					&& isNamedHoliday(n.get(Calendar.YEAR), n.get(Calendar.MONTH) + 1, n.get(Calendar.DAY_OF_MONTH))) {
				return true;
			}
		}
		return false;
	}

	/** The holidays named by the Act (and the one-off days set by special laws). */
	static boolean isNamedHoliday(int y, int m, int d) {
		if (y < 1949) {
			return false;
		}
		switch (m) {
		case 1:
			if (d == 1) return true; // 元日
			if (y >= 2000) return d == nthMonday(y, 1, 2); // 成人の日
			return d == 15;
		case 2:
			if (d == 11 && y >= 1967) return true; // 建国記念の日
			if (d == 23 && y >= 2020) return true; // 天皇誕生日
			return y == 1989 && d == 24; // 大喪の礼
		case 3:
			return d == vernalEquinox(y); // 春分の日
		case 4:
			if (d == 29) return true; // 天皇誕生日 / みどりの日 / 昭和の日
			if (y == 2019 && d == 30) return true; // 国民の休日 (set by law)
			return y == 1959 && d == 10; // 皇太子明仁親王の結婚の儀
		case 5:
			if (d == 3 || d == 5) return true; // 憲法記念日, こどもの日
			if (d == 4 && y >= 2007) return true; // みどりの日
			return y == 2019 && (d == 1 || d == 2); // 即位の日, 国民の休日
		case 6:
			return y == 1993 && d == 9; // 皇太子徳仁親王の結婚の儀
		case 7:
			if (y == 2020) return d == 23 || d == 24; // 海の日, スポーツの日 (Olympics)
			if (y == 2021) return d == 22 || d == 23;
			if (y >= 2003) return d == nthMonday(y, 7, 3); // 海の日
			return y >= 1996 && d == 20;
		case 8:
			if (y == 2020) return d == 10; // 山の日
			if (y == 2021) return d == 8;
			return y >= 2016 && d == 11;
		case 9:
			if (d == autumnalEquinox(y)) return true; // 秋分の日
			if (y >= 2003) return d == nthMonday(y, 9, 3); // 敬老の日
			return y >= 1966 && d == 15;
		case 10:
			if (y == 2019 && d == 22) return true; // 即位礼正殿の儀
			if (y == 2020 || y == 2021) return false;
			if (y >= 2000) return d == nthMonday(y, 10, 2); // 体育の日 / スポーツの日
			return y >= 1966 && d == 10;
		case 11:
			if (d == 3 || d == 23) return true; // 文化の日, 勤労感謝の日
			return y == 1990 && d == 12; // 即位礼正殿の儀
		case 12:
			return d == 23 && y >= 1989 && y <= 2018; // 天皇誕生日
		default:
			return false;
		}
	}

	static int vernalEquinox(int y) {
		if (y <= 1979) {
			return (int) (20.8357 + 0.242194 * (y - 1980) - Math.floor((y - 1983) / 4.0));
		}
		return (int) (20.8431 + 0.242194 * (y - 1980) - Math.floor((y - 1980) / 4.0));
	}

	static int autumnalEquinox(int y) {
		if (y <= 1979) {
			return (int) (23.2588 + 0.242194 * (y - 1980) - Math.floor((y - 1983) / 4.0));
		}
		return (int) (23.2488 + 0.242194 * (y - 1980) - Math.floor((y - 1980) / 4.0));
	}

	private static int nthMonday(int y, int m, int n) {
		int first = dayOfWeek(y, m, 1);
		int firstMonday = 1 + (Calendar.MONDAY - first + 7) % 7;
		return firstMonday + 7 * (n - 1);
	}

	static int dayOfWeek(int y, int m, int d) {
		return cal(y, m, d).get(Calendar.DAY_OF_WEEK);
	}

	private static int daysInMonth(int y, int m) {
		return cal(y, m, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private static Calendar cal(int y, int m, int d) {
		return new GregorianCalendar(y, m - 1, d);
	}

	private static boolean after(int y, int m, int d, int y0, int m0, int d0) {
		return y * 10000 + m * 100 + d >= y0 * 10000 + m0 * 100 + d0;
	}
}

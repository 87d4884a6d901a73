/*
 * Converts between store product IDs, single-digit purchase-type codes and period lengths in days,
 * and formats or shifts timestamps for purchase handling. getPurchaseType and getProductID are
 * inverses for the codes "0" to "9", and getPeriodOfPurchaseType takes the same codes.
 * getAppendedDay works on yyyyMMddHHmm strings, and long2String formats epoch milliseconds with a
 * caller-given pattern, both through SimpleDateFormat.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.function;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 購入関連用ユーティリティクラス
 *
 */
public class PurchaseUtility {

	/**
	 * 購入単位をコードから取得
	 *
	 * @param productId
	 * @return purchaseType 購入単位のコード。(0,1,2,･･･9)、該当なしは"-2"
	 */
	public static String getPurchaseType(String productId) {
		// Unknown IDs fall through every branch and keep "-2". equals is called on the literal, so
		// a null productId is simply no match.
		String ret = "-2";
		if ("jp.co.zallador.digitaltokyotimetablepro.auto.1mon".equals(productId)) {
			ret = "0";
		} else if ("jp.co.zallador.digitaltokyotimetablepro.7day".equals(productId)) {
			ret = "1";
		} else if ("jp.co.zallador.digitaltokyotimetablepro.14day".equals(productId)) {
			ret = "2";
		} else if ("jp.co.zallador.digitaltokyotimetablepro.30day".equals(productId)) {
			ret = "3";
		} else if ("jp.co.zallador.digitaltokyotimetablepro.90day".equals(productId)) {
			ret = "4";
		} else if ("jp.co.zallador.digitaltokyotimetablepro.180day".equals(productId)) {
			ret = "5";
		} else if ("jp.co.zallador.digitaltokyotimetablepro.365day".equals(productId)) {
			ret = "6";
		} else if ("jp.co.zallador.digitaltokyotimetablepro.inbound.14day".equals(productId)) {
			ret = "7";
		} else if ("jp.co.zallador.digitaltokyotimetablepro.inbound.30day".equals(productId)) {
			ret = "8";
		} else if ("jp.co.zallador.digitaltokyotimetablepro.inbound.365day".equals(productId)) {
			ret = "9";
		}
		return ret;
	}

	/**
	 * 購入アイテムのIDを取得する
	 *
	 * @param purchaseType
	 * @return ret productID
	 */
	public static String getProductID(String purchaseType) {
		// Unknown or null codes return the empty string rather than null.
		String ret = "";
		if ("0".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.auto.1mon";
		} else if ("1".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.7day";
		} else if ("2".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.14day";
		} else if ("3".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.30day";
		} else if ("4".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.90day";
		} else if ("5".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.180day";
		} else if ("6".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.365day";
		} else if ("7".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.inbound.14day";
		} else if ("8".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.inbound.30day";
		} else if ("9".equals(purchaseType)) {
			ret = "jp.co.zallador.digitaltokyotimetablepro.inbound.365day";
		}
		return ret;
	}

	/**
	 * Returns the period in days for a purchase-type code; for example, "4" gives 90. Code "0"
	 * returns -1, the same value as an unknown code, so callers cannot tell the two apart from the
	 * result alone.
	 */
	public static int getPeriodOfPurchaseType(String purchaseType) {
		int ret = -1;
		if ("0".equals(purchaseType)) {
			ret = -1;
		} else if ("1".equals(purchaseType)) {
			ret = 7;
		} else if ("2".equals(purchaseType)) {
			ret = 14;
		} else if ("3".equals(purchaseType)) {
			ret = 30;
		} else if ("4".equals(purchaseType)) {
			ret = 90;
		} else if ("5".equals(purchaseType)) {
			ret = 180;
		} else if ("6".equals(purchaseType)) {
			ret = 365;
		} else if ("7".equals(purchaseType)) {
			ret = 14; // インバウンド
		} else if ("8".equals(purchaseType)) {
			ret = 30;
		} else if ("9".equals(purchaseType)) {
			ret = 365;
		}
		return ret;
	}

	/**
	 * millisecond型の時間をStringに変換
	 *
	 * @param time
	 * @param style
	 *            "yyyyMM":年月(例:201101)/"yyyyMMdd":年月日(例:20110114)/"yyyy":年(例:2011)/
	 *            "M月":月(例:1月)/"d日":日(例:14日)/"MM":月(例:01)/"dd":日(例:14)
	 * @return 変換後時間
	 */
	public static String long2String(long time, String style) {
		Date t = new Date(time);
		// A new formatter is built on each call and uses the default locale and time zone, so the
		// same millisecond value can give different strings on devices set to different zones.
		return new SimpleDateFormat(style).format(t);
	}

	/**
	 * 現在の日付に月/日を加算する
	 *
	 * @param curDate	現在の日付
	 * @param month
	 * @param day
	 * @return 加算後の日付(yyyyMMddHHmm)、失敗時は空文字
	 */
	public static String getAppendedDay(String curDate, int month, int day) {
		// SimpleDateFormat parses leniently by default, so out-of-range fields such as a 13th
		// month roll over instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		try {
			// A string that cannot be parsed, or a null, throws here and lands in the catch, which
			// returns "".
			Date date = sdf.parse(curDate);

			Calendar c = Calendar.getInstance();
			c.setTime(date);

			// Months are added before days, and the order matters at month ends. With
			// 202401300000, month 1 and day 1, January 30 plus one month clamps to February 29 and
			// then becomes March 1; adding the day first would give February 29.
			if (month != 0) {
				// 月の加算
				c.add(Calendar.MONTH, month);
			}

			// Adding to DAY_OF_YEAR carries into month and year, so 202412310000 plus one day
			// becomes 202501010000.
			if (day != 0) {
				// 日の加算
				c.add(Calendar.DAY_OF_YEAR, day);
			}
			// 1. Calendarオブジェクトから年を取得する
			// 2. Calendarオブジェクトから月を取得する
			// 3. Calendarオブジェクトから日にちを取得する
			// 4. Calendarオブジェクトから時間を取得する
			// 5. Calendarオブジェクトから分を取得する
			int year = c.get(Calendar.YEAR);
			// Calendar months are zero-based, so 1 is added to get the 1 to 12 value written into
			// the output.
			int mon = c.get(Calendar.MONTH) + 1;
			int day2 = c.get(Calendar.DAY_OF_MONTH);
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int min = c.get(Calendar.MINUTE);

			// フォーマット変換
			String monStr = CommonUtility.addZero(mon, 2);
			String dayStr = CommonUtility.addZero(day2, 2);
			String hourStr = CommonUtility.addZero(hour, 2);
			String minStr = CommonUtility.addZero(min, 2);

			// 日付文字列の作成
			return year + monStr + dayStr + hourStr + minStr;
		} catch (Exception e) {
			// Any failure is reported only through the stack trace and an empty string, so callers
			// must check for "" before using the result.
			e.printStackTrace();
			return "";
		}
	}
}

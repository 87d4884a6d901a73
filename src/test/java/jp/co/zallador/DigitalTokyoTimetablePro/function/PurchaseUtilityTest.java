/*
 * Plain JUnit, with no Android runtime, for PurchaseUtility. It checks the two-way mapping between
 * product ids and purchase-type codes, the period of each type, and how getAppendedDay adds months
 * and then days to a yyyyMMddHHmm string to give an expiry.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.function;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** 購入種別・商品ID・期間と、有効期限の計算（DT00100 / DT02500 が課金情報に使う） */
public class PurchaseUtilityTest {

	/**
	 * Common prefix of every product id. The arrays below hold only the suffixes.
	 */
	private static final String P = "jp.co.zallador.digitaltokyotimetablepro.";

	@Test
	public void productIdsMapToPurchaseTypesAndPeriods() {
		String[] ids = { "auto.1mon", "7day", "14day", "30day", "90day", "180day", "365day",
				"inbound.14day", "inbound.30day", "inbound.365day" };
		int[] periods = { -1, 7, 14, 30, 90, 180, 365, 14, 30, 365 };
		// The type code is the array index as a string, so the order of ids fixes codes "0" to
		// "9". Type "0", the auto-renewing product, has period -1.
		for (int i = 0; i < ids.length; i++) {
			String type = String.valueOf(i);
			assertEquals(type, PurchaseUtility.getPurchaseType(P + ids[i]));
			assertEquals(P + ids[i], PurchaseUtility.getProductID(type));
			assertEquals(ids[i], periods[i], PurchaseUtility.getPeriodOfPurchaseType(type));
		}
		// 不明な商品は "-2"（課金種別なし）、不明な種別は商品なし・期間 -1
		assertEquals("-2", PurchaseUtility.getPurchaseType(P + "1day"));
		assertEquals("-2", PurchaseUtility.getPurchaseType(null));
		assertEquals("", PurchaseUtility.getProductID("-1"));
		assertEquals(-1, PurchaseUtility.getPeriodOfPurchaseType("-2"));
	}

	@Test
	public void appendedDayAddsMonthThenDaysWithCarry() {
		// 購入日時 + 期間日数 = 有効期限 (yyyyMMddHHmm)
		assertEquals("201101150907", PurchaseUtility.getAppendedDay("201101080907", 0, 7));
		// Thirty days added across a year end carry into January of the next year, and the time of
		// day is kept.
		assertEquals("201201300000", PurchaseUtility.getAppendedDay("201112310000", 0, 30));
		// 自動更新（1か月）：月末は切り詰めてから日を足す
		assertEquals("201102282359", PurchaseUtility.getAppendedDay("201101312359", 1, 0));
		// A month added to the 30th is first clamped to the last day of a 28-day February, and the
		// one added day then carries into March 1.
		assertEquals("201103011200", PurchaseUtility.getAppendedDay("201101301200", 1, 1));
		// 解析できない日時は空文字
		assertEquals("", PurchaseUtility.getAppendedDay("", 0, 7));
		// Empty and null input both give the empty string rather than an exception.
		assertEquals("", PurchaseUtility.getAppendedDay(null, 0, 7));
	}
}

/*
 * Static helpers shared by the screen tests. They read a private field by reflection, gather the
 * texts drawn by TableCellTextView cells under a view, and pick the next weekday that is not a
 * national holiday.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;

/** What the timetable screen tests share: a screen's table adapter, the texts of its cells, a weekday. */
final class ScreenTests {

	private ScreenTests() {
	}

	/** A private field of a screen (its table adapter or loaded data). */
	static Object field(Object o, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so a field declared in a
			// superclass is not found and fails the test.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			// A reflection failure is wrapped in AssertionError, so callers fail as an assertion
			// and need no checked exceptions.
			throw new AssertionError(e);
		}
	}

	/** The texts a table cell draws, in view order. */
	static List<String> cellTexts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// The walk is depth-first in child order, so the list follows the order in which the views
		// are laid out. TableCellTextView supplies its own getText().
		if (v instanceof TableCellTextView) {
			out.add(((TableCellTextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** yyyyMMdd of a weekday (not a national holiday) in the coming week. */
	static String weekday() {
		Calendar c = Calendar.getInstance();
		do {
			// The date moves forward before it is first tested, so the result is never today. It
			// is at least tomorrow and at most a few days ahead.
			c.add(Calendar.DATE, 1);
		} while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				|| CommonUtility.getHoliday(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)) == 1);
		// %<t reuses the same Calendar for month and day, which gives eight digits in yyyyMMdd
		// form. getHoliday above takes a one-based month, so one is added to Calendar.MONTH.
		return String.format("%tY%<tm%<td", c);
	}
}

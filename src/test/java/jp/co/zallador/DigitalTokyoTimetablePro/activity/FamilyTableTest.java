/*
 * Opens the FamilyTable sample and checks its zoom-in button. cell() finds a cell by its text with
 * a depth-first search. widthOf() measures the container that holds that cell directly under the
 * table. Each click grows the cell width and the text size by one step until the largest size is
 * reached, after which further clicks change nothing.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

/** 見本の表：拡大するとセルと文字が大きくなり、最大で止まる */
@RunWith(RobolectricTestRunner.class)
public class FamilyTableTest {

	@Test
	public void tableZoomedIn() {
		FamilyTable screen = Robolectric.buildActivity(FamilyTable.class,
				new Intent(RuntimeEnvironment.getApplication(), FamilyTable.class)).setup().get();
		ViewGroup table = (ViewGroup) screen.findViewById(R.id.table);
		// The zoom-in button has the id R.id.out. Its label is asserted so that a swapped button
		// is caught.
		Button zoomIn = (Button) screen.findViewById(R.id.out);
		assertEquals("拡大", zoomIn.getText().toString());
		// 中（70×50dp、14sp）で始まる（密度 1：dip2px は +0.5 して丸める）
		TextView cell = cell(table, "R1-2");
		assertEquals(71, widthOf(table, "R1-2"));
		assertEquals(14f, cell.getTextSize(), 0f);

		zoomIn.performClick();
		// The resize is applied through the main looper, so sizes are read only after it is
		// drained.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(100, widthOf(table, "R1-2"));
		assertEquals(20f, cell(table, "R1-2").getTextSize(), 0f);

		// 最大（121dp、24sp）の先へは進まない
		zoomIn.performClick();
		// Two more clicks after the second size reach the largest size and then push against it.
		zoomIn.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(122, widthOf(table, "R1-2"));
		assertEquals(24f, cell(table, "R1-2").getTextSize(), 0f);
	}

	private static int widthOf(ViewGroup table, String text) {
		View v = cell(table, text);
		// Climbs from the cell to the ancestor whose parent is the table, so the width is that of
		// the table's direct child. The cell must exist, because cell() returns null when no text
		// matches.
		while (v.getParent() != table) {
			v = (View) v.getParent();
		}
		return v.getWidth();
	}

	private static TextView cell(View v, String text) {
		// The search is depth-first in child order and returns the first view whose text equals
		// the one asked for.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = cell(((ViewGroup) v).getChildAt(i), text);
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}

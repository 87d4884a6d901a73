/*
 * Measures an EllipsizingTextView at a fixed width of 200 px with one line allowed. A long
 * sentence must be cut to a prefix ending in an ellipsis and flagged by isEllipsized. A short
 * label must stay whole and not be flagged.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 行数の上限を超えた文字列は切られ、isEllipsized が true になる（DT00900 の備考）。
 * 文字の幅を実際に測るため NATIVE 描画で動かす。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EllipsizingTextViewTest {

	private static void measure(View view) {
		// The width is exact and the height unspecified, so only the width and the one-line limit
		// force the cut.
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	@Test
	public void reportsWhetherTheTextWasCut() {
		EllipsizingTextView view = new EllipsizingTextView(RuntimeEnvironment.getApplication(), null);
		view.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		view.setMaxLines(1);
		String comment = "本日は一部の列車の時刻を変更して運転します。詳しくは駅の掲示をご覧ください。";
		view.setText(comment);
		measure(view);
		assertTrue(view.isEllipsized());
		String shown = view.getText().toString();
		assertTrue(shown, shown.endsWith("…") && shown.length() < comment.length());
		// Without the trailing ellipsis character, the shown text must be an unchanged prefix of
		// the original.
		assertTrue(comment.startsWith(shown.substring(0, shown.length() - 1)));

		view.setText("平日ダイヤ");
		measure(view);
		// The same view is reused, so the flag must return to false once new text fits on the
		// line.
		assertFalse(view.isEllipsized());
		assertEquals("平日ダイヤ", view.getText().toString());
	}
}

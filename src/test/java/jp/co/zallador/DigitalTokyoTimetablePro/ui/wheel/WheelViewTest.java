/*
 * Robolectric tests for WheelView on a ten-item adapter with three visible rows. setUp measures
 * the wheel at an exact 200 px width with no height limit, so one row is the measured height
 * divided by 3, and it records every notice as "old>new" so the tests can assert the order of
 * changes and the absence of duplicates. drag feeds down, move and up events straight into
 * dispatchTouchEvent, with the up at the move's position.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.AbstractWheelTextAdapter;

/**
 * ホイール：現在の項目（setCurrentItem とドラッグ）、範囲外、循環、変更リスナー、無効時、揃える動きの最中のタッチ。
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/**
	 * Ten items whose text is their index, 0 to 9.
	 */
	static class HoursAdapter extends AbstractWheelTextAdapter {
		HoursAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1, NO_RESOURCE);
		}

		@Override
		public int getItemsCount() {
			return 10;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return String.valueOf(index);
		}
	}

	private WheelView wheel;
	private final List<String> changes = new ArrayList<String>();
	private int itemHeight;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		wheel = new WheelView(context, null);
		wheel.setVisibleItems(3);
		wheel.setViewAdapter(new HoursAdapter(context));
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 200, wheel.getMeasuredHeight());
		// With no padding, the measured height is itemHeight times the three visible rows.
		itemHeight = wheel.getMeasuredHeight() / 3;
		assertTrue(itemHeight > 0);
	}

	private void drag(int dy) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0);
		MotionEvent move = MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100, 300 + dy, 0);
		wheel.dispatchTouchEvent(down);
		wheel.dispatchTouchEvent(move);
		wheel.dispatchTouchEvent(up);
	}

	@Test
	public void setCurrentItemReportsTheChangeAndWrapsOnlyWhenCyclic() {
		// The repeated 5 brings no second notice, and 10 and -1 are ignored while not cyclic.
		wheel.setCurrentItem(5);
		wheel.setCurrentItem(5);
		wheel.setCurrentItem(10);
		wheel.setCurrentItem(-1);
		assertEquals(5, wheel.getCurrentItem());

		wheel.setCyclic(true);
		// Cyclic: 12 wraps to 2 and -1 wraps to 9.
		wheel.setCurrentItem(12);
		assertEquals(2, wheel.getCurrentItem());
		wheel.setCurrentItem(-1);
		assertEquals(9, wheel.getCurrentItem());
		assertEquals("[0>5, 5>2, 2>9]", changes.toString());
	}

	@Test
	public void draggingMovesTheCurrentItemAndStopsAtTheEnds() {
		wheel.setCurrentItem(5);
		// 指を上へ二項目分：後ろの項目が中央に来る
		drag(-2 * itemHeight);
		assertEquals(7, wheel.getCurrentItem());
		// Twenty items down from 7 is clamped at item 0.
		drag(20 * itemHeight);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("[0>5, 5>7, 7>0]", changes.toString());

		wheel.setCyclic(true);
		// Cyclic: one item down from 0 wraps to 9.
		drag(itemHeight);
		assertEquals(9, wheel.getCurrentItem());

		// 始発・終電検索では無効にされ、動かない
		wheel.setEnabled(false);
		drag(-3 * itemHeight);
		assertEquals(9, wheel.getCurrentItem());
	}

	@Test
	public void aTouchDuringTheSnapHoldsTheWheelUntilTheFingerLifts() {
		// The wheel is attached to an activity so its posted animation runs on the main looper.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(wheel, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
		shadowOf(Looper.getMainLooper()).idle();
		wheel.setCurrentItem(5);
		// 項目の途中で離す：中央へ揃える動きが始まる前に、また触れて少し動かし、指を置いたまま
		drag(-itemHeight / 3);
		long now = SystemClock.uptimeMillis();
		// The new touch cancels the posted snap. A further third of a row moves the total to -2/3
		// of a row, which rounds to one step: item 6 with an offset of +1/3 row.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 300 - itemHeight / 3, 0));
		int held = ReflectionHelpers.getField(wheel, "scrollingOffset");
		assertTrue(held != 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// While the finger is down, a second of idling must not move the offset.
		assertEquals(held, (int) ReflectionHelpers.getField(wheel, "scrollingOffset"));

		// 離すと揃う
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 100, 300 - itemHeight / 3, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, (int) ReflectionHelpers.getField(wheel, "scrollingOffset"));
		// Lifting the finger snaps the offset to 0 and leaves item 6 current.
		assertEquals(6, wheel.getCurrentItem());
	}
}

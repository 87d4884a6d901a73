/*
 * Lays out a TableFixHeaders over the GridAdapter at 300x200 and checks several behaviours: where
 * header and body cells land after a scroll, that positions clamp to the content, that a position
 * set before layout or before an adapter reset is kept, which scroll listeners fire, and how a
 * drag differs from a long press. The body is 1500 wide (30×50) and 400 high (20×20). cell() finds
 * views among the table's direct children by their "row,column" text, so a missing child means the
 * cell is not shown.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

/**
 * 見出し固定の表：見出し行・列の固定、スクロール位置（端で止まる）、並べ直し、長押しのシーク操作。
 * 表は 300x200、見出し列 80・見出し行 30、本体 30 列 x 50 と 20 行 x 20（本体の表示は 220x170）。
 */
@RunWith(RobolectricTestRunner.class)
public class TableFixHeadersTest {

	/** セルの文字は "行,列"、種別は 0:左上 1:見出し行 2:見出し列 3:本体 */
	static class GridAdapter extends BaseTableAdapter {
		final Context context;
		int width = 50;
		/**
		 * Counts only the TextViews created new. A recycled convertView is refilled without
		 * incrementing it, which is how the tests see reuse.
		 */
		int created;

		GridAdapter(Context context) {
			this.context = context;
		}

		@Override public int getRowCount() { return 20; }
		@Override public int getColumnCount() { return 30; }
		/**
		 * Column -1 is the header column and row -1 the header row. Every other size is uniform,
		 * so cell positions are simple products, e.g. column 3 starts at 150.
		 */
		@Override public int getWidth(int column) { return column == -1 ? 80 : width; }
		@Override public int getHeight(int row) { return row == -1 ? 30 : 20; }
		@Override public int getViewTypeCount() { return 4; }

		@Override
		public int getItemViewType(int row, int column) {
			// The four types keep corner, header-row, header-column and body views in separate
			// recycling pools.
			return row == -1 && column == -1 ? 0 : row == -1 ? 1 : column == -1 ? 2 : 3;
		}

		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				created++;
				convertView = new TextView(context);
			}
			((TextView) convertView).setText(row + "," + column);
			return convertView;
		}
	}

	private Context context;
	private GridAdapter adapter;
	private TableFixHeaders table;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		adapter = new GridAdapter(context);
		table = new TableFixHeaders(context, null);
		table.setAdapter(adapter);
	}

	private void layout() {
		table.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		// Laying out at the origin makes getLeft and getTop equal to table coordinates.
		table.layout(0, 0, 300, 200);
	}

	private View cell(int row, int column) {
		for (int i = 0; i < table.getChildCount(); i++) {
			View child = table.getChildAt(i);
			// Every child is assumed to be a TextView, which holds because the adapter creates
			// nothing else.
			if ((row + "," + column).equals(((TextView) child).getText().toString())) {
				return child;
			}
		}
		return null;
	}

	private void assertCellAt(int row, int column, int left, int top) {
		View view = cell(row, column);
		assertNotNull(row + "," + column, view);
		assertEquals(left, view.getLeft());
		assertEquals(top, view.getTop());
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The event carries no meta state. It is recycled after dispatch because obtain() takes it
		// from a pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		table.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void headersStayFixedWhileTheBodyScrollsAndCellsAreReused() {
		layout();
		int shown = table.getChildCount();
		// Right after the first layout, every child on screen was created once and nothing has
		// been reused yet.
		assertEquals(shown, adapter.created);

		table.scrollTo(120, 50);

		assertEquals(120, table.getActualScrollX());
		assertEquals(50, table.getActualScrollY());
		assertCellAt(-1, -1, 0, 0);
		// 見出し行は横だけ、見出し列は縦だけ本体と動く
		assertCellAt(-1, 3, 80 + 150 - 120, 0);
		// Row 5 starts at 100, moved up by the 50 scroll and down by the 30-high header row, so
		// its top is 80 at the left edge.
		assertCellAt(5, -1, 0, 30 + 100 - 50);
		assertCellAt(5, 3, 80 + 150 - 120, 30 + 100 - 50);
		// 列 0・1、行 0・1 は見えない（列 2 は 100..150 で 120 を含む）
		assertNull(cell(-1, 1));
		assertNull(cell(5, 1));
		assertNull(cell(1, -1));
		assertNotNull(cell(-1, 2));
		assertNotNull(cell(2, -1));

		// 遠くへ動いても、外れたセルを再利用するのでビューは増えない
		table.scrollTo(1280, 230);
		assertEquals(shown, adapter.created);
		// Column 29 starts at 1450, so its left is 80+170=250. Row 19 starts at 380, so its top is
		// 30+150=180.
		assertCellAt(19, 29, 80 + 1450 - 1280, 30 + 380 - 230);
	}

	@Test
	public void scrollStopsAtTheEndsAndKeepsTheRequestedStartPosition() {
		// 並べる前の scrollTo は覚えておき、並べるときに使う
		table.scrollTo(100, 40);
		layout();
		assertEquals(100, table.getActualScrollX());
		assertCellAt(5, 2, 80 + 100 - 100, 30 + 100 - 40);

		table.scrollTo(-10, -10);
		assertEquals(0, table.getActualScrollX());
		assertEquals(0, table.getActualScrollY());
		table.scrollTo(99999, 99999);
		// Past the end, the position stops at content size minus the visible body.
		assertEquals(1500 - 220, table.getActualScrollX());
		assertEquals(400 - 170, table.getActualScrollY());

		// 拡大縮小：位置を決めてからアダプタを設定し直すと、その位置（新しい端まで）から表示する
		table.setCurrentScrollX(700);
		table.setCurrentScrollY(100);
		adapter.width = 25;
		// With 25-wide columns the content is 750, so the requested 700 is clamped to 750−220=530.
		// The height has not changed, so y=100 is kept.
		table.setCustomerInitAdapter(adapter);
		layout();
		assertEquals(750 - 220, table.getCurrentScrollX());
		assertEquals(100, table.getCurrentScrollY());
		assertEquals(25, cell(-1, 29).getWidth());

		// notifyDataSetChanged は新しい幅で並べ直し、位置を新しい端に合わせる
		adapter.width = 20;
		// With 20-wide columns the content shrinks to 600, and the next layout clamps x to
		// 600−220=380.
		adapter.notifyDataSetChanged();
		layout();
		assertEquals(20, cell(-1, 29).getWidth());
		assertEquals(600 - 220, table.getActualScrollX());
	}

	@Test
	public void scrollChangesAreReportedUnlessResponsesAreOff() {
		final List<String> scrolls = new ArrayList<String>();
		final List<String> positions = new ArrayList<String>();
		table.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
			@Override
			public void onScroll(int l, int t) {
				scrolls.add(l + "," + t);
			}
		});
		table.setPositionCurrent(new TableFixHeaders.CurrentPosition() {
			@Override
			public void onPositionCurrent(int x, int allMax) {
				positions.add(x + "/" + allMax);
			}
		});
		layout();
		table.scrollTo(60, 20);
		table.responseScrollChanged = false;
		// With responseScrollChanged false, the scroll listener hears nothing about this move, but
		// the position callback still gets 90.
		table.scrollTo(90, 20);
		table.responseScrollChanged = true;
		// A move from the seek bar reports to both listeners. The first layout reports only the
		// starting position 0.
		table.setSeekBarScroll(300);

		assertEquals("[60,20, 300,20]", scrolls.toString());
		// allMax is the horizontal limit 1500−220, and it stays the same for every report.
		assertEquals("[0/1280, 60/1280, 90/1280, 300/1280]", positions.toString());
	}

	@Test
	public void dragScrollsTheBodyAndLongPressDrivesTheSeekBar() {
		final List<String> events = new ArrayList<String>();
		table.setOnLongClickListener(new TableFixHeaders.OnLongListener() {
			@Override
			public void onLongClick(float rawX, float rawY) {
				events.add("long " + (int) rawX);
			}

			@Override
			public void onLongClickEnd() {
				events.add("end");
				table.setStatus(true);
			}
		});
		table.setOnPointerSeekBar(new TableFixHeaders.onPointerSeekBar() {
			@Override
			public void setPos(int x, int y) {
				events.add("pos " + x);
			}
		});
		layout();

		touch(MotionEvent.ACTION_DOWN, 250, 150);
		touch(MotionEvent.ACTION_MOVE, 200, 150);
		touch(MotionEvent.ACTION_MOVE, 150, 140);
		touch(MotionEvent.ACTION_UP, 150, 140);
		assertEquals(100, table.getActualScrollX());
		// A drag scrolls by the finger's travel against its direction: 250 to 150 scrolls x by
		// 100, and 150 to 140 scrolls y by 10.
		assertEquals(10, table.getActualScrollY());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// A quick drag never triggers the long press, even after three seconds of idling.
		assertEquals("[]", events.toString());

		// 長押しの後は指がシークバーを動かし、表は動かない。離して 2 秒で終わる
		touch(MotionEvent.ACTION_DOWN, 200, 150);
		// Holding still for a second fires the long press at raw x 200. After that the moves go to
		// the seek bar as pos and do not scroll the table.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(MotionEvent.ACTION_MOVE, 120, 150);
		touch(MotionEvent.ACTION_UP, 120, 150);
		assertEquals("[long 200, pos 120]", events.toString());
		assertEquals(100, table.getActualScrollX());
		// The long-press mode ends only some time after the finger is lifted, so "end" appears
		// once the looper runs three more seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("[long 200, pos 120, end]", events.toString());
	}
}

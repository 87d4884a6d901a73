/*
 * Lays out a grid whose cells come from a BaseTableAdapter, with row -1 and column -1 as headers
 * that stay pinned while the body scrolls. loadSizes turns the adapter's sizes into running sums,
 * and onLayout clamps the scroll position and calls layoutCells. layoutCells swaps views in and
 * out of the cells map through the Recycler, so only visible cells exist. scrollTo, dragging and
 * the Scroller-driven flinger all go through that same path, and dispatchDraw paints the four
 * regions in separate clipped passes. A delayed Handler message turns a still long press into seek
 * mode, during which dispatchTouchEvent swallows touches and forwards raw finger positions
 * instead.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

/**
 * 見出し固定の表
 * <p>行 -1（見出し行）と列 -1（見出し列）は固定され、本体だけがスクロールする。
 * 見出し行は横に、見出し列は縦に本体と一緒に動く。セルの大きさはアダプタの getWidth/getHeight、
 * 見えるセルだけをアダプタから作り、見えなくなったセルは種別ごとに Recycler へ戻して再利用する。
 * <p>スクロール位置（getActualScrollX/Y）は本体の左上からの px で、0 から
 * 「本体の合計 − 表示領域」までに収まる。
 * <p>長押しでシークバー操作に入り（OnLongListener.onLongClick）、その間の指の位置を
 * onPointerSeekBar.setPos に渡す。指を離すと一定時間後に OnLongListener.onLongClickEnd を呼ぶ。
 */
public class TableFixHeaders extends ViewGroup {

	/** 位置の通知（横スクロール位置とその最大値） */
	public interface CurrentPosition {
		/**
		 * Sent from reportScroll with scrollX and getMaxScrollX whenever either has changed since
		 * the last report.
		 */
		void onPositionCurrent(int x, int allMax);
	}

	/** シークバー操作中の指の位置（画面座標） */
	public interface onPointerSeekBar {
		/**
		 * Called for every MOVE while status is false, with raw screen pixels.
		 */
		void setPos(int x, int y);
	}

	/** スクロール位置が変わったとき */
	public interface OnScrollChangedListener {
		void onScroll(int l, int t);
	}

	/** 長押し（シークバー操作）の開始と終了 */
	public interface OnLongListener {
		/**
		 * Receives the raw position where the finger went down, as recorded in dispatchTouchEvent.
		 */
		void onLongClick(float rawX, float rawY);

		void onLongClickEnd();
	}

	/** false の間は OnScrollChangedListener に通知しない（表どうしの同期用） */
	public boolean responseScrollChanged = true;

	private static final int MSG_SHOW_SEEKBAR = 1;
	private static final int MSG_HIDE_SEEKBAR = 2;
	/** 指を離してからシークバーを隠すまで（ms） */
	private static final int HIDE_SEEKBAR_DELAY = 2000;

	private BaseTableAdapter adapter;
	private Recycler recycler;
	/**
	 * The pool count the current Recycler was built with; view types outside 0 to this count minus
	 * one are never pooled or reused.
	 */
	private int recyclerTypeCount;
	/**
	 * While true, the next measure and layout reload all sizes from the adapter and rebuild every
	 * cell.
	 */
	private boolean needRelayout = true;

	/** [0] が見出し列、[c + 1] が列 c の幅 */
	private int[] widths = new int[] { 0 };
	/** [0] が見出し行、[r + 1] が行 r の高さ */
	private int[] heights = new int[] { 0 };
	/** 列 c の本体内の左端（[列数] は本体の幅） */
	private int[] columnStarts = new int[] { 0 };
	/** 行 r の本体内の上端（[行数] は本体の高さ） */
	private int[] rowStarts = new int[] { 0 };

	/**
	 * Offset of the body in px; between a scrollTo before layout and the next onLayout it may hold
	 * an unclamped value.
	 */
	private int scrollX;
	private int scrollY;
	/** 前回並べたときの大きさ */
	private int laidWidth = -1;
	/**
	 * Starting at -1 makes the first onLayout count as a resize.
	 */
	private int laidHeight = -1;
	/**
	 * These are the last values passed to listeners; reportedMax starts at -1, so the first report
	 * always goes out.
	 */
	private int reportedX;
	private int reportedY;
	private int reportedMax = -1;

	/** 表示中のセル（キーは行・列） */
	private final Map<Long, Cell> cells = new HashMap<Long, Cell>();

	private OnScrollChangedListener onScrollChangedListener;
	private CurrentPosition currentPosition;
	private onPointerSeekBar pointerSeekBar;
	private OnLongListener onLongListener;
	private ScaleGestureDetector scaleGestureDetector;
	/** 呼び出し元が渡す縦横比（保持のみ。DT01900 の値は画面密度を含み、向きの判定には使えない） */
	private double wh;
	/** false の間は指がシークバーを動かす（長押し後） */
	private boolean status = true;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;
	/**
	 * downX and downY mark where the gesture began, for the slop test. touchX and touchY mark the
	 * last point already turned into scrolling, including any leftover fraction.
	 */
	private float downX, downY, touchX, touchY;
	private float downRawX, downRawY;
	/** ドラッグの向き 0:未定 1:横 2:縦 3:両方 */
	private int dragAxis;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only onChanged is handled, and it forces sizes and cells to be reloaded on the next
			// layout.
			needRelayout = true;
			requestLayout();
		}
	};

	/**
	 * Tied to the main looper, so both callbacks run on the UI thread.
	 */
	private final Handler seekBarHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// If the listener is cleared after the message was queued, the message does nothing.
			if (onLongListener == null) {
				return;
			}
			if (msg.what == MSG_SHOW_SEEKBAR) {
				status = false;
				scroller.forceFinished(true);
				// セルの押下状態と表のドラッグを取り消す
				long now = SystemClock.uptimeMillis();
				MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
				// The event is sent through ViewGroup's own dispatch rather than this class's
				// override. Now that status is false, the override would swallow it and would also
				// start the hide timer.
				TableFixHeaders.super.dispatchTouchEvent(cancel);
				cancel.recycle();
				onLongListener.onLongClick(downRawX, downRawY);
			} else if (msg.what == MSG_HIDE_SEEKBAR) {
				onLongListener.onLongClickEnd();
			}
		}
	};

	private final Runnable flinger = new Runnable() {
		@Override
		public void run() {
			// Once the scroller finishes or is forced to finish, computeScrollOffset returns false
			// and the runnable stops reposting itself.
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				if (!scroller.isFinished()) {
					postOnAnimation(this);
				}
			}
		}
	};

	/**
	 * Holds one visible view with its grid position and the type it was fetched under, so it goes
	 * back to the matching pool.
	 */
	private static final class Cell {
		final int row;
		final int column;
		final int type;
		final View view;

		Cell(int row, int column, int type, View view) {
			this.row = row;
			this.column = column;
			this.type = type;
			this.view = view;
		}
	}

	/**
	 * コンストラクタ
	 * @param context : context
	 * @param attrs : attrs
	 */
	public TableFixHeaders(Context context, AttributeSet attrs) {
		super(context, attrs);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		scroller = new Scroller(context);
		setWillNotDraw(false);
	}

	/**
	 * アダプタを設定し、左上から表示する
	 * @param adapter : アダプタ
	 */
	public void setAdapter(BaseTableAdapter adapter) {
		// Resets the position before the shared setup, so the new table opens at its top left.
		scrollX = 0;
		scrollY = 0;
		initAdapter(adapter);
	}

	/**
	 * アダプタを設定し直し、setCurrentScrollX/Y の位置から表示する
	 * @param adapter : アダプタ
	 */
	public void setCustomerInitAdapter(BaseTableAdapter adapter) {
		// Keeps scrollX and scrollY (for example from setCurrentScrollX), and onLayout clamps them
		// to the new table.
		initAdapter(adapter);
	}

	private void initAdapter(BaseTableAdapter adapter) {
		if (this.adapter != null) {
			// Unregistering first stops the old adapter from triggering layouts, and stopping a
			// running fling keeps it from moving the new table.
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		scroller.forceFinished(true);
		// Cells are dropped without pooling and the Recycler is replaced, so views from the old
		// adapter are never handed to the new one.
		removeAllCells(false);
		this.adapter = adapter;
		recycler = null;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
			recyclerTypeCount = adapter.getViewTypeCount();
			recycler = new Recycler(recyclerTypeCount);
		}
		needRelayout = true;
		requestLayout();
		invalidate();
	}

	public int getActualScrollX() {
		return scrollX;
	}

	public int getActualScrollY() {
		return scrollY;
	}

	public int getCurrentScrollX() {
		return scrollX;
	}

	public int getCurrentScrollY() {
		return scrollY;
	}

	/**
	 * 次の並べ直し（setCustomerInitAdapter など）で使う横位置を設定する
	 * @param x : px
	 */
	public void setCurrentScrollX(int x) {
		// The value is not clamped here; the rebuild that needRelayout forces in onLayout fits it
		// to the table.
		scrollX = x;
		needRelayout = true;
		requestLayout();
	}

	/**
	 * 次の並べ直しで使う縦位置を設定する
	 * @param y : px
	 */
	public void setCurrentScrollY(int y) {
		scrollY = y;
		needRelayout = true;
		requestLayout();
	}

	public void setWh(double wh) {
		this.wh = wh;
	}

	public void setScaleGestureDetector(ScaleGestureDetector scaleGestureDetector) {
		this.scaleGestureDetector = scaleGestureDetector;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	public void setPositionCurrent(CurrentPosition currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setOnPointerSeekBar(onPointerSeekBar pointerSeekBar) {
		this.pointerSeekBar = pointerSeekBar;
	}

	public void setOnLongClickListener(OnLongListener listener) {
		this.onLongListener = listener;
	}

	/**
	 * true で通常のスクロールに戻す（false は長押し後のシークバー操作中）
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/**
	 * シークバーの値（横スクロール位置 px）へスクロールする
	 */
	public void setSeekBarScroll(int progress) {
		// progress is taken directly as a pixel x position and clamped like any other scrollTo.
		scrollTo(progress, scrollY);
	}

	/** フリングを止める（位置はその時点のまま） */
	public void setFlingerFinished() {
		scroller.forceFinished(true);
	}

	/** 長押しでシークバーを出す予定を取り消す */
	public void removeShowkBarHandler() {
		seekBarHandler.removeMessages(MSG_SHOW_SEEKBAR);
	}

	/** シークバーを隠す予定を取り消す */
	public void removeHidekBarHandler() {
		seekBarHandler.removeMessages(MSG_HIDE_SEEKBAR);
	}

	/** シークバーを隠す予定を今から数え直す */
	public void resetHideSeekBarHandler() {
		seekBarHandler.removeMessages(MSG_HIDE_SEEKBAR);
		seekBarHandler.sendEmptyMessageDelayed(MSG_HIDE_SEEKBAR, HIDE_SEEKBAR_DELAY);
	}

	/**
	 * 本体を (x, y) px の位置へスクロールする（範囲外は端に合わせる）。
	 * 並べる前なら位置だけ覚え、並べるときに合わせる。
	 */
	@Override
	public void scrollTo(int x, int y) {
		// Before the first layout, or while a rebuild is pending, the sizes may be stale, so the
		// raw values are only stored and onLayout clamps them.
		if (needRelayout || adapter == null || getWidth() == 0) {
			scrollX = x;
			scrollY = y;
			return;
		}
		// With a maximum of 700, scrollTo(900, -5) ends at (700, 0).
		int nx = clamp(x, getMaxScrollX());
		int ny = clamp(y, getMaxScrollY());
		if (nx != scrollX || ny != scrollY) {
			scrollX = nx;
			scrollY = ny;
			layoutCells(false);
			invalidate();
		}
		// Called even without movement, so a changed maximum still reaches currentPosition.
		reportScroll();
	}

	@Override
	public void scrollBy(int x, int y) {
		scrollTo(scrollX + x, scrollY + y);
	}

	private static int clamp(int value, int max) {
		return value < 0 ? 0 : (value > max ? max : value);
	}

	private int getMaxScrollX() {
		// Subtracts the width left after the header column from the body width: a body of 1000, a
		// view of 400 and a header of 100 give 1000 - 300 = 700, and a body that fits gives 0.
		return Math.max(0, columnStarts[columnStarts.length - 1] - (getWidth() - widths[0]));
	}

	private int getMaxScrollY() {
		return Math.max(0, rowStarts[rowStarts.length - 1] - (getHeight() - heights[0]));
	}

	/** 位置が変わっていれば各リスナーへ知らせる */
	private void reportScroll() {
		boolean moved = scrollX != reportedX || scrollY != reportedY;
		int max = getMaxScrollX();
		if (!moved && max == reportedMax) {
			return;
		}
		reportedX = scrollX;
		reportedY = scrollY;
		reportedMax = max;
		// responseScrollChanged silences only onScroll; currentPosition still hears every change.
		if (moved && responseScrollChanged && onScrollChangedListener != null) {
			onScrollChangedListener.onScroll(scrollX, scrollY);
		}
		if (currentPosition != null) {
			currentPosition.onPositionCurrent(scrollX, max);
		}
	}

	private void loadSizes() {
		int columnCount = adapter.getColumnCount();
		int rowCount = adapter.getRowCount();
		// widths has one slot more than the column count, with [0] for the header. columnStarts
		// holds running sums, so widths 50, 100 and 70 give 0, 50, 150, 220.
		widths = new int[columnCount + 1];
		columnStarts = new int[columnCount + 1];
		widths[0] = adapter.getWidth(-1);
		for (int c = 0; c < columnCount; c++) {
			widths[c + 1] = adapter.getWidth(c);
			columnStarts[c + 1] = columnStarts[c] + widths[c + 1];
		}
		heights = new int[rowCount + 1];
		rowStarts = new int[rowCount + 1];
		heights[0] = adapter.getHeight(-1);
		for (int r = 0; r < rowCount; r++) {
			heights[r + 1] = adapter.getHeight(r);
			rowStarts[r + 1] = rowStarts[r] + heights[r + 1];
		}
		// A changed type count gets a fresh Recycler, so no pooled view is handed out under a type
		// number it was not made for.
		if (adapter.getViewTypeCount() != recyclerTypeCount) {
			recyclerTypeCount = adapter.getViewTypeCount();
			recycler = new Recycler(recyclerTypeCount);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// needRelayout is left set, so onLayout loads the sizes again and rebuilds the cells.
		if (adapter != null && needRelayout) {
			loadSizes();
		}
		// The header plus the body totals are what the table asks for when the parent lets it
		// choose.
		int totalWidth = widths[0] + columnStarts[columnStarts.length - 1];
		int totalHeight = heights[0] + rowStarts[rowStarts.length - 1];
		setMeasuredDimension(size(widthMeasureSpec, totalWidth), size(heightMeasureSpec, totalHeight));
	}

	/**
	 * EXACTLY takes the spec size, and AT_MOST takes the smaller of the two (500 against 800 gives
	 * 500); otherwise the wanted size is used.
	 */
	private static int size(int spec, int wanted) {
		switch (MeasureSpec.getMode(spec)) {
		case MeasureSpec.EXACTLY:
			return MeasureSpec.getSize(spec);
		case MeasureSpec.AT_MOST:
			return Math.min(MeasureSpec.getSize(spec), wanted);
		default:
			return wanted;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (adapter == null) {
			removeAllCells(false);
			return;
		}
		// A size change alone also forces the full rebuild, because the visible range and the
		// maximum scroll both depend on the size.
		boolean resized = r - l != laidWidth || b - t != laidHeight;
		laidWidth = r - l;
		laidHeight = b - t;
		if (needRelayout || resized) {
			if (needRelayout) {
				loadSizes();
				needRelayout = false;
			}
			// Every cell is pooled and added again, the stored position is fitted to the new
			// maximum, and all cells are measured afresh before the position is reported.
			removeAllCells(true);
			scrollX = clamp(scrollX, getMaxScrollX());
			scrollY = clamp(scrollY, getMaxScrollY());
			layoutCells(true);
			reportScroll();
		} else {
			// Plain layout passes only place the cells again at the current position.
			layoutCells(false);
		}
	}

	/**
	 * 見えるセルを揃え（見えなくなったセルは再利用へ、新しく見えるセルはアダプタから）、
	 * 位置を決める。見出し行・見出し列・左上は固定。
	 */
	private void layoutCells(boolean measureAll) {
		int width = getWidth();
		int height = getHeight();
		int headerWidth = widths[0];
		int headerHeight = heights[0];
		int columnCount = widths.length - 1;
		int rowCount = heights.length - 1;
		int firstColumn = 0, lastColumn = -1, firstRow = 0, lastRow = -1;
		if (columnCount > 0 && width > headerWidth) {
			firstColumn = find(columnStarts, scrollX);
			// The last visible pixel is at width - headerWidth - 1, so a column starting exactly
			// at the right edge is left out. With scrollX 0, a 300 px body area and columns
			// starting at 0, 100 and 300, pos 299 gives column 1.
			lastColumn = find(columnStarts, scrollX + width - headerWidth - 1);
		}
		if (rowCount > 0 && height > headerHeight) {
			firstRow = find(rowStarts, scrollY);
			lastRow = find(rowStarts, scrollY + height - headerHeight - 1);
		}

		// 見えなくなったセルを外す
		Iterator<Cell> iterator = cells.values().iterator();
		while (iterator.hasNext()) {
			Cell cell = iterator.next();
			// Header cells stay while their column or row is visible, and the corner always stays.
			boolean rowShown = cell.row == -1 || (cell.row >= firstRow && cell.row <= lastRow);
			boolean columnShown = cell.column == -1 || (cell.column >= firstColumn && cell.column <= lastColumn);
			if (!rowShown || !columnShown) {
				iterator.remove();
				recycle(cell);
			}
		}

		// 新しく見えるセルを加える（本体、見出し、左上の順に重なる）
		addCell(-1, -1);
		for (int c = firstColumn; c <= lastColumn; c++) {
			addCell(-1, c);
		}
		for (int row = firstRow; row <= lastRow; row++) {
			addCell(row, -1);
			for (int c = firstColumn; c <= lastColumn; c++) {
				addCell(row, c);
			}
		}

		for (Cell cell : cells.values()) {
			// Body cells shift by the scroll position, and header cells shift only along their
			// free axis. Column 2 starting at 150, with a header of 100 and scrollX 120, sits at
			// left 130.
			int left = cell.column == -1 ? 0 : headerWidth + columnStarts[cell.column] - scrollX;
			int top = cell.row == -1 ? 0 : headerHeight + rowStarts[cell.row] - scrollY;
			int w = widths[cell.column + 1];
			int h = heights[cell.row + 1];
			View view = cell.view;
			// Outside a full rebuild, a view is measured again only when it asked for layout or
			// its size no longer matches, so plain scrolling does not remeasure every cell.
			if (measureAll || view.isLayoutRequested() || view.getMeasuredWidth() != w || view.getMeasuredHeight() != h) {
				view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			}
			view.layout(left, top, left + w, top + h);
		}
	}

	/** starts[i] <= pos となる最後の i（0..starts.length-2） */
	private static int find(int[] starts, int pos) {
		int low = 0;
		int high = starts.length - 2;
		while (low < high) {
			int mid = (low + high + 1) / 2;
			if (starts[mid] <= pos) {
				low = mid;
			} else {
				high = mid - 1;
			}
		}
		return low;
	}

	private static long key(int row, int column) {
		// Both indices are shifted by one so -1 becomes 0; key(-1, 2) is 3 and key(0, 0) is 2^32 +
		// 1.
		return ((long) (row + 1) << 32) | ((column + 1) & 0xffffffffL);
	}

	private void addCell(int row, int column) {
		long key = key(row, column);
		if (cells.containsKey(key)) {
			return;
		}
		int type = adapter.getItemViewType(row, column);
		// Types outside the pool range are fetched without a convert view.
		View convertView = type >= 0 && type < recyclerTypeCount ? recycler.getRecycledView(type) : null;
		View view = adapter.getView(row, column, convertView, this);
		if (view == null) {
			return;
		}
		int index;
		// In child order, body cells come first, headers after them and the corner last (index -1
		// appends). A header is inserted just before the corner when the corner is present.
		if (row == -1 && column == -1) {
			index = -1;
		} else if (row == -1 || column == -1) {
			index = getChildCount() - (cells.containsKey(key(-1, -1)) ? 1 : 0);
		} else {
			index = 0;
		}
		LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		// Passing true does not request another layout, which matters because this runs inside
		// onLayout and scrollTo.
		addViewInLayout(view, index, params, true);
		cells.put(key, new Cell(row, column, type, view));
	}

	private void recycle(Cell cell) {
		removeViewInLayout(cell.view);
		if (recycler != null && cell.type >= 0 && cell.type < recyclerTypeCount) {
			recycler.addRecycledView(cell.view, cell.type);
		}
	}

	/**
	 * 全セルを外す
	 * @param reuse : true で再利用へ戻す
	 */
	private void removeAllCells(boolean reuse) {
		List<Cell> all = new ArrayList<Cell>(cells.values());
		cells.clear();
		for (Cell cell : all) {
			if (reuse) {
				recycle(cell);
			} else {
				removeViewInLayout(cell.view);
			}
		}
	}

	/**
	 * 本体、見出し行、見出し列、左上の順に、それぞれの領域に切り取って描く
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Header sizes are capped at the view size, so the clip rectangles never extend past it.
		int headerWidth = Math.min(widths[0], width);
		int headerHeight = Math.min(heights[0], height);
		long drawingTime = getDrawingTime();
		// The body is drawn first, then the header row and header column over it, then the corner
		// on top. Each pass is clipped to its region, so body cells scrolled under a header stay
		// hidden there.
		drawCells(canvas, drawingTime, false, false, headerWidth, headerHeight, width, height);
		drawCells(canvas, drawingTime, true, false, headerWidth, 0, width, headerHeight);
		drawCells(canvas, drawingTime, false, true, 0, headerHeight, headerWidth, height);
		drawCells(canvas, drawingTime, true, true, 0, 0, headerWidth, headerHeight);
	}

	private void drawCells(Canvas canvas, long drawingTime, boolean headerRow, boolean headerColumn,
			int left, int top, int right, int bottom) {
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (Cell cell : cells.values()) {
			if ((cell.row == -1) == headerRow && (cell.column == -1) == headerColumn) {
				drawChild(canvas, cell.view, drawingTime);
			}
		}
		canvas.restore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			downRawX = ev.getRawX();
			downRawY = ev.getRawY();
			// A new press while the seek bar is shown cancels the pending hide, so the bar stays
			// while the finger is down.
			if (!status) {
				removeHidekBarHandler();
			} else if (onLongListener != null) {
				// セル自身の長押しが先に動くよう少し遅らせる（セル側は removeShowkBarHandler で取り消す）
				seekBarHandler.sendEmptyMessageDelayed(MSG_SHOW_SEEKBAR, ViewConfiguration.getLongPressTimeout() + 100);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger means a pinch or multi-touch rather than a long press.
			removeShowkBarHandler();
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement beyond touchSlop in raw pixels also cancels the long press.
			if (Math.abs(ev.getRawX() - downRawX) > touchSlop || Math.abs(ev.getRawY() - downRawY) > touchSlop) {
				removeShowkBarHandler();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeShowkBarHandler();
			// In seek mode, lifting the finger starts the 2000 ms hide countdown again.
			if (!status) {
				resetHideSeekBarHandler();
			}
			break;
		default:
			break;
		}
		if (!status) {
			// シークバー操作中：指の位置を知らせるだけで、表は動かさない
			if (action == MotionEvent.ACTION_MOVE && pointerSeekBar != null) {
				pointerSeekBar.setPos((int) ev.getRawX(), (int) ev.getRawY());
			}
			// status returns to true only through setStatus, so until then no further touch
			// reaches the cells, the scale detector or onTouchEvent.
			return true;
		}
		if (scaleGestureDetector != null) {
			// The scale detector sees every event before the children do, whoever ends up handling
			// it.
			scaleGestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			touchX = downX;
			touchY = downY;
			dragAxis = 0;
			// フリング中のタッチは表が受けて止める
			if (!scroller.isFinished()) {
				scroller.forceFinished(true);
				return true;
			}
			return false;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Returning true for a second finger moves the gesture to the table, taking it from
			// any cell.
			return true;
		case MotionEvent.ACTION_MOVE:
			// Movement beyond touchSlop on either axis takes the gesture from the cell. Because
			// downX and touchX were set on DOWN here, onTouchEvent can continue without seeing
			// that DOWN.
			return Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = ev.getX();
			downY = ev.getY();
			touchX = downX;
			touchY = downY;
			dragAxis = 0;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 残る指から続ける
			int remaining = ev.getActionIndex() == 0 ? 1 : 0;
			touchX = ev.getX(remaining);
			touchY = ev.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			// During multi-touch or a scale, only the reference point follows the finger, so the
			// view does not jump when single-finger dragging resumes.
			if (ev.getPointerCount() > 1 || (scaleGestureDetector != null && scaleGestureDetector.isInProgress())) {
				touchX = x;
				touchY = y;
				break;
			}
			// The code only ever sets dragAxis to 3 once past the slop, so both axes scroll.
			if (dragAxis == 0) {
				float dx = Math.abs(x - downX);
				float dy = Math.abs(y - downY);
				if (dx <= touchSlop && dy <= touchSlop) {
					break;
				}
				dragAxis = 3;
			}
			// Scrolling runs opposite to the finger, and fractions carry over: touchX 100.0 and x
			// 97.6 give scrollDx 2, and touchX becomes 98.0, keeping 0.4 for the next move.
			int scrollDx = (int) (touchX - x);
			int scrollDy = (int) (touchY - y);
			// 端数は次の移動へ持ち越す
			touchX -= scrollDx;
			touchY -= scrollDy;
			scrollBy(dragAxis == 2 ? 0 : scrollDx, dragAxis == 1 ? 0 : scrollDy);
			break;
		case MotionEvent.ACTION_UP:
			// Velocity is measured in px per second and capped at maxFlingVelocity.
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int vx = dragAxis == 2 ? 0 : (int) velocityTracker.getXVelocity();
			int vy = dragAxis == 1 ? 0 : (int) velocityTracker.getYVelocity();
			if (dragAxis != 0 && (Math.abs(vx) > minFlingVelocity || Math.abs(vy) > minFlingVelocity)) {
				// Velocities are negated because the content scrolls opposite to the finger, and
				// the Scroller's bounds are the same 0-to-max range that scrollTo clamps to.
				scroller.fling(scrollX, scrollY, -vx, -vy, 0, getMaxScrollX(), 0, getMaxScrollY());
				postOnAnimation(flinger);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}
}

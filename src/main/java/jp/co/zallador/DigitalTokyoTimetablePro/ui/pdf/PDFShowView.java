/*
 * Shows a single child, the adapter's view for displayedIndex, stretched over the whole area.
 * onLayout creates that view only once the size is non-zero and displayedIndex differs from
 * currentIndex, passing the previously shown view back as convertView. Adapter changes, setAdapter
 * and clearForStop detach the current view, and the next layout builds it again. Horizontal swipes
 * change displayedIndex by one.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.pdf;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * PDF のページを一枚ずつ表示するビュー
 * <p>アダプタ（PDFPageAdapter）のページビューを、このビューの大きさいっぱいに一枚表示する。
 * ページビューはこのビューの大きさが決まってから作る（アダプタが親の大きさでページを描くため）。
 * 左右にはらうと次・前のページへ移る。
 */
public class PDFShowView extends ViewGroup {

	private Adapter adapter;
	/**
	 * Holds the requested page; currentIndex catches up at the next layout.
	 */
	private int displayedIndex;
	/** 表示中のページビュー */
	private View current;
	/** current が表示しているページ */
	private int currentIndex = -1;
	/** 前に表示したページビュー（次のページで再利用する） */
	private View recycled;

	/**
	 * Both events drop the current page, so the next layout asks the adapter again.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			reload();
		}

		@Override
		public void onInvalidated() {
			reload();
		}
	};

	// はらう操作
	private final int touchSlop;
	private final int minFlingVelocity;
	private VelocityTracker velocityTracker;
	private float downX;
	private boolean dragging;

	public PDFShowView(Context context) {
		super(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	/**
	 * アダプタを設定する
	 * @param adapter : ページのアダプタ
	 */
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		clearViews();
		requestLayout();
	}

	/**
	 * 表示するページを設定する
	 * @param index : ページ（0始まり）
	 */
	public void setDisplayedViewIndex(int index) {
		// Out-of-range indices are ignored, so with 5 pages a left swipe on page 4 asks for 5 and
		// nothing happens.
		if (adapter == null || index < 0 || index >= adapter.getCount()) {
			return;
		}
		displayedIndex = index;
		requestLayout();
		invalidate();
	}

	/**
	 * 画面が止まるとき、ページビュー（画像）を手放す。再び表示されるとき（次の layout で）作り直す。
	 */
	public void clearForStop() {
		clearViews();
		// Also drops the spare view, so no page view is held while stopped.
		recycled = null;
	}

	private void reload() {
		clearViews();
		requestLayout();
	}

	private void clearViews() {
		if (current != null) {
			// removeViewInLayout does not request a layout, so clearViews can run from inside
			// onLayout.
			removeViewInLayout(current);
			recycled = current;
			current = null;
			currentIndex = -1;
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Rebuilds the page that clearForStop dropped.
		if (visibility == VISIBLE && current == null && adapter != null) {
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		if (current != null) {
			current.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// Nothing is built until the size is known, because the adapter draws pages at the
		// parent's size.
		if (adapter == null || adapter.getCount() == 0 || width == 0 || height == 0) {
			return;
		}
		// Keeps the index valid when the page count has shrunk.
		if (displayedIndex >= adapter.getCount()) {
			displayedIndex = adapter.getCount() - 1;
		}
		if (current == null || currentIndex != displayedIndex) {
			clearViews();
			View view = adapter.getView(displayedIndex, recycled, this);
			// recycled is cleared after use, since the adapter may have taken it for the new page.
			recycled = null;
			if (view == null) {
				return;
			}
			LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(view, 0, params, true);
			current = view;
			currentIndex = displayedIndex;
			// onMeasure ran before this child existed, so it is measured here at the full size.
			current.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		current.layout(0, 0, width, height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!dragging && Math.abs(dx) > touchSlop) {
				dragging = true;
			}
			// ページを指に付いて動かす
			if (dragging && current != null) {
				// Only the translation moves; the layout stays where it is until the finger lifts.
				current.setTranslationX(dx);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			float moved = ev.getX() - downX;
			if (current != null) {
				current.setTranslationX(0);
			}
			// A page turn needs an UP after dragging, plus either a move over a quarter of the
			// width (200 px on an 800 px view) or a fling. CANCEL only snaps the page back.
			if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& (Math.abs(moved) > getWidth() / 4f || Math.abs(velocity) > minFlingVelocity)) {
				// 左へはらうと次、右へはらうと前のページ
				setDisplayedViewIndex(displayedIndex + (moved < 0 ? 1 : -1));
			}
			dragging = false;
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}
}

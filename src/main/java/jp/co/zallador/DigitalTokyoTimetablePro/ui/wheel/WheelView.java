/*
 * Draws a vertical wheel of adapter item views, with the current item held in a highlighted centre
 * band, and turns drags and flings into item changes. buildItems fills the off-screen itemsLayout
 * with rows around currentItem, reusing detached views from cachedViews. measureItems rebuilds
 * those rows when itemsInvalid is set and takes itemHeight from the first row, and onDraw shifts
 * the canvas so the current row sits in the band, moved by scrollingOffset. Touch moves and
 * Scroller frames both go through doScroll, which turns the offset into whole-item steps and calls
 * changeCurrentItem, the one place listeners are notified. justify then animates any leftover
 * offset back to zero.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.WheelViewAdapter;

/**
 * ホイール選択ビュー
 * <p>アダプタの項目を縦に並べ、中央の行が現在の項目になる。上下のドラッグとフリックで回り、
 * 離すと一番近い項目に揃う。現在の項目が変わるたびに OnWheelChangedListener に通知する。
 * 循環（cyclic）の場合は最後の次が最初の項目になる。
 */
public class WheelView extends View {

	/** 表示項目数の既定値 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 中央の帯の色 */
	private static final int CENTER_COLOR = 0x3F3F7FBF;
	/** 中央の帯の線の色 */
	private static final int CENTER_LINE_COLOR = 0xFF3F7FBF;

	/**
	 * Null counts as zero items through getItemsCount, so touches and drawing do nothing until an
	 * adapter is set.
	 */
	private WheelViewAdapter viewAdapter;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int currentItem = 0;
	private boolean isCyclic = false;

	/** 一項目の高さ（px） */
	private int itemHeight = 0;
	/** 中央の項目が静止位置から下へずれている量（px） */
	private int scrollingOffset = 0;

	/** 描画用の項目（中央の前後） */
	private final LinearLayout itemsLayout;
	/** itemsLayout の先頭項目の位置 */
	private int firstItem;
	/**
	 * Set whenever the rows around the current item may be stale; the next measureItems call, from
	 * onMeasure or onDraw, rebuilds them and clears it.
	 */
	private boolean itemsInvalid = true;
	/**
	 * Views taken out of itemsLayout and handed back to the adapter for reuse; only
	 * invalidateWheel(true) empties it.
	 */
	private final List<View> cachedViews = new ArrayList<View>();

	/**
	 * Notified in insertion order; changeCurrentItem iterates a copy, so a listener may add
	 * another listener during its callback.
	 */
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	// タッチ・フリック
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Advanced only by the whole pixels already applied, so the fractional part of each move
	 * carries into the next one.
	 */
	private float lastTouchY;
	/**
	 * Previous Scroller position; reset to 0 before each fling or snap because both start the
	 * Scroller at 0.
	 */
	private int lastScrollY;
	private final int minFlingVelocity;
	private final int maxFlingVelocity;

	private final Paint centerPaint = new Paint();
	private final Paint linePaint = new Paint();

	/**
	 * コンストラクタ
	 * @param context : context
	 * @param attrs : attrs
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Never attached to the view hierarchy: this view measures, lays out and draws it by hand.
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		centerPaint.setColor(CENTER_COLOR);
		linePaint.setColor(CENTER_LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	/**
	 * 表示する項目数を設定する
	 * @param count : 項目数
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		// Cached views are kept because the adapter is unchanged; requestLayout follows because
		// the height is itemHeight times visibleItems.
		invalidateWheel(false);
		requestLayout();
	}

	/**
	 * アダプタを設定する。現在の項目はそのまま残る。
	 * @param viewAdapter : アダプタ
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Clearing the cache keeps views made by the previous adapter from being passed to the new
		// one, and it resets the offset.
		invalidateWheel(true);
		requestLayout();
	}

	/**
	 * 循環するかを設定する
	 * @param isCyclic : true で最後の次が最初の項目
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidateWheel(false);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 現在の項目を設定する。範囲外は、循環なら折り返し、そうでなければ無視する。
	 * 項目が変われば変更リスナーに通知する。
	 * @param index : 項目の位置
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// With ten items, 12 becomes 2 and -1 becomes 9 when cyclic; otherwise both are dropped.
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = wrap(index, count);
		}
		// Stops a running fling or snap so the animation cannot scroll away from the chosen item,
		// and centres that item exactly.
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidateWheel(false);
	}

	/**
	 * 変更リスナーを追加する
	 * @param listener : リスナー
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * 項目を作り直して再描画する
	 * @param clearCaches : true で再利用の項目ビューも捨てる（アダプタのデータが変わったとき）
	 */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			cachedViews.clear();
			itemsLayout.removeAllViews();
			scrollingOffset = 0;
		}
		itemsInvalid = true;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * Java's remainder keeps the sign of the dividend, so -1 % 10 is -1, which is shifted to 9;
	 * count must be positive.
	 */
	private static int wrap(int index, int count) {
		int i = index % count;
		return i < 0 ? i + count : i;
	}

	private void changeCurrentItem(int index) {
		// For the same index nothing is rebuilt and no listener hears a duplicate.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		itemsInvalid = true;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * 中央の項目とその前後（ずらし分を含めて一つずつ余分に）を並べ直す
	 */
	private void buildItems() {
		// The current rows go into the cache first so the loop below can reuse them.
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			cachedViews.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		if (count > 0) {
			// One extra row on each side covers a partly scrolled edge. With 3 visible items half
			// is 2, giving five rows from currentItem-2 to currentItem+2, so currentItem always
			// sits at row index half.
			int half = visibleItems / 2 + 1;
			firstItem = currentItem - half;
			for (int i = firstItem; i <= currentItem + half; i++) {
				// Takes from the end of the cache; null is passed when the cache is empty.
				View cached = cachedViews.isEmpty() ? null : cachedViews.remove(cachedViews.size() - 1);
				View view;
				if (isCyclic) {
					view = viewAdapter.getItem(wrap(i, count), cached, itemsLayout);
				} else if (i >= 0 && i < count) {
					view = viewAdapter.getItem(i, cached, itemsLayout);
				} else {
					// Outside the range, a non-cyclic wheel gets blank padding rows so the row
					// index still matches the item position.
					view = viewAdapter.getEmptyItem(cached, itemsLayout);
				}
				// A null from the adapter is replaced by an empty View so the row count and the
				// offset arithmetic in onDraw stay aligned.
				if (view == null) {
					view = new View(getContext());
				}
				itemsLayout.addView(view);
			}
		}
		itemsInvalid = false;
	}

	private void measureItems(int widthSpec) {
		if (itemsInvalid) {
			buildItems();
		}
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Only the first row is measured for height, so every row is treated as that tall.
		itemHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int padH = getPaddingLeft() + getPaddingRight();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		if (widthMode == MeasureSpec.EXACTLY) {
			measureItems(MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - padH), MeasureSpec.EXACTLY));
		} else {
			measureItems(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		int width = Math.max(itemsLayout.getMeasuredWidth() + padH, getSuggestedMinimumWidth());
		// Three visible rows of 48 px give 144 px plus vertical padding; resolveSize then fits
		// both sizes to the parent's specs.
		int height = Math.max(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (getItemsCount() > 0 && width > 0) {
			// Remeasuring at the real width on each frame also rebuilds the rows after doScroll
			// has changed the current item.
			measureItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
			itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
			int centerTop = (getHeight() - itemHeight) / 2;
			canvas.save();
			canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
			// currentItem - firstItem equals half. With a 144 px view, 48 px rows and half 2, the
			// shift is 48 - 96 = -48, which puts the current row in the band; scrollingOffset then
			// moves it down.
			canvas.translate(getPaddingLeft(), centerTop - (currentItem - firstItem) * itemHeight + scrollingOffset);
			itemsLayout.draw(canvas);
			canvas.restore();
		}
		// Drawn after the rows so the translucent band overlays them, across the full width
		// including padding.
		if (itemHeight > 0) {
			// 中央の帯
			int top = (getHeight() - itemHeight) / 2;
			canvas.drawRect(0, top, getWidth(), top + itemHeight, centerPaint);
			canvas.drawLine(0, top, getWidth(), top, linePaint);
			canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Still returns true, so the gesture is consumed without moving the wheel.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			// A touch halts any fling or snap in progress, including one that is only posted, so
			// the finger holds the wheel where it is.
			removeCallbacks(animation);
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over vertical drags.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
			int velocity = (int) velocityTracker.getYVelocity();
			if (Math.abs(velocity) > minFlingVelocity && itemHeight > 0) {
				lastScrollY = 0;
				// Flings from 0 with very wide bounds; the wheel's own limits are applied by
				// doScroll on each frame.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(animation);
			} else {
				justify();
			}
			// The tracker is recycled and nulled so the next gesture obtains a fresh one.
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			justify();
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 項目を delta（px、下向きが正）だけ動かす。中央に一番近い項目が現在の項目になる。
	 * 循環しないときは両端より先へは動かない。
	 * @return 端で止められたとき true
	 */
	private boolean doScroll(int delta) {
		int count = getItemsCount();
		if (itemHeight == 0 || count == 0) {
			return true;
		}
		int offset = scrollingOffset + delta;
		// Rounds to the nearest item. With 48 px rows and item 5, an offset of -100 gives steps
		// -2, so item 7 becomes current and the offset left is -100 + 96 = -4.
		int steps = Math.round((float) offset / itemHeight);
		int pos = currentItem - steps;
		boolean stopped = false;
		if (isCyclic) {
			pos = wrap(pos, count);
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		offset -= steps * itemHeight;
		if (!isCyclic) {
			// At an end the wheel cannot be pulled further, and returning stopped lets the
			// animation end a fling.
			if (pos == 0 && offset > 0) {
				offset = 0;
				stopped = true;
			} else if (pos == count - 1 && offset < 0) {
				offset = 0;
				stopped = true;
			}
		}
		scrollingOffset = offset;
		changeCurrentItem(pos);
		invalidate();
		return stopped;
	}

	/**
	 * 中央の項目を静止位置へ戻す
	 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Scrolls from 0 by the opposite of the offset: an offset of -16 animates +16 through
			// doScroll until it reaches 0.
			scroller.startScroll(0, 0, 0, -scrollingOffset);
			postOnAnimation(animation);
		}
	}

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			if (!scroller.computeScrollOffset()) {
				// A fling that ended between items is followed by a snap; justify posts this
				// runnable again.
				if (scrollingOffset != 0) {
					justify();
				}
				return;
			}
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			// Ends the fling at a non-cyclic end; the next run then sees the Scroller finished and
			// snaps.
			if (delta != 0 && doScroll(delta)) {
				scroller.forceFinished(true);
			}
			// Reposted on each frame until the Scroller finishes.
			postOnAnimation(this);
		}
	};
}

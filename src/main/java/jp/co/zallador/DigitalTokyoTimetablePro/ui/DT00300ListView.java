/*
 * Sets the list's width to its widest item plus padding whenever the parent does not fix the
 * width, capped at the AT_MOST limit.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 候補リスト（PopupWindow の中、幅 WRAP_CONTENT）
 * <p>ListView は幅を決めるときに先頭の項目しか測らないため、全項目を測って
 * 一番長い項目の幅にする（親の上限まで）。
 */
public class DT00300ListView extends ListView {

	/**
	 * コンストラクタ
	 * @param context : context
	 * @param attrs : attrs
	 */
	public DT00300ListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ListAdapter adapter = getAdapter();
		// An EXACTLY width, or a missing or empty adapter, goes straight to ListView's own
		// measuring.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			int widest = 0;
			// UNSPECIFIED lets each item report its natural width with no limit.
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < adapter.getCount(); i++) {
				// Each item view is built fresh without a recycled view, so the cost grows with
				// the item count on every measure.
				View item = adapter.getView(i, null, this);
				item.measure(unspecified, unspecified);
				widest = Math.max(widest, item.getMeasuredWidth());
			}
			int width = widest + getPaddingLeft() + getPaddingRight();
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
				width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
			}
			// Passed on as EXACTLY so ListView uses this width as is; for example, widest 180 plus
			// padding 16 under AT_MOST 150 gives 150.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

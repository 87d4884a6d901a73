/*
 * A ViewPager whose paging by touch can be switched off. While isScrollable is false, both touch
 * handlers return false without calling the superclass, so swipes neither move pages nor get
 * intercepted from child views.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * DT00100で使うViewPager
 * スクロールを止める為に
 *
 */

public class DT00100ViewPager extends ViewPager  {
	
	private boolean isScrollable = true;

	public DT00100ViewPager(Context context) {
		super(context);
	}

	public DT00100ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean flg = false;
		if (isScrollable) {
			flg = super.onTouchEvent(ev);
		}
		return flg;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flg = false;
		if (isScrollable) {
			flg = super.onInterceptTouchEvent(ev);
		}
		return flg;
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	/**
	 * Takes effect from the next touch event on; a gesture already intercepted is not handed back.
	 */
	public void setScrollable(boolean scrollable) {
			this.isScrollable = scrollable;
	}
}

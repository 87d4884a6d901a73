/*
 * Keeps one last-in-first-out stack of detached views for each view type. getRecycledView returns
 * the view most recently added for that type, or null when that type's stack is empty.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders;

import android.view.View;

import java.util.ArrayDeque;

public class Recycler {
	private ArrayDeque<View> views[];

	@SuppressWarnings("unchecked")
	public Recycler(int viewTypeCount) {
		views = new ArrayDeque[viewTypeCount];

		for (int i = 0; i < viewTypeCount; i++) {
			views[i] = new ArrayDeque<View>();
		}
	}

	public void addRecycledView(View v, int type) {
		views[type].addFirst(v);
	}

	public View getRecycledView(int type) {
		return views[type].pollFirst();
	}
}

/*
 * ListView that records whether the current touch gesture has moved, so code reading isFlag can
 * tell a scroll from a tap; it also keeps a PopupWindow given through setP.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * 選択リストサブクラス
 *
 */
public class DT01000ListView extends ListView {

	/**
	 * PopupWindow
	 */
	private PopupWindow popupWindow;
	/**
	 * スクロール中フラグ
	 */
	private boolean flag;
	public boolean isFlag() {
		return flag;
	}
	/**
	 * set PopupWindowオブジェクト
	 * @param popupWindow : PopupWindow
	 */
	public void setP(PopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}
	/**
	 * コンストラクタ
	 * @param context : context
	 * @param attr : attr
	 */
	public DT01000ListView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// A move marks scrolling and a new down resets it, so the flag lasts for a whole gesture;
		// touch handling itself still goes to ListView.
		if (action == MotionEvent.ACTION_MOVE) {
			this.flag = true;
		}
		if(action == MotionEvent.ACTION_DOWN){
			this.flag = false;
		}
		return super.onTouchEvent(event);
	}

}

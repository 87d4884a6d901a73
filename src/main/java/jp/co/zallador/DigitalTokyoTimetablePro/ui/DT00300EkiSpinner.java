/*
 * A Spinner that also calls its item-selected listener when setSelection is given the position
 * already chosen, a case a plain Spinner doesn't report. lastPos starts at -1, so the first call
 * never fires twice.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * 駅リストスピナー onItemSelected関数再定義
 */

public class DT00300EkiSpinner extends Spinner {
	private int lastPos = -1;
	public DT00300EkiSpinner(Context context,  AttributeSet attr) {
		super(context, attr);
	}

	@Override 
	public void setSelection (int position, boolean animate)  { 
		super.setSelection(position, animate);
		
		// 前回選択ポジションと今回同じポジションだった場合、onItemSelected()を呼び出すようにする。    
		if (lastPos == position) {      
		// The listener is called directly, so one must be set before a repeat selection.
		getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());   
		}
		lastPos = position;
	}  
	
	@Override 
	public void setSelection (int position)  {
		super.setSelection(position);
		
		// 前回選択ポジションと今回同じポジションだった場合、onItemSelected()を呼び出すようにする。    
		if (lastPos == position) {      
		getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());   
		}    
		lastPos = position;  
	}
}

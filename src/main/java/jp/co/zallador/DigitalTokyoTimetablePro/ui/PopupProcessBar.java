/*
 * Shows a progress dialog with the processbar_dialog style as soon as it is constructed. Callers
 * hide it through colseDialog, which dismisses it.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

public class PopupProcessBar extends Dialog {

	public PopupProcessBar(Context context) {
		super(context, R.style.processbar_dialog);
        
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_processbar, null);
        
        setContentView(view);
        show();
	}
	
	public void colseDialog(){
		dismiss();
	}

}

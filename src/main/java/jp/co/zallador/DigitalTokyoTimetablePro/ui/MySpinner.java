package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.widget.Spinner;

public class MySpinner extends Spinner {
	
	public MySpinner(Context context) {
		super(context);
	}

	@Override
	public void setSelection(int position, boolean animate) {
		// The position is compared before super.setSelection because afterwards the two would
		// always match.
		boolean sameSelected = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		// Picking the item already selected still fires the listener, so the same choice can be
		// acted on again; nothing is fired when no listener is set.
		if (sameSelected && getOnItemSelectedListener() != null) {
			getOnItemSelectedListener().onItemSelected(this, getSelectedView(), 
					position, getSelectedItemId());
		}
	}

}

/*
 * Shows a list dialog sized to 80% of the screen width, with a title, a list and a close button
 * that dismisses it. Back presses and outside taps do not close it. After construction the caller
 * fills it through setTitle, setListAdapter and setListItemClickListener. The title's text size
 * comes from the saved display-size setting.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

public class PopupList extends Dialog {

	private Context context;
	private TextView titleText;
	private ListView listView;
	private Button closeButton;
	
	public PopupList(Context context, int theme) {
		super(context, theme);
		
		this.context = context;
		
		setCancelable(false);
        setCanceledOnTouchOutside(false);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content_view = inflater.inflate(R.layout.popup_list, null);
        
        // 画面幅からダイアログの幅をとる
        setContentView(content_view);
        // A 1080 px wide screen gives an 864 px dialog. The width is applied to the window after
        // the content view is attached.
        int popupWidth = (int)(this.context.getApplicationContext().getResources().getDisplayMetrics().widthPixels*0.80f);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = popupWidth;
        getWindow().setAttributes(params);
        
        titleText = (TextView) content_view.findViewById(R.id.popupList_titleText);
        listView = (ListView) content_view.findViewById(R.id.popupList_listView);
        // An empty View is added as a footer, after the last adapter item.
        View padding = new View(context);
        listView.addFooterView(padding, null, true);
        closeButton = (Button) content_view.findViewById(R.id.popupList_closeButton);
        
        // 文字サイズ
        titleText.setTextSize(getTextSize());
        
        closeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	
            	// Dialog閉じる
            	dismiss();
            	return;
            	
            }
        });
		
	}
	
	public void setTitle(String title) {
		// Views come from findViewById, so a layout missing the id leaves them null and this
		// setter does nothing.
		if (titleText == null) {
			return;
		}
		
		titleText.setText(title);
	}
	
	public void setListAdapter(ArrayAdapter<String> adapter) {
		if (listView == null) {
			return;
		}
		
		listView.setAdapter(adapter);
	}
	
	public void setListItemClickListener(AdapterView.OnItemClickListener listener) {
		if (listView == null) {
			return;
		}
		listView.setOnItemClickListener(listener);
		
	}
	
    /**
     * Returns 24 when the saved size setting ends with the large label string, otherwise 21;
     * setTextSize(float) treats the value as sp.
     */
    private int getTextSize() {
    	
    	final String strTEXT_SIZE_LARGE  = context.getString(R.string.title_dt00300_large);
    	
    	String obj = 
    			CommonUtility.getStrProperty(
    					context,
    					R.string.file_activity_dt00300_settings,
    					context.getString(R.string.title_dt00300_size));
    	
    	if(obj.endsWith(strTEXT_SIZE_LARGE)) {
    		return 24;
    	} else {
    		return 21;
    	}
    	
    }

}

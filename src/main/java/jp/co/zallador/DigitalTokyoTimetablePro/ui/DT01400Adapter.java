/*
 * A list adapter that shows one row per map, with the formatted "date" value above the "title"
 * value. The date text is drawn two units smaller than the size given to setTextSize. Each row
 * gets a click listener that looks up the row's "type" string in getButtonClick and starts that
 * activity with the row's "brief" string as the "params" extra. All listeners share the clickFlg
 * field, so once one click has started an activity, later clicks start nothing.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00500;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00600;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00601;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00610;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00611;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00700;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00701;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00702;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00800;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00900;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01000;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01500;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01700;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01900;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT02100;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT02200;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT02300;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT02400;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

public class DT01400Adapter extends BaseAdapter {
	private LayoutInflater mInflater; 
	private List<Map<String,Object>> text;
	private int textSize;
	private Context context;
	/**
	 * Starts false; a row click sets it true after launching.
	 */
	private boolean clickFlg;
	
	public void setTextSize(int textSize){
		this.textSize = textSize;
	}
	
	public DT01400Adapter(Context context, List<Map<String,Object>> text) {
		mInflater = LayoutInflater.from(context); 
		this.text = text;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return text.size();
	}
    
	@Override
	public Object getItem(int position) {
		return text.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not reused.
		ViewGroup viewGroup = (ViewGroup) mInflater.inflate(R.layout.dt01400_listview_item, null); 
		TextView textDate = (TextView) viewGroup.findViewById(R.id.dt01400_date);
		textDate.setTextSize(textSize-2);
	    TextView textTitle = (TextView) viewGroup.findViewById(R.id.dt01400_title);
	    textTitle.setTextSize(textSize);	    
	    String date = (String) text.get(position).get("date");
	    String title = (String) text.get(position).get("title");
	    // The raw date string is formatted for display through CommonUtility.
	    textDate.setText(CommonUtility.getFormatDateYMDHM(date));
	    textTitle.setText(title);
	    
	    String typeName = (String) text.get(position).get("type");
	    String brief = (String) text.get(position).get("brief");
	    
	    viewGroup.setOnClickListener(new myOnClickListener(typeName,brief));
     	viewGroup.setBackgroundResource(android.R.drawable.list_selector_background);
		return viewGroup;
	}

	public class myOnClickListener implements View.OnClickListener{
		private String typeName; 
		private String brief;
		
		public myOnClickListener(String typeName, String brief){
			this.typeName = typeName;
			this.brief = brief;
		}

		@Override
		public void onClick(View v) {
			// While the shared flag is true a click starts nothing; this class never sets it back
			// to false.
			if(clickFlg){
				clickFlg = true;
			}else{
				Object activityClass = getButtonClick(typeName);
				Intent intent = new Intent();
				intent.setClass(context, (java.lang.Class<?>) activityClass);
				intent.putExtra("params", brief);
				context.startActivity(intent);
				clickFlg = true;
			}
		}
	}
	
	/**
	 * Maps a type string to the activity class it names by a linear scan of 18 name/class pairs.
	 */
	public Object getButtonClick(String typeName) {
		Object typeDataTbl[][] = {{"DT00500",DT00500.class},{"DT00601",DT00601.class},
								  {"DT00600",DT00600.class},{"DT00610",DT00610.class},{"DT00611",DT00611.class},
								  {"DT00700",DT00700.class},{"DT00701",DT00701.class},{"DT00702",DT00702.class},
								  {"DT01700",DT01700.class},{"DT00800",DT00800.class},{"DT00900",DT00900.class},
								  {"DT01900",DT01900.class},{"DT01500",DT01500.class},{"DT02100",DT02100.class},
								  {"DT02200",DT02200.class},{"DT02300",DT02300.class},{"DT02400",DT02400.class},
								  {"DT01000",DT01000.class}};
		
		Object activityClass = new Object();		
		// The bound 18 equals the number of pairs in the table; if more than one entry matched,
		// the last would win.
		for (int i = 0; i < 18; i++) {
			if (typeDataTbl[i][0].equals(typeName)) {
				activityClass = typeDataTbl[i][1];
			}
		}
		return activityClass;
	}
}

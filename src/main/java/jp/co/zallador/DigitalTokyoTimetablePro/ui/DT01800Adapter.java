/*
 * A list adapter that shows one row per map, with the row's "areaName" text in the size set by
 * setTextSize. The first two rows also show the view dt01800_blue. A row click starts DT01801 with
 * a "params" string built from the row's areaId, areaName and gamenType. The shared clickFlg then
 * blocks further launches until setClickFlg(false) is called.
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
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT01801;

public class DT01800Adapter extends BaseAdapter {
	private LayoutInflater mInflater; 
	private List<Map<String,Object>> text;
	private Context context;
	private int textSize;
	private boolean clickFlg;
	
	public DT01800Adapter(Context context, List<Map<String,Object>> text) {
		this.text = text;
		this.context = context;
		mInflater = LayoutInflater.from(context); 
	}
	
	/**
	 * Set false to let the next row click start DT01801 again.
	 */
	public void setClickFlg(boolean clickFlg) {
		this.clickFlg = clickFlg;
	}
	
	public void setTextSize(int textSize){
		this.textSize = textSize;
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
		ViewGroup viewGroup = (ViewGroup) mInflater.inflate(R.layout.dt01800_listview_item, null);
		TextView textView = (TextView) viewGroup.findViewById(R.id.dt01800_textView);
		textView.setTextSize(textSize);		
		String text1 = (String) text.get(position).get("areaName");
		String text2 = (String) text.get(position).get("gamenType");
	    textView.setText(text1);
	    // Rows are inflated fresh each time, so other positions keep the layout's default
	    // visibility.
	    if(position == 0 || position == 1){
	    	TextView bd = (TextView) viewGroup.findViewById(R.id.dt01800_blue);
	    	bd.setVisibility(View.VISIBLE);
	    }
	    
	    String text3 = (String) text.get(position).get("areaId");	    
	    viewGroup.setOnClickListener(new myOnClickListener(text3,text1,text2));
     	viewGroup.setBackgroundResource(android.R.drawable.list_selector_background);
		return viewGroup;
	}
	
	public class myOnClickListener implements View.OnClickListener{
		private String areaName; 
		private String areaId;
		private String gamenType;
		
		public myOnClickListener(String areaId, String areaName, String gamenType){
			this.areaId = areaId;
			this.areaName = areaName;
			this.gamenType = gamenType;
		}

		@Override
		public void onClick(View v) {
			// While the flag is true a click does nothing.
			if(clickFlg){
				clickFlg = true;
			}else{
				Intent intent = new Intent();
				intent.setClass(context, DT01801.class);
				// The values are joined as they are, e.g. areaId 13, name A, type 1 gives
				// "gamenid=DT01801&areaid=13&areaname=A&gamen_type=1".
				intent.putExtra("params", "gamenid=DT01801&areaid="+areaId+"&areaname="+areaName+"&gamen_type="+gamenType);
				context.startActivity(intent);
				clickFlg = true;
			}
		}
	}
}

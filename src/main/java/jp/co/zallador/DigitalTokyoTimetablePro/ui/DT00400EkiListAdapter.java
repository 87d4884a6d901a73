/*
 * Feeds a station list to a ListView. Each row shows one map's kana reading and station name, and
 * adds the prefecture in brackets when another entry has the same name. Clicking a row opens
 * DT00700 for that station at the current time. A new row is inflated on every getView call.
 * clickFlg, shared by all rows, lets only the first click through until setClickFlg(false).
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
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00700;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * 駅リストを操作するのAdapter
 *
 */
public class DT00400EkiListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> text;
	private Context context;
	private int textSize;
	/**クリックイベントFlg**/
	private boolean clickFlg;
	public void setTextSize(int textSize) {
	    this.textSize = textSize;
	}
	public void setClickFlg(boolean clickFlg) {
		this.clickFlg = clickFlg;
	}

	public DT00400EkiListAdapter(Context context, List<Map<String, Object>> text){
		this.mInflater = LayoutInflater.from(context);
		this.text=text;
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
		return  position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {	
		final ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.dt00400_listview_item, null);
		TextView contentKana = (TextView) layout.findViewById(R.id.dt00400_kana);
		TextView contentText = (TextView) layout.findViewById(R.id.dt00400_ekiname);
		// The kana is drawn 5 smaller than the name, so a textSize of 20 gives 15.
		contentKana.setTextSize(textSize-5);
		contentText.setTextSize(textSize);
	
		contentKana.setText((String) text.get(position).get("kana"));
		int overlap = 0;
		StringBuilder sb = new StringBuilder();
		sb.append(((String) text.get(position).get("eki")));
		String eki = ((String) text.get(position).get("eki"));
		for(Map<String, Object> map : text) {
			if(eki.equals(map.get("eki"))){
				overlap++;
				if (overlap > 1) {
					sb.append(context.getString(R.string.dt00400_brackets_left)).append(((String)text.get(position).get("toDoufukenmei"))).append(context.getString(R.string.dt00400_brackets_right));
					break;
				}
			}
		}
		contentText.setText(sb);
		
		String ekiId = (String) text.get(position).get("ekiId");
		layout.setOnClickListener(new myOnClickListener(ekiId));
		layout.setBackgroundResource(android.R.drawable.list_selector_background);
	    return layout;
	}
	
	public class myOnClickListener implements View.OnClickListener {
		private String ekiId;
		public myOnClickListener(String ekiId) {
			this.ekiId = ekiId;
		}
		@Override
		public void onClick(View v) {
			//クリックFALSEのときのみ実行する、実行後クリックTRUEにする
			if(!clickFlg){
			  String ekiIdCole = this.ekiId;
			  String currentTime = CommonUtility.getCurrentFormatDateYMDHM();
			  Intent intent = new Intent();
			  intent.setClass(context ,  DT00700.class);  
			  // The extra has the form gamenid=DT00700&ekiid=<id>&time=<current time>, the same
			  // query-string shape the web view client passes as params.
			  intent.putExtra("params", "gamenid"+"="+"DT00700"+"&"+"ekiid"+"="+ekiIdCole
						+"&"+"time"+"="+currentTime);
				context.startActivity(intent);				
			}
			// It is set even when the click was blocked, so the block holds until the owner resets
			// it.
			clickFlg = true;
		}
	}
}

/*
 * Lists trains as groups in an ExpandableListView, each keyed by its header's resshya value into
 * listDataChild. Child rows come in two kinds, chosen by resshyaType. Type "0" is a train-info row
 * that opens DT00800 for its resshyaId. Type "1" is a line row that opens DT00900 for its line,
 * carrying the train id of the nearest train-info row above it. Each row's listener captures its
 * ids and target page when the row is built. clickFlg, shared by all rows, lets one click through
 * until setClickFlg(false).
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00800;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00900;

public class DT00400TrainExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String, Object>> listDataHeader;
	private HashMap<String, List<Map<String, Object>>> listDataChild;
	private int textSize;
	private boolean clickFlg;
	private String resshyaName;
	private String resshyaId;
	
	public void setTextSize(int textSize) {
	    this.textSize = textSize;
	}
	public void setClickFlg(boolean clickFlg) {
		this.clickFlg = clickFlg;
	}
	public DT00400TrainExpandableListAdapter(Context context,List<Map<String, Object>> listDataHeader,HashMap<String, List<Map<String, Object>>> listDataChild) {
		this.mInflater = LayoutInflater.from(context);
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.context = context;
		
	}
	
	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each header's resshya value must be a key in listDataChild.
		return this.listDataChild.get(this.listDataHeader.get(groupPosition).get("resshya")).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.listDataChild.get(this.listDataHeader.get(groupPosition).get("resshya")).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.dt00400_elist_group, null);

		TextView rosenName = (TextView) view.findViewById(R.id.dt00400_road_header);
		rosenName.setTextSize(textSize);   
		rosenName.setText((String) listDataHeader.get(groupPosition).get("resshya"));
		resshyaId = "";
		resshyaName = (String) listDataHeader.get(groupPosition).get("resshya");
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
		final ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.dt00400_elist_item, null);
		TextView senkuName = (TextView) view.findViewById(R.id.dt00400_road_child);
		senkuName.setTextSize(textSize);  
		TextView jikokuBtn = (TextView) view.findViewById(R.id.dt00400_road_jikokuhyo);
		jikokuBtn.setTextSize(textSize);  
		String resshyaType = (String) ((Map<String, String>) getChild(groupPosition, childPosition)).get("resshyaType");
		String page;
		// Only "0" and "1" are handled; a row of any other type keeps the layout's default text
		// and gets no click listener.
		if(resshyaType.equals("0")){
			senkuName.setText(R.string.dt00400_resshyaJyoho);
			jikokuBtn.setVisibility(View.GONE);
			// The timetable button is hidden, and the label gets 10 pixels of left padding with
			// top, right and bottom padding set to 0.
			senkuName.setPadding(10, 0, 0, 0);
			// No senku id is passed, because the DT00800 params carry only trainid.
			String senkuId = null;
			resshyaId = (String) ((Map<String, String>) getChild(groupPosition, childPosition)).get("resshyaId");
			String resshya = (String) listDataHeader.get(groupPosition).get("resshya");
			resshyaName = (String) listDataHeader.get(groupPosition).get("resshya");
			page = "DT00800";
			view.setOnClickListener(new myOnClickListener(senkuId, page, resshyaId, resshya));
		} else if(resshyaType.equals("1")) {
			senkuName.setText((String) ((Map<String, String>) getChild(groupPosition, childPosition)).get("resshyaSenku"));
			String senkuId = (String) ((Map<String, String>) getChild(groupPosition, childPosition)).get("resshyaSenkuId");
			// A line row carries no train id; it takes the id of the nearest train row above it in
			// the same group, or none.
			String resshyaId = "";
			// The loop runs through every earlier child, so the last train-info row before this
			// one wins. For children of types 0, 1, 0, 1, child 1 takes the id of child 0 and
			// child 3 takes the id of child 2.
			for (int i = 0; i < childPosition; i++) {
				if ("0".equals(((Map<String, String>) getChild(groupPosition, i)).get("resshyaType"))) {
					resshyaId = (String) ((Map<String, String>) getChild(groupPosition, i)).get("resshyaId");
				}
			}
			page = "DT00900";
			view.setOnClickListener(new myOnClickListener(senkuId, page, resshyaId, (String) listDataHeader.get(groupPosition).get("resshya")));
		}
		view.setBackgroundResource(android.R.drawable.list_selector_background);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	public class myOnClickListener implements View.OnClickListener {
		private String resshyaSenkuId;
		private String resshyaId; 
		private String page;
		private String resshyaName;
		public myOnClickListener(String resshyaSenkuId,String page,String resshyaId,String resshyaName) {
			this.resshyaSenkuId = resshyaSenkuId;
			this.page = page;
			this.resshyaId = resshyaId;
			this.resshyaName = resshyaName;
		}
		@Override
		public void onClick(View v) {
			//クリックFALSEのときのみ実行する、実行後クリックTRUEにする
			if(!clickFlg){
			  StringBuilder sb= new StringBuilder();
			  sb.append("gamenid"+"="+page);
			  sb.append("&");
			  // For DT00800 the extra is gamenid=DT00800&trainid=<id>.
			  if( page.equals("DT00800")){
				  sb.append("trainid"+"="+resshyaId);
			  }else{
				  // For DT00900 the extra is
				  // gamenid=DT00900&senkuid=<id>&date=0&trainid=<id>&trainname=<name>; trainid is
				  // empty when no train-info row comes before the line row.
				  sb.append("senkuid"+"="+resshyaSenkuId);
				  sb.append("&");
				  sb.append("date"+"="+"0");
				  sb.append("&");
				  sb.append("trainid"+"="+resshyaId);
				  sb.append("&");
				  sb.append("trainname"+"="+ resshyaName);
			  }
			  Intent intent = new Intent();
			  if( page.equals("DT00800")){
				  intent.setClass(context ,  DT00800.class);
			  }else{
				  intent.setClass(context ,  DT00900.class);
			  }
			  intent.putExtra("params", sb.toString());
				context.startActivity(intent);				
			}
			// clickFlg is set even when the click was blocked, so further clicks stay blocked
			// until the owner resets it.
			clickFlg = true;
		}
	}
}

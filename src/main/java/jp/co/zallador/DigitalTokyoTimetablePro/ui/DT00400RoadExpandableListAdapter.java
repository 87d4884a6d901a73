/*
 * Shows lines and their sections in an ExpandableListView. Each header map's road value is both
 * the group label and the key into listDataChild for that group's child maps. A child row shows
 * the senku name and a timetable button, and clicking it opens DT00900 with that senkuId. clickFlg
 * lets one click through across all rows until setClickFlg(false) is called. Views are inflated
 * fresh every time, and ids are plain positions.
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
import jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00900;

public class DT00400RoadExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String, Object>> listDataHeader;
	private HashMap<String, List<Map<String, Object>>> listDataChild;
	private int textSize;
	private boolean clickFlg;
	public void setTextSize(int textSize) {
	    this.textSize = textSize;
	}
	public void setClickFlg(boolean clickFlg) {
		this.clickFlg = clickFlg;
	}
	public DT00400RoadExpandableListAdapter(Context context,List<Map<String, Object>> listDataHeader,HashMap<String, List<Map<String, Object>>> listDataChild) {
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
		// Every header's road value must be a key in listDataChild; the group's child count is
		// that list's size.
		return this.listDataChild.get(this.listDataHeader.get(groupPosition).get("road")).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.listDataChild.get(this.listDataHeader.get(groupPosition).get("road")).get(childPosition);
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
		// Ids are positions, which shift when the data changes, so they are not stable.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.dt00400_elist_group, null);

		TextView rosenName = (TextView) view.findViewById(R.id.dt00400_road_header);
		rosenName.setTextSize(textSize);   
		rosenName.setText((String) listDataHeader.get(groupPosition).get("road"));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,ViewGroup parent) {
		final ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.dt00400_elist_item, null);
		TextView senkuName = (TextView) view.findViewById(R.id.dt00400_road_child);
		senkuName.setTextSize(textSize);  
		TextView jikokuBtn = (TextView) view.findViewById(R.id.dt00400_road_jikokuhyo);
		jikokuBtn.setTextSize(textSize);  
		// Child values are cast to String, so senku and senkuId must hold Strings.
		senkuName.setText((String) ((Map<String, String>) getChild(groupPosition, childPosition)).get("senku"));
		String senkuId = (String) ((Map<String, String>) getChild(groupPosition, childPosition)).get("senkuId");
		view.setOnClickListener(new myOnClickListener(senkuId));
		view.setBackgroundResource(android.R.drawable.list_selector_background);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returns false; child clicks go through the OnClickListener set on each row in
		// getChildView instead.
		return false;
	}
	public class myOnClickListener implements View.OnClickListener {
		private String senkuId;
		public myOnClickListener(String senkuId) {
			this.senkuId = senkuId;
		}
		@Override
		public void onClick(View v) {
			//クリックFALSEのときのみ実行する、実行後クリックTRUEにする
			if(!clickFlg){
			  String senkuIdCole = this.senkuId;
			  Intent intent = new Intent();
			  intent.setClass(context ,  DT00900.class);  
			  // For a senkuId of 12 the extra is gamenid=DT00900&senkuid=12.
			  intent.putExtra("params", "gamenid"+"="+"DT00900"+"&"+"senkuid"+"="+senkuIdCole);
				context.startActivity(intent);				
			}
			clickFlg = true;
		}
	}
}

/*
 * Backs an expandable list in which each group is a train map, and its "resshya" value both names
 * the group and keys its child list in listChildData. Each child row shows its "resshyaSenku" text
 * followed by a red day-type label decoded from "bhFlag". Tapping a row opens the DT00900 screen
 * with the row's line-section and train ids. clickFlg is shared by every row listener: the first
 * tap sets it, and later taps start nothing until setClickFlg(false) clears it. setTextSize should
 * be called before rows are drawn, because the size starts at 0.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

/**
 * DT03100用ExpandableListアダプター
 */
public class DT03100TrainExpandableListAdapter extends BaseExpandableListAdapter{

    private List<Map<String,Object>> listDataHeader ;  // ヘッダー
    private HashMap<String, List<Map<String,Object>>> listDataChild;  // 子項目
    private LayoutInflater mInflater;
    private int textSize;
    private Context context;
    /**
     * Set to true by the first row tap, so repeated taps open only one DT00900 screen; only
     * setClickFlg resets it.
     */
    private boolean clickFlg;

    public DT03100TrainExpandableListAdapter(Context context, List<Map<String,Object>> listDataHeader,
                                             HashMap<String, List<Map<String,Object>>> listChildData){
        mInflater= LayoutInflater.from(context);
        this.listDataHeader = listDataHeader;
        this.listDataChild = listChildData;
        this.context = context;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    //クリックフラグを設定
    public void setClickFlg(boolean flg) {
        this.clickFlg = flg;
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each header's "resshya" value must be a key in listDataChild; groups that share a value
        // share one child list.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition).get("resshya")).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition).get("resshya"))
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions and repeat across groups, and hasStableIds returns false to
        // match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     *
     *　ヘッダー
     */

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Inflates a new view on every call rather than reusing convertView.
        ViewGroup tv = (ViewGroup) mInflater.inflate(R.layout.dt03100_elist_group, null);
        TextView roadVw = (TextView) tv.findViewById(R.id.dt03100_road_header);
        roadVw.setTextSize(textSize);
        String text = (String) listDataHeader.get(groupPosition).get("resshya");
        roadVw.setText(text);
        return tv;
    }

    /**
     * 子項目（線区と運行日）
     */
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewGroup vFinal = (ViewGroup) mInflater.inflate(R.layout.dt03100_elist_item, null);
        TextView tv = (TextView) vFinal.findViewById(R.id.dt03100_road_child);
        tv.setTextSize(textSize);
        TextView kyu = (TextView) vFinal.findViewById(R.id.dt03100_road_jikokuhyo);
        kyu.setTextSize(textSize);
        String text = (String) ((Map<String, Object>)getChild(groupPosition, childPosition)).get("resshyaSenku");
        String bhFlag = (String) ((Map<String, Object>)getChild(groupPosition, childPosition)).get("bhFlag");
        // bhFlag must not be null, because switching on a null String throws. Codes 1 to 6 map to
        // day-type names and any other value shows 全日, so "5" gives 平日・土曜日.
        switch (bhFlag) {
            case "1":
                bhFlag = "平日";
                break;
            case "2":
                bhFlag = "休日";
                break;
            case "3":
                bhFlag= "土曜日";
                break;
            case "4":
                bhFlag = "土曜日・休日";
                break;
            case "5":
                bhFlag = "平日・土曜日";
                break;
            case "6":
                bhFlag = "平日・休日";
                break;
            default:
                bhFlag = "全日";
                break;
        }
        SpannableStringBuilder sb = new SpannableStringBuilder(text + "　" + bhFlag);
        ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
        // The red span covers everything after text: the full-width space and the day label. For a
        // 2-character text with 平日, the builder is 5 long and the span runs from 2 to 5.
        sb.setSpan(redSpan, text.length(), sb.length(), 0);
        tv.setText(sb.subSequence(0, sb.length()));
        final String resshyaSenkuId = (String) ((Map<String, Object>)getChild(groupPosition, childPosition)).get("resshyaSenkuId");
        final String resshyaId = (String) ((Map<String, Object>)getChild(groupPosition, childPosition)).get("resshyaId");
        String gamenid = "DT00900";
        myOnClickListener myClick = new myOnClickListener(resshyaSenkuId, gamenid, resshyaId);
        // The tap is handled by this listener on the row view itself, while isChildSelectable
        // returns false.
        vFinal.setOnClickListener(myClick);
        vFinal.setBackgroundResource(android.R.drawable.list_selector_background);
        return vFinal;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * クリック処理
     */
    public class myOnClickListener implements View.OnClickListener {

        private String resshyaSenkuId;
        private String page;
        private String resshyaId;

        public myOnClickListener(String senkuId, String page, String resshyaId) {
            this.resshyaSenkuId = senkuId;
            this.page = page;
            this.resshyaId = resshyaId;
        }

        @Override
        public void onClick(View v) {
            // Only the first tap since the flag was last cleared starts DT00900.
            if (!clickFlg) {
                String pageParam = "=" + page;
                String senkuId = this.resshyaSenkuId;
                String trainId = this.resshyaId;
                Intent intent = new Intent();
                intent.setClass(context,DT00900.class);
                // Builds a query-style string; for ids S1 and T1 it gives
                // gamenid=DT00900&senkuid=S1&trainid=T1&date=0.
                intent.putExtra("params","gamenid" + pageParam + "&senkuid=" + senkuId + "&trainid=" + trainId + "&date=0");
                context.startActivity(intent);
            }
            // Set on every tap, whether or not a screen was started, so taps stay blocked until
            // setClickFlg(false) is called.
            clickFlg = true;
        }
    }
}

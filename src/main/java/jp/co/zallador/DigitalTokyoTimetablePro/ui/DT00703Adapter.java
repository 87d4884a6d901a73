/*
 * Adapter for a station list in which each row shows kana text and a station name, and tapping a
 * row opens the DT00700 screen for that station. getView builds a fresh row on each call. When the
 * same station name occurs more than once in the list, it appends the prefecture in brackets, and
 * it attaches a listener that holds the row's station ID. A shared click flag lets only the first
 * tap start the screen until setClickFlg(false) is called. Text sizes come from setTextSize, so it
 * should be called before rows are drawn.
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
 *  駅選択リスト　アダプター
 */
public class DT00703Adapter extends BaseAdapter {

	/**
	 * インフレータ
	 */
	private LayoutInflater mInflater;
	/**
	 * テキストサイズ
	 */
	private int textSize;
	/**
	 * コンテキスト
	 */
	private Context context;
	/**
	 * マップリスト
	 */
	private List<Map<String, Object>> text;
	/**
	 * クリックフラグ
	 */
	private boolean clickFlg;

	/**
	 * setClickFlg
	 * @param clickFlg : clickFlg
	 */
	public void setClickFlg(boolean clickFlg) {
		this.clickFlg = clickFlg;
	}

	/**
	 * コンストラクタ
	 * @param context : context
	 * @param txts    : txts
	 */
	public DT00703Adapter(Context context, List<Map<String, Object>> txts) {
		this.mInflater = LayoutInflater.from(context);
		this.text = txts;
		this.context = context;
	}

	public int getCount() {
		return text.size();
	}

	public Object getItem(int position) {

		return text.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

    /**
     * 表示内容の設定
     * @param position : position
     * @param convertView : convertView
     * @param parent : parent
     * @return ViewGroup
     */
    public View getView(int position, View convertView, ViewGroup parent) {
		int sameCnt = 0;
		// A new row is inflated on every call and convertView is not reused, so nothing from
		// earlier rows carries over.
		ViewGroup viewGroup = (ViewGroup) mInflater.inflate(
				R.layout.dt00703_listview_item, null);
		TextView txt01 =(TextView) viewGroup.findViewById(R.id.dt00703_kana);

		TextView txt02 = (TextView) viewGroup.findViewById(R.id.dt00703_ekiname);
		// The kana line is drawn 10 units smaller than the station name.
		txt01.setTextSize(textSize - 10);
		txt02.setTextSize(textSize);

		txt01.setText((String) text.get(position).get("kana"));
        StringBuilder ekiStr = new StringBuilder();
        ekiStr.append((String) text.get(position).get("eki"));
		String eki = (String) text.get(position).get("eki");
		// 同名の駅が複数ある場合は都道府県名を付加する
		for (Map<String, Object> map : text) {

			if (eki.equals(map.get("eki"))) {

				sameCnt++;
				if (sameCnt > 1) {
					ekiStr.append(context.getString(R.string.dt00703_brackets_left));
					ekiStr.append((String) text.get(position).get("toDoufukenmei"));
					ekiStr.append(context.getString(R.string.dt00703_brackets_right));
					break;
				}

			}
		}
		txt02.setText(ekiStr);

		String ekiId = (String)text.get(position).get("ekiId");
		// Each row gets its own listener carrying that row's station ID.
		viewGroup.setOnClickListener(new myOnClickListener(ekiId));
		viewGroup.setBackgroundResource(android.R.drawable.list_selector_background);
		return viewGroup;
	}

	/**
	 * setTextSize
	 * @param textSize : textSize
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * 項目をタップしたときのイベントを実装する
	 */
	public class myOnClickListener implements View.OnClickListener{

		/**
		 * 駅ID
		 */
		private String ekiId;
		/**
		 * コンストラクタ
		 * @param ekiId : ekiId
		 */
		public myOnClickListener(String ekiId) {
			this.ekiId = ekiId;
		}

		public void onClick(View v) {

			// After the first tap clickFlg stays true, so later taps on any row of this adapter
			// start nothing until setClickFlg(false) resets it.
			if(!DT00703Adapter.this.clickFlg){
				String ekiId = this.ekiId;
				// 表示時間取得
				String dispTime = CommonUtility.getCurrentFormatDateYMDHM();
			    Intent intent = new Intent();
			    intent.setClass(context, DT00700.class);
			    // The next screen gets one "params" string in key=value&key=value form, holding
			    // the screen ID, station ID and current time.
			    intent.putExtra("params", "gamenid=DT00700&ekiid=" + ekiId + "&" + "time=" + dispTime);
			    context.startActivity(intent);
			}
			DT00703Adapter.this.clickFlg = true;
		}

	}

}

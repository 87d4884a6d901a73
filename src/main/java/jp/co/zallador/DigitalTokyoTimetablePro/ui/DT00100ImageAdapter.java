/*
 * Supplies cells for the DT00100 screen from a list of maps, each holding "title", "type" and
 * "info" strings. getView fills a DT00100Button for each row and looks up the row's type in
 * getButtonClick's table to pick a background drawable. It also attaches a listener that, on
 * click, uses the same table to start the matching activity with info as the "params" extra. One
 * clickFlg, shared by all listeners, blocks every further click after the first until
 * setClickFlg(false) is called from outside. typeInfoResult is a shared scratch field that both
 * getView and onClick overwrite.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.activity.BaseActivity;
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

/**
 * DT00100の画面に表示イメージ
 * 
 */
public class DT00100ImageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The constructor and setText store the list reference itself, so changes to that list show up
	 * on the next getCount and getView.
	 */
	private List<Map<String, Object>> text;
	/**
	 * Starts false, so the first click goes through; once it is true, every listener ignores
	 * clicks.
	 */
	private boolean clickFlg;
	private Object[] typeInfoResult;
	
	/**
	 * clickFlgの設定
	 * 連続クリック防ぐために使う
	 * @param flg
	 */
	public void setClickFlg(boolean flg) {
		clickFlg = flg;
	}

	public DT00100ImageAdapter(Context context, List<Map<String, Object>> text) {
		mInflater = LayoutInflater.from(context);
		this.text = text;
		this.context = context;
	}

	/**
	 * @return the text
	 */
	public List<Map<String, Object>> getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(List<Map<String, Object>> text) {
		this.text = text;
	}

	public int getCount() {
		return text.size();
	}

	public Object getItem(int positon) {
		return text.get(positon);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh item layout is inflated on every call, and convertView is not reused.
		View vw = mInflater.inflate(R.layout.dt00100_imageview_item, null);
		DT00100Button text = (DT00100Button)vw.findViewById(R.id.button_text);
		String ms = (String) this.text.get(position).get("title");
		String CS = "…" ;
		//文字を見やすくするために
		//はみ出る文字を省略
		if(ms.length()>24){
			ms = (String)ms.subSequence(0, 23)+CS;
		}
		text.setText(ms);
		text.setTypeName((String)this.text.get(position).get("type"));
		text.setInfo((String) this.text.get(position).get("info"));
		// The row's type is expected to be a key in the getButtonClick table; otherwise both slots
		// of the result stay null.
		typeInfoResult = getButtonClick(text
				.getTypeName());
		text.setBackgroundResource((Integer) typeInfoResult[1]);
		// Padding is set after the background because setting a background drawable can replace
		// the view's padding.
		text.setPadding(18, 16, 18, 16);
		String typeName = text.getTypeName();
		String info = text.getInfo();
		// The listener captures type and info at bind time instead of reading them back from the
		// button on click.
		text.setOnClickListener(new myOnClickListener(typeName, info));
		return vw;
	}
	
	/**
	 * ボタンが押さえる時間イベント
	 * 
	 */
	public class myOnClickListener implements View.OnClickListener {

		private String typeName;
		private String info;

		/**
		 * typeNameとinfoの値を保存
		 * @param typeName
		 * @param info
		 */
		public myOnClickListener(String typeName, String info) {
			this.typeName = typeName;
			this.info = info;
		}

		public void onClick(View v) {
			// Only a click made while the flag is false starts an activity. The flag is then set
			// true whether or not anything started.
			if (!clickFlg) {
				typeInfoResult = getButtonClick(typeName);
				Object nextActivityName = typeInfoResult[0];
				// These two screens get their BaseActivity static flag cleared to false before
				// they are launched.
				if (typeName.equals("DT00900")) {
					BaseActivity.dt00900flg = false;
				}
				if (typeName.equals("DT01900")) {
					BaseActivity.dt01900flg = false;
				}
				Intent intent = new Intent();
				// Element 0 of the lookup is the activity class; for a type missing from the table
				// it is null.
				intent.setClass(context, (Class<?>) nextActivityName);
				intent.putExtra("params", info);
				context.startActivity(intent);
			}
			clickFlg = true;
		}

	}

	/**
	 * 押すボタンによって次の画面とボタンの背景を設定
	 * 
	 */
	public Object[] getButtonClick(String typeName) {

		// Each row holds a key, an activity class and a background drawable resource. The 18 keys
		// are distinct, so at most one row matches.
		Object[][] result = {
				{ "DT00500", DT00500.class,
						R.drawable.bookmark_button_text_style_green},
				{ "DT00601", DT00601.class,
						R.drawable.bookmark_button_text_style_green},
				{ "DT00600", DT00600.class,
						R.drawable.bookmark_button_text_style_green},
				{ "DT00610", DT00610.class,
						R.drawable.bookmark_button_text_style_green},
				{ "DT00611", DT00611.class,
						R.drawable.bookmark_button_text_style_green},
				{ "DT00700", DT00700.class,
						R.drawable.bookmark_button_text_style_orange},
				{ "DT00701", DT00701.class,
						R.drawable.bookmark_button_text_style_orange},
				{ "DT00702", DT00702.class,
						R.drawable.bookmark_button_text_style_orange},
				{ "DT01700", DT01700.class,
						R.drawable.bookmark_button_text_style_orange},
				{ "DT00800", DT00800.class,
						R.drawable.bookmark_button_text_style_blue},
				{ "DT00900", DT00900.class,
						R.drawable.bookmark_button_text_style_blue},
				{ "DT01900", DT01900.class,
						R.drawable.bookmark_button_text_style_blue},
				
				{ "DT01500", DT01500.class,
						R.drawable.bookmark_button_text_style_pink},
				{ "DT02100", DT02100.class,
						R.drawable.bookmark_button_text_style_yellow},
				{ "DT02200", DT02200.class,
						R.drawable.bookmark_button_text_style_bfbfbf},
				{ "DT02300", DT02300.class,
						R.drawable.bookmark_button_text_style_80c241},
				{ "DT02400", DT02400.class,
						R.drawable.bookmark_button_text_style_ffddff},
				{ "DT01000", DT01000.class,
				R.drawable.bookmark_button_text_style_gray},
				};
		Object[] btnBackgroundColorAndNextAndityMake = new Object[2];
		// The loop scans every row without stopping, so if a key were repeated the last match
		// would win.
		for (int i = 0; i < result.length; i++) {
			if (result[i][0].equals(typeName)) {
				btnBackgroundColorAndNextAndityMake[0] = result[i][1];
				btnBackgroundColorAndNextAndityMake[1] = result[i][2];
			}
		}
		// Slot 0 holds the activity class and slot 1 the drawable ID; both are null when nothing
		// matched.
		return btnBackgroundColorAndNextAndityMake;
	}
}

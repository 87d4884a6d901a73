/*
 * Shows the route index's list of areas. onCreate first wires the two header buttons, then fetches
 * the area rows as CSV through CommonUtility.loadCsv with target=JSE01800. It parses them into a
 * JSE01800DTO and hands one map per area to DT01800Adapter. Last, it appends a usage-history row.
 * The bookmark panel and the history button both open DT01801 with the same parameter string,
 * which differs only in its gamen_type value.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01800DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01800Adapter;

/**
 * 路線名INDEX画面
 */
public class DT01800 extends BaseActivity {
	/**
	 * Created only when the area request succeeds with at least one row; it stays null otherwise,
	 * which onResume checks for.
	 */
	private DT01800Adapter adapter;
	private ListView       listView;

	/** クリックフラグ */
	private Boolean        clickFlag = false;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState, R.layout.dt01800);
		// 画面のヘッダ部分を動的に書き換える
		this.setHeaderTitle(R.string.title_dt01800);
		setBtnBookmarkVisibility(android.view.View.GONE);
		init();
		// Null means the server reported an error and a message was already shown; an empty list
		// means zero areas. In either case no adapter is attached.
		List<Map<String, Object>> ls = getAreaData();
		if (null != ls && ls.size() != 0) {
			adapter = new DT01800Adapter(this, ls);
			adapter.setTextSize(getTextSize());
			listView.setAdapter(adapter);
		}

		// 利用履歴の保存
		saveRiyoHistory();
	}

	/**
	 * 利用履歴の保存
	 */
	private void saveRiyoHistory() {
		StringBuilder tmp = new StringBuilder();
		tmp.append("gamenid");
		tmp.append("=DT01800");
		tmp.append("&");
		tmp.append("os_type");
		tmp.append("=");
		tmp.append("2");
		Log.v("DT01800RIYO", tmp.toString());

		// Appends one row to the usage-history file: the query-style string, here
		// gamenid=DT01800&os_type=2, followed by the current formatted date.
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[]{ tmp.toString() , CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Re-reads the size on each return to this screen so a change made in the settings
			// screen takes effect, and clears the adapter's click flag.
			adapter.setTextSize(getTextSize());
			adapter.setClickFlg(false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sizeを取得
	 * 
	 * @return 文字サイズ
	 */
	private int getTextSize() {
	    // Returns 24 when the stored size setting ends with the large label text, and 21 for any
	    // other value.
	    return CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,
				getString(R.string.title_dt00300_size)).endsWith(getString(R.string.title_dt00300_large)) ? 24
						: 21;
	}

	/**
	 * 初期化
	 */
	private void init() {
		listView = (ListView) findViewById(R.id.dt01800_listView);
		// A non-selectable empty footer, added before the adapter is set.
		listView.addFooterView(new View(this), null, false);
		LinearLayout llBoookmark = (LinearLayout) findViewById(R.id.dt01800_llBookmark);
		llBoookmark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!clickFlag) {
					clickFlag = true;

					Intent myIntent = new Intent();
					myIntent.setClass(DT01800.this, DT01801.class);
					// DT01801 chooses its mode from the fourth &-separated pair, so this pair
					// order must stay as built.
					myIntent.putExtra("params", "gamenid" + "=" + "DT01801" + "&" + "areaid"
							+ "=" + "&" + "areaname" + "=" + "&"
							+ "gamen_type" + "=" + "FAVORITE");
					startActivity(myIntent);
					clickFlag = false;
				}
			}
		});

		Button button = (Button) findViewById(R.id.btn_history);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!clickFlag) {
					clickFlag = true;

					Intent myIntent = new Intent();
					myIntent.setClass(DT01800.this, DT01801.class);
					myIntent.putExtra("params", "gamenid" + "=" + "DT01801" + "&" + "areaid"
							+ "=" + "&" + "areaname" + "=" + "&"
							+ "gamen_type" + "=" + "HISTORY");
					startActivity(myIntent);
					clickFlag = false;
				}
			}
		});
	}

	/**
	 * 地域データを取得する
	 * 
	 * @return 地域データ
	 */
	private List<Map<String, Object>> getAreaData() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("target", "JSE01800");

		// 送信電文をセットする。
		StringBuilder sbSizu = new StringBuilder();
		Set<String> key = param.keySet();
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String strKey = it.next();
			sbSizu.append(strKey).append("=").append(param.get(strKey)).append("&");
		}
		// Drops the trailing '&'; with the single target entry the request becomes
		// target=JSE01800.
		sbSizu.deleteCharAt(sbSizu.length() - 1);

		// リクエストを送信する
		String result = CommonUtility.loadCsv(sbSizu.toString());
		JSE01800DTO jse01800Dto = analyzeJSE01800Csv(result);

		if (!"0".equals(jse01800Dto.errorJoho.getErrCode())) {
			return null;
		}
		// 無データの判断
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		if (jse01800Dto.count != 0) {
			for (int i = 0; i < jse01800Dto.count; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("areaId", jse01800Dto.areaId[i]);
				item.put("areaName", jse01800Dto.areaName[i]);
				// Each server row is marked NORMAL, as opposed to the FAVORITE and HISTORY values
				// that the buttons in init send.
				item.put("gamenType", "NORMAL");
				ls.add(item);
			}
		}

		return ls;
	}

	/**
	 * JSE01800の結果CSVを解析する
	 * @param result 結果CSV
	 * @return 解析結果
	 */
	private JSE01800DTO analyzeJSE01800Csv(String result) {
		String[] strArr = result.split("\n");
		ErrorJoho errorJoho = new ErrorJoho(strArr[1]);
		JSE01800DTO dto = new JSE01800DTO();
		dto.errorJoho = errorJoho;

		if (!"0".equals(errorJoho.getErrCode())) {
			// エラーの場合
			CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
			return dto;
		}
		// データ件数
		dto.count = Integer.valueOf(strArr[2]);

		dto.areaId = new String[dto.count];
		dto.areaName = new String[dto.count];

		for (int index = 0; index < dto.count; index++) {
			// The -1 limit keeps trailing empty fields, so a row such as "12," still yields an
			// empty name at index 1.
			String[] str = strArr[index + 3].split(",", -1);
			dto.areaId[index] = str[0];
			dto.areaName[index] = str[1];
		}
		return dto;
	}

	@Override
	protected void onClickBack() {
		// 戻る
		finish();
	}

	@Override
	protected void onClickBookmark() {

	}

	@Override
	protected void onClickNotes() {

	}

	@Override
	protected void onClickGPS() {

	}

	@Override
	protected void onClickLanguage() {

	}

	@Override
	protected void onClickSetting() {
		// 「 設定」ボタンを押すと、設定画面（DT00300)に移動
		Intent myIntent = new Intent();
		myIntent.setClass(this, DT00300.class);
		startActivity(myIntent);
	}
}

/*
 * Lists route entries in one of three modes, chosen by the gamen_type in the params extra.
 * FAVORITE builds rows from the bookmark file, HISTORY builds them from the DT00900 browsing
 * history ranked by view count, and any other value fetches the area's routes from the server with
 * target=JSE01801. getBoomarkData runs before the mode is chosen and fills bmSenkus, which the
 * history and server paths use to flag each row with a trailing 1 or 0. All three paths hand
 * IndexArea rows to DT01801Adapter, and only the server mode writes a usage-history row.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01801DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.IndexArea;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01801Adapter;

/**
 * 路線名INDEX画面
 */
public class DT01801 extends BaseActivity {
	private DT01801Adapter adapter;

	/**
	 * Set from the areaid pair only when it is non-empty after removing full-width spaces; it is
	 * used both for the request and for the usage-history row.
	 */
	private String         areaId;
	private String         areaName;

	private ListView       listView;
	/**
	 * Bookmark rows whose third field is DT00900, at most one per senkuid, in file order.
	 */
	private List<String[]> bookmarkList;
	/**
	 * The senkuids of those bookmark rows; a row whose senkuid is in here is flagged as
	 * bookmarked.
	 */
	private List<String>   bmSenkus;

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState, R.layout.dt01801);
		// 画面のヘッダ部分を動的に書き換える
		this.setHeaderTitle(R.string.title_dt01800);
		setBtnBookmarkVisibility(android.view.View.GONE);
		init();
	}

	/**
	 * 利用履歴の保存
	 */
	private void saveRiyoHistory() {
		StringBuilder tmp = new StringBuilder();
		tmp.append("gamenid");
		tmp.append("=DT01801");
		tmp.append("&");
		tmp.append("areaid");
		tmp.append("=");
		tmp.append(areaId);
		tmp.append("&");
		tmp.append("os_type");
		tmp.append("=");
		tmp.append("2");
		Log.v("DT01801RIYO", tmp.toString());
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[]{ tmp.toString() , CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			adapter.setClickFlg(false);
			// Adapter state is reset on each return to this screen, and the text size is re-read
			// so a change made in the settings screen applies.
			adapter.closeWindow();
			adapter.setTextSize(getTextSize());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sizeを取得
	 * 
	 * @return 文字サイズ
	 */
	private int getTextSize() {
	    return CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,
				getString(R.string.title_dt00300_size)).endsWith(getString(R.string.title_dt00300_large)) ? 24
						: 21;
	}

	/**
	 * 初期化
	 */
	private void init() {
		TextView title = (TextView) findViewById(R.id.dt01801_title);
		listView = (ListView) findViewById(R.id.dt01801_listView);
		listView.addFooterView(new View(this), null, false);

		Intent intent = getIntent();
		String params = intent.getStringExtra("params");
		// Without the extra nothing is loaded and the list stays empty.
		if(params == null){
			return;
		}
		String[] args = params.split("&");

		getBoomarkData();
		// The mode is the value of the fourth &-separated pair; for
		// gamenid=DT01801&areaid=&areaname=&gamen_type=FAVORITE that value is FAVORITE.
		if (args[3].split("=")[1].equals("FAVORITE")) {
			title.setText("路線名INDEX ＞ ブックマーク");
			getFavorite();
		} else if (args[3].split("=")[1].equals("HISTORY")) {
			title.setText("路線名INDEX ＞ 履歴");
			getHistory();
		} else {
			for (int i = 0; i < args.length; i++) {
				String[] str = args[i].split("=");
				// Full-width spaces are stripped before the emptiness check, so a value made only
				// of them leaves the field unset.
				if (str[0].equals("areaid") && CommonUtility.isNotEmpty(str[1].replaceAll("　", ""))) {
					areaId = str[1].replaceAll("　", "");
				}
				if (str[0].equals("areaname") && CommonUtility.isNotEmpty(str[1].replaceAll("　", ""))) {
					areaName = str[1].replaceAll("　", "");
					title.setText("路線名INDEX ＞ " + areaName);
				}
			}
			List<IndexArea> indexAreaList = getData(areaId);
			// No adapter is attached when the returned list is empty.
			if (indexAreaList.size() != 0) {
				adapter = new DT01801Adapter(this, indexAreaList);
				adapter.setTextSize(getTextSize());
				listView.setAdapter(adapter);
			}

			// 利用履歴の保存
			saveRiyoHistory();
		}
	}

	/**
	 * ブックマークを取得する
	 */
	private void getFavorite() {
		if (bookmarkList.size() != 0) {
			List<IndexArea> data = new ArrayList<IndexArea>();
			for (String[] str : bookmarkList) {
				String tmpstr = "";
				// Takes the text after the first full-width ＞ in the second field, so "A＞B" gives
				// "B", and uses it for both the first and second fields.
				tmpstr = tmpstr + str[1].split("＞")[1] + ",";
				tmpstr = tmpstr + str[1].split("＞")[1] + ",";
				tmpstr = tmpstr + "" + ",";
				// The senkuid is the text between "senkuid=" and the next '&', so
				// "…senkuid=123&x=1" gives "123"; it fills the fourth field, the same field the
				// server rows are matched on.
				tmpstr = tmpstr + str[3].split("senkuid=")[1].split("&")[0] + ",";
				tmpstr = tmpstr + "" + ",";
				tmpstr = tmpstr + "" + ",";
				// Every row built here is flagged 1, since it comes from the bookmark list itself.
				tmpstr = tmpstr + "1";

				IndexArea indexArea = new IndexArea(tmpstr);

				data.add(indexArea);
			}

			if (data.size() != 0) {
				adapter = new DT01801Adapter(this, data);
				adapter.setTextSize(getTextSize());
				adapter.setFavoriteFlg(true);
				listView.setAdapter(adapter);
			}
		} else {
			// With no DT00900 bookmarks, a notice is shown and no adapter is set.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 表示文言、ボタン文言を設定
			builder.setMessage(getString(R.string.Message_M0077));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// ダイアログを表示
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * bookmarkDataを取得する
	 */
	private void getBoomarkData() {
		List<String[]> ls = CommonUtility.readFileLst(this, R.string.Comm_BOOKMARK_File);
		bookmarkList = new ArrayList<String[]>();
		bmSenkus = new ArrayList<String>();
		if (ls.size() != 0) {
			for (String[] str : ls) {
				// Only bookmarks of the DT00900 screen are kept, and a later row whose senkuid was
				// already seen is skipped, so the first row in the file wins.
				if (str[2].equals("DT00900")) {
					if (!bmSenkus.contains(str[3].split("senkuid=")[1].split("&")[0])) {
						bmSenkus.add(str[3].split("senkuid=")[1].split("&")[0]);
						bookmarkList.add(str);
					}
				}
			}
		}
	}

	/**
	 * 閲覧履歴を取得する
	 */
	private void getHistory() {
		List<String[]> itemList = new ArrayList<String[]>();
		List<String[]> newList = new ArrayList<String[]>();
		List<String[]> dt00900List = CommonUtility.readFileLst(this, R.string.Comm_DT00900_History_File);
		// Reversed so that later file rows come first; the pass below keeps the first row it sees
		// for each senkuid.
		Collections.reverse(dt00900List);
		for (String[] str : dt00900List) {
			String[] temp = new String[str.length + 1];
			for (int index = 0; index < str.length; index++) {
				temp[index] = str[index];
			}
			// Each row gets one extra trailing field, initialised to "0".
			temp[str.length] = "0";
			itemList.add(temp);
		}

		String[] tmp = new String[itemList.size()];
		List<String> senkus = new ArrayList<String>();
		// Builds newList with one row per senkuid in reversed file order. When a senkuid is
		// already in senkus, no row is added; instead the kept row's last field is rewritten from
		// its fifth field plus one.
		for (String[] item : itemList) {
			String senkuId = item[2].split("senkuid=")[1].split("&")[0];
			for (String[] newItem : newList) {
				String newSenkuId = newItem[2].split("senkuid=")[1].split("&")[0];
				if (senkus.contains(senkuId)) {
					if (senkuId.equals(newSenkuId)) {
						Integer count = Integer.parseInt(newItem[4]) + 1;
						newItem[newItem.length - 1] = count.toString();
					}
				} else {
					tmp = item;
				}
			}
			// tmp holds a row only when the inner loop ran for a new senkuid; replacing it with a
			// fresh empty array marks that row as consumed.
			if (tmp[0] != null) {
				newList.add(tmp);

				senkus.add(senkuId);
				tmp = new String[itemList.size()];
			}
			// The inner loop cannot run while newList is empty, so the very first row is added
			// here.
			if (newList.size() == 0) {
				newList.add(item);
				senkus.add(senkuId);
			}
		}

		// 閲覧回数の多い順に並べ替える
		Integer[][] seqs = new Integer[newList.size()][2];
		for (int i = 0; i < newList.size(); i++) {
			seqs[i][0] = i;
			seqs[i][1] = Integer.parseInt(newList.get(i)[4]);
		}
		Arrays.sort(seqs, new Comparator<Integer[]>() {
			public int compare(Integer[] o1, Integer[] o2) {
				return (int) (o2[1] - o1[1]);
			}
		});
		List<String[]> data = new ArrayList<String[]>();
		for (int i = 0; i < newList.size(); i++) {
			data.add(newList.get(seqs[i][0]));
		}

		if (data.size() != 0) {
			List<IndexArea> indexAreas = new ArrayList<IndexArea>();
			for (String[] str : data) {
				String tmpstr = "";
				tmpstr = tmpstr + str[0].split("＞")[1] + ",";
				tmpstr = tmpstr + str[0].split("＞")[1] + ",";
				tmpstr = tmpstr + "" + ",";
				tmpstr = tmpstr + str[2].split("senkuid=")[1].split("&")[0] + ",";
				tmpstr = tmpstr + "" + ",";
				tmpstr = tmpstr + "" + ",";
				// Unlike on the bookmark path, history rows are flagged 1 only when their senkuid
				// is in bmSenkus.
				if (bmSenkus.contains(str[2].split("senkuid=")[1].split("&")[0])) {
					tmpstr = tmpstr + "1";
				} else {
					tmpstr = tmpstr + "0";
				}

				IndexArea indexArea = new IndexArea(tmpstr);

				indexAreas.add(indexArea);
			}

			if (indexAreas.size() != 0) {
				adapter = new DT01801Adapter(this, indexAreas);
				adapter.setTextSize(getTextSize());
				listView.setAdapter(adapter);
			}
		} else {
			// An empty history shows a notice instead of the list.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// 表示文言、ボタン文言を設定
			builder.setMessage(getString(R.string.Message_M0076));
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// ダイアログを表示
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * 検索結果データを取得する
	 * 
	 * @return 検索結果データ
	 */
	private List<IndexArea> getData(String areaId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("target", "JSE01801");
		param.put("areaid", areaId);

		// 送信電文をセットする。
		StringBuilder sbSizu = new StringBuilder();
		Set<String> key = param.keySet();
		// HashMap iteration order is not fixed, so the request may read areaid=…&target=JSE01801
		// or the reverse; the trailing '&' is removed either way.
		for (Iterator<String> it = key.iterator(); it.hasNext();) {
			String strKey = it.next();
			sbSizu.append(strKey).append("=").append(param.get(strKey)).append("&");
		}
		sbSizu.deleteCharAt(sbSizu.length() - 1);

		// リクエストを送信する
		String result = CommonUtility.loadCsv(sbSizu.toString());
		JSE01801DTO jse01801Dto = analyzeJSE01801Csv(result);
		return jse01801Dto.indexArea;
	}

	/**
	 * JSE01801の結果CSVを解析する
	 * @param result 結果CSV
	 * @return 解析結果
	 */
	private JSE01801DTO analyzeJSE01801Csv(String result) {
		String[] strArr = result.split("\n");
		ErrorJoho errorJoho = new ErrorJoho(strArr[1]);
		JSE01801DTO dto = new JSE01801DTO();
		dto.errorJoho = errorJoho;
		if (!"0".equals(errorJoho.getErrCode())) {
			// エラーの場合
			CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
			// On an error code the message is shown and the DTO is returned without adding any
			// rows.
			return dto;
		}
		// データ件数
		dto.count = Integer.valueOf(strArr[2]);

		for (int i = 0; i < dto.count; i++) {
			IndexArea indexArea = null;
			// A row is flagged as bookmarked when its third or fourth comma field matches a
			// bookmarked senkuid; the flag is appended as an extra field before IndexArea parses
			// the row.
			if (bmSenkus.contains(strArr[i + 3].split(",")[2]) || bmSenkus.contains(strArr[i + 3].split(",")[3])) {
				indexArea = new IndexArea(strArr[i + 3] + "," + "1");
			} else {
				indexArea = new IndexArea(strArr[i + 3] + "," + "0");
			}
			dto.indexArea.add(indexArea);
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

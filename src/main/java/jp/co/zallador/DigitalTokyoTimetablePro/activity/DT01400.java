/*
 * Shows at most 15 of the newest history entries gathered from the per-screen history files. init
 * reads seventeen files into historyData and keeps rows with exactly four columns as
 * title/type/brief/date maps. It sorts these by date with MyComparator and walks the sorted list
 * from its end to fill the adapter. init runs from both onCreate and onResume, so the list is
 * rebuilt each time the screen comes back to the foreground. Each resume also appends one usage
 * record.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01400Adapter;

/**
 * @note   利用履歴一覧画面
 */

public class DT01400 extends BaseActivity {

	private ListView listview;// リスト
	private DT01400Adapter adapter;

	/**
	 * Holds the raw rows of all history files; init replaces it on every call, so rows do not pile
	 * up across resumes.
	 */
	private List<String[]> historyData;

	// アクティビティ作成時に実行される処理を実装
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt01400);
		setBtnBookmarkVisibility(View.GONE);
		 setHeaderTitle(R.string.title_dt01400);// タイトル
		 init();
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here makes entries written by other screens while this one was hidden appear.
		// Because onCreate also calls init, the list is built twice on first start.
		init();
		saveRiyoHistory();
	}

	/**
	 * 利用履歴保存
	 */
	private void saveRiyoHistory(){
		// Builds the record gamenid=DT01400&os_type=2 and appends it with the current time, once
		// per resume.
		StringBuffer data = new StringBuffer();
		data.append("gamenid").append("=").append("DT01400");
		data.append("&");
		data.append("os_type").append("=").append("2");
		Log.v("DT01400RIYO",data.toString());
		CommonUtility.writeFile(DT01400.this, R.string.Comm_Riyo_History_File,new String[]{data.toString(),CommonUtility.getCurrentFormatDate2()},
				Context.MODE_APPEND);
	}

	/**
	 * 初期化処理
	 */
	private void init(){
		historyData = new ArrayList<String[]>();
		listview = (ListView) findViewById(R.id.dt01400_listView);

		//バス時刻表
		List<String[]> DT00500Data = CommonUtility.readFileLst(this, R.string.Comm_DT00500_History_File);
		historyData.addAll(DT00500Data);

		//場所検索　一覧
		List<String[]> DT00600Data = CommonUtility.readFileLst(this, R.string.Comm_DT00600_History_File);
		historyData.addAll(DT00600Data);

		//場所検索　詳細
		List<String[]> DT00601Data = CommonUtility.readFileLst(this, R.string.Comm_DT00601_History_File);
		historyData.addAll(DT00601Data);

		//場所検索　詳細
		List<String[]> DT00611Data = CommonUtility.readFileLst(this, R.string.Comm_DT00611_History_File);
		historyData.addAll(DT00611Data);

		//経路検索　探索
		List<String[]> DT00700Data = CommonUtility.readFileLst(this, R.string.Comm_DT00700_History_File);
		historyData.addAll(DT00700Data);

		//経路検索　一覧
		List<String[]> DT00701Data = CommonUtility.readFileLst(this, R.string.Comm_DT00701_History_File);
		historyData.addAll(DT00701Data);

		//経路検索　詳細
		List<String[]> DT00702Data = CommonUtility.readFileLst(this, R.string.Comm_DT00702_History_File);
		historyData.addAll(DT00702Data);

		//お気に入り
		List<String[]> DT00800Data = CommonUtility.readFileLst(this, R.string.Comm_DT00800_History_File);
		historyData.addAll(DT00800Data);

		//駅時刻表
		List<String[]> DT00900Data = CommonUtility.readFileLst(this, R.string.Comm_DT00900_History_File);
		historyData.addAll(DT00900Data);

		//リアルタイムGo
		List<String[]> DT01700Data = CommonUtility.readFileLst(this, R.string.Comm_DT01700_History_File);
		historyData.addAll(DT01700Data);

		//さぽなび 総合病院
		List<String[]> DT01000Data = CommonUtility.readFileLst(this, R.string.Comm_DT01000_History_File);
		historyData.addAll(DT01000Data);

		//さぽなび イベント
		List<String[]> DT01500Data = CommonUtility.readFileLst(this, R.string.Comm_DT01500_History_File);
		historyData.addAll(DT01500Data);

		//外国語案内 空港行案内
		List<String[]> DT02100Data = CommonUtility.readFileLst(this, R.string.Comm_DT02100_History_File);
		historyData.addAll(DT02100Data);

		//外国語案内 概要
		List<String[]> DT02200Data = CommonUtility.readFileLst(this, R.string.Comm_DT02200_History_File);
		historyData.addAll(DT02200Data);

		//外国語案内 交通機関・料金
		List<String[]> DT02300Data = CommonUtility.readFileLst(this, R.string.Comm_DT02300_History_File);
		historyData.addAll(DT02300Data);

		//外国語案内 経路案内
		List<String[]> DT02400Data = CommonUtility.readFileLst(this, R.string.Comm_DT02400_History_File);
		historyData.addAll(DT02400Data);

		//TIMEPASS
		List<String[]> DT01900Data = CommonUtility.readFileLst(this, R.string.Comm_DT01900_History_File);
		historyData.addAll(DT01900Data);


		List<Map<String, Object>> allHisData = new ArrayList<Map<String, Object>>();
		for(String[] hisData: historyData){
			// Rows with any other column count are skipped. Only title and brief have "%0a" turned
			// into line breaks; type and date are kept as stored.
			if(hisData.length==4){
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("title",hisData[0].replaceAll("%0a", "\n"));
				item.put("type",hisData[1]);
				item.put("brief",hisData[2].replaceAll("%0a", "\n"));
				item.put("date",hisData[3]);
				allHisData.add(item);
			}
		}
		//時間で昇順に並び替える
		Collections.sort(allHisData, new MyComparator());

		List<Map<String, Object>> realHisData = new ArrayList<Map<String, Object>>();

		// 新しい順に最大15件
		int hisCount=0;
		// Walks from newest to oldest. For example, 20 sorted maps give indices 19 down to 5,
		// newest first; with fewer than 15, all of them are shown.
		for(int i=allHisData.size()-1;i>=0;i--){
			if(hisCount>=15){
				break;
			}
			realHisData.add(allHisData.get(i));
			hisCount++;
		}

		adapter = new DT01400Adapter(this, realHisData);
		// The size is set on the adapter before it is attached to the list.
		adapter.setTextSize(getTextSize());
		// layoutの設定
		listview.setAdapter(adapter);

	}

	// 文本大小表示切換
	private int getTextSize() {
        // Returns 24 when the stored size setting ends with the "large" label text, and 21 in
        // every other case.
        int res = 21;
        String textSize = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,
                getString(R.string.title_dt00300_size));
        if(textSize.endsWith(getString(R.string.title_dt00300_large))){
        	res = 24;
        }else{
        	res = 21;
        }
		return res;
	}

	/**
	 * 時間で昇順に並び替える
	 */
	public class MyComparator implements Comparator {
	        /**
	         * Orders maps by their "date" value, parsed with getDateByString2 on every call. It
	         * returns 1 when the first is later, -1 when the second is later and 0 when they are
	         * equal, which gives an oldest-first sort.
	         */
	        public int compare(Object obj1, Object obj2) {
	                if (obj1==null || obj2==null) {
	                       return -1; //エラーとして-1を返す
	                }

	                @SuppressWarnings("unchecked")
					Map<String, Object> dt1 = (Map<String, Object>) obj1;
	                @SuppressWarnings("unchecked")
					Map<String, Object> dt2 = (Map<String, Object>) obj2;

	                Calendar c1= Calendar.getInstance();
	                Calendar c2= Calendar.getInstance();

	                c1.setTime(CommonUtility.getDateByString2(dt1.get("date").toString()));
	                c2.setTime(CommonUtility.getDateByString2(dt2.get("date").toString()));

	                //①【c1のほうが後の場合】の判断
	                if (c1.after(c2)) {
	                       return 1;
	                } else if (c2.after(c1)) { //②【c2のほうが後の場合】の判断
	                       return -1;
	                } else
	                    return 0;
	        }
	}


	/** 禁止処理 */

	@Override
	protected void onClickBookmark() {
		// 禁止

	}

	@Override
	protected void onClickLanguage() {
		// 禁止

	}

	@Override
	protected void onClickNotes() {
		// 禁止

	}

	@Override
	protected void onClickGPS() {
		// 禁止

	}

	@Override
	protected void onClickBack() {
		// Closes the screen without starting another one.
		finish();
	}

	@Override
	protected void onClickSetting() {
		// Opens the settings screen while keeping this one open, so a return runs onResume and
		// rebuilds the list with the text size then stored.
		Intent intent= new Intent();
		intent.setClass(this,DT00300.class);
		startActivity(intent);
	}

}

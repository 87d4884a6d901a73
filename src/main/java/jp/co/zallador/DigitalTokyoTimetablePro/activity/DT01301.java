/*
 * Lets the user rename one saved bookmark. onCreate fills the screen from intent extras and keeps
 * date, info and flag_top in fields for later. The button runs editTextCheck and, only if it
 * passes, changeBookmark. changeBookmark reads every bookmark row through getBoomarkData, renames
 * the row whose date and key match, writes the list back and opens DT01300. Each creation of the
 * screen also appends one usage record to the history file.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

/**
 * @note   ブックマーク名編集画面
 */

public class DT01301 extends BaseActivity {

	private TextView dateV;
	private TextView typeV;
	private TextView briefV;
	private EditText nameV;

	private Button button;

	/**
	 * date and info together pick the bookmark row to rename, compared with columns 4 and 3;
	 * flag_top decides whether the top-screen setting is rewritten too.
	 */
	private String date;
	private String info;
	private String brief;
	private String typeName;
	private String flag_top;

	// アクティビティ作成時に実行される処理を実装
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt01301);
		setBtnBookmarkVisibility(View.GONE);
		 setHeaderTitle(R.string.title_dt01300);// タイトル

		dateV = (TextView) findViewById(R.id.dt01301_date);
		typeV = (TextView) findViewById(R.id.dt01301_type);
		briefV = (TextView) findViewById(R.id.dt01301_brief);
		nameV = (EditText) findViewById(R.id.dt01301_name);

		button = (Button) findViewById(R.id.dt01301_button);

		Intent intent = getIntent();
		String name = intent.getStringExtra("title");// 名前
		date = intent.getStringExtra("date");// 日付
		String datef = intent.getStringExtra("datef");// 日付(表示用)
		typeName = intent.getStringExtra("typeName");// タイプ(表示用)
		String type = intent.getStringExtra("type");// タイプ
		String color = intent.getStringExtra("color");
		info = intent.getStringExtra("info");// 編集用キー
		brief = intent.getStringExtra("brief");// 概要
		flag_top = intent.getStringExtra("flag_top");// TOP画面表示

		dateV.setText(datef);
		// The label shows the type extra, tinted with the color extra, which must be a string
		// Color.parseColor accepts, such as "#RRGGBB".
		typeV.setText(type);
		typeV.setTextColor(Color.parseColor(color));
		briefV.setText(brief);
		nameV.setText(name);

		// 設定ボタンクリック時のイベント
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// A name that fails editTextCheck only shows a dialog; nothing is saved and the
				// screen stays open.
				if(editTextCheck()){
					changeBookmark();
				}

			}
		});

		saveRiyoHistory();
	}


	/**
	 * 利用履歴保存
	 */
	private void saveRiyoHistory(){
		// Builds the record gamenid=DT01301&os_type=2 and writes it with the current time from
		// getCurrentFormatDate2; MODE_APPEND keeps earlier records in the file.
		StringBuffer data = new StringBuffer();
		data.append("gamenid").append("=").append("DT01301");
		data.append("&");
		data.append("os_type").append("=").append("2");
		Log.v("DT01301RIYO",data.toString());
		//書込処理
		CommonUtility.writeFile(DT01301.this, R.string.Comm_Riyo_History_File,new String[]{data.toString(),CommonUtility.getCurrentFormatDate2()},
				Context.MODE_APPEND);
	}

	/**
	 * 必須項目入力チェック
	 */
	private boolean editTextCheck(){
		// Only full-width spaces are removed, so an entry of two full-width spaces becomes empty
		// and is rejected, while ASCII spaces still count as content.
		String nameString = nameV.getText().toString().replaceAll("　", "");
		if(CommonUtility.isNotEmpty(nameString)){
			return true;
		}else{
		AlertDialog.Builder builder = new AlertDialog.Builder(DT01301.this);
		builder.setMessage(getString(R.string.Message_M0016));
		builder.setPositiveButton(
				getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		}
		return false;
	}

	/**
	 * タイトルを変更
	 */
	private void changeBookmark(){
		String name = nameV.getText().toString().replaceAll("　", "");

		//ブックマークファイルを読込
		List<String[]> data = this.getBoomarkData();
		for(int i = 0; i < data.size(); i++){
			String[] str = data.get(i);
			// A row must match on both date and key; the break means only the first such row is
			// renamed.
			if(date.equals(str[4]) && info.equals(str[3])){
				str[0] = name;
				data.set(i, str);
				//TOP画面表示設定されるデータであれば、配置設定をTOP画面起動時読込ファイルに保持
				if(flag_top.equals("true")){
					// The renamed row is stored comma-joined, e.g. {"Home","a","b","k","d"}
					// becomes "Home,a,b,k,d".
					CommonUtility.setStrProperty(
							DT01301.this ,
							R.string.Comm_Top_Setting_File,
							getString(R.string.Comm_Top_bookmark),
							TextUtils.join(",", str));
				}
				break;
			}
		}

		//データを書き込む
		CommonUtility.writeFile(DT01301.this, R.string.Comm_BOOKMARK_File, data, 0);

		// A fresh intent with no extras is used, and finish() is not called here, unlike
		// onClickBack.
		Intent intent= new Intent();
		intent.setClass(this, DT01300.class);
		startActivity(intent);
	}

	/**
	 * Copies the first five columns of each stored row into a new array, so every row needs at
	 * least five columns and any further columns are dropped. An empty file gives an empty list,
	 * and changeBookmark then renames nothing.
	 */
	private List<String[]> getBoomarkData() {
		List<String[]> bookmarkList = new ArrayList<String[]>();

		List<String[]> lst = CommonUtility.readFileLst(this, R.string.Comm_BOOKMARK_File);

		if (lst.size() != 0) {
			for (int i = 0; i < lst.size(); i++) {
				String[] data = new String[5];
				data[0] = lst.get(i)[0];
				data[1] = lst.get(i)[1];
				data[2] = lst.get(i)[2];
				data[3] = lst.get(i)[3];
				data[4] = lst.get(i)[4];

				bookmarkList.add(data);
			}
		}
		return bookmarkList;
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
		// Reuses the intent this screen received, so DT01300 gets the same extras back, then
		// closes this screen.
		Intent intent= getIntent();
		intent.setClass(this,DT01300.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onClickSetting() {
		Intent intent= new Intent();
		intent.setClass(this,DT00300.class);
		startActivity(intent);
	}
}

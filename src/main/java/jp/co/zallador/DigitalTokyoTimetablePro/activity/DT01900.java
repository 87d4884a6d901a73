/*
 * Displays timetable grids in TableFixHeaders views: one main grid, plus up to two more stacked in
 * addTableLayout and addTableLayout2 when the intent's parameter string names add_senkuid1 or
 * add_senkuid2. Each grid's data is fetched with CommonUtility.loadCsv, parsed by
 * analyzeJSE01900Csv into a JSE01900DTO and kept as that grid's tag. onStop copies those tags,
 * dt01900params and the scroll offsets into GlobalVariable1900, and onCreate, onResume and reInit
 * rebuild the grids from the copies. Delete buttons drop the later grids and refetch the remaining
 * one. dt01900params feeds the history, usage-log and bookmark entries.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT01900Params;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJyoho1900;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTable;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTableJyoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho1901;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.AutoFitTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01900AddTableAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01900TableAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01900TransMotoTableAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;

/**
 * Extends BaseActivity, which supplies the two-argument onCreate, setHeaderTitle, checkValid, the
 * onClick header callbacks overridden below and the inherited dt01900flg flag that the lifecycle
 * methods test and set.
 */
public class DT01900 extends BaseActivity {

	// 変数
	private float headerBarHeight;

	/**
	 * Read by reflection from the platform's internal status_bar_height dimension in init and
	 * reInit; it stays 0 when that lookup throws.
	 */
	private float statusBarHeight;

	/**
	 * Height of one grid title in pixels. The main grid's vertical start offset subtracts it once,
	 * and the added grids subtract it two or three times, once for each grid stacked down to and
	 * including them.
	 */
	private float titleHeight;

	/**
	 * Like headerBarHeight and statusBarHeight, it is only subtracted from the screen height when
	 * working out the area in which the selected row is centred.
	 */
	private float topHeight;

	// Util
	private Context context;

	/**
	 * Set in setAddTable1_2 and setAddTable2. setAddTable2_2 reuses it without setting it, so
	 * setAddTable2 must run first.
	 */
	private LayoutInflater mInflater;

	/**
	 * Display density, which dip2px multiplies by the screen height to get the numerator of the
	 * ratio passed to each grid's setWh.
	 */
	private float density;

	/**
	 * Cell width and height in pixels from dimension resources. Every adapter receives them
	 * through setW and setH, and the start-scroll formulas use them as the column and row step.
	 */
	private int width;

	private int height;

	// TableView
	private TableFixHeaders tableFixHeaders;
	/**
	 * Shows the section name from the main grid's DTO.
	 */
	private AutoFitTextView tableTitle;

	/**
	 * addTableFixHeaders is the single added grid, while addTableFixHeaders1 and
	 * addTableFixHeaders2 are the second and third grids when two are added.
	 */
	private TableFixHeaders addTableFixHeaders, addTableFixHeaders1, addTableFixHeaders2;

	@SuppressWarnings("unused")
	private TextView addTableTitle, addTableTitle1, addTableTitle2;

	// TableAdapter
	private DT01900TableAdapter adapter;

	/**
	 * addAdapter backs the single added grid and addAdapter2 the third grid. addAdapter1_2 backs
	 * the second grid after its third grid has been deleted.
	 */
	@SuppressWarnings("unused")
	private DT01900AddTableAdapter addAdapter, addAdapter2, addAdapter1_2;

	/**
	 * adapterTmAdd1 backs the main grid and addTmAdapter2 the second grid whenever grids follow
	 * them. Their getHeight values feed the vertical start offsets of the grids below them.
	 */
	private DT01900TransMotoTableAdapter  addTmAdapter2, adapterTmAdd1;

	// UI
	private TextView startContent, endContent, endTitle, addEndContent, addEndTitle;

	/**
	 * addTableLayout holds the second grid and addTableLayout2 the third. onStop finds each grid
	 * through the first child of its container.
	 */
	private LinearLayout addTableLayout, addTableLayout2;

	/**
	 * Delete button of the layout inflated most recently. It is reassigned on every inflate, so
	 * each builder attaches its listener before the next grid is inflated.
	 */
	private Button  delete;

	/**
	 * Parameter map shared with every adapter. init fills it from the intent string and reInit
	 * from dt01900params. setAddTable1_2 and setAddTable2_2 also write now_senkuid into it.
	 */
	Map<String, String> paramsAll;

	// Flag

	private boolean showProgressBar = false;

	/**
	 * Single shared progress popup. Each load creates it only when it is null, and each finish
	 * dismisses it and sets it to null; showProgressBar records that it is showing.
	 */
	private PopupProcessBar progressDialog = null;

	/**
	 * Set once analyzeJSE01900Csv has shown the zero-time-row message, so later parses stay silent
	 * until a delete button clears it.
	 */
	private boolean countAlertFlg;

	/**
	 * When true, setAddTable1_2, setAddTable2 and setAddTable2_2 reuse the cached jse1900dto_2 and
	 * jse1900dto_3 instead of fetching. It is restored from GlobalVariable.undoFlg and cleared
	 * when each reInit handler finishes.
	 */
	private boolean undoFlg;

	/**
	 * Current query and display state. It is the source of the history, usage-log and bookmark
	 * strings and is copied to GlobalVariable1900 on stop.
	 */
	private DT01900Params dt01900params;

	/**
	 * Parsed results for the main, second and third grids. They are also the tags of their
	 * TableFixHeaders, which is where onStop reads them back.
	 */
	private JSE01900DTO jse1900dto_1,jse1900dto_2, jse1900dto_3;

	// 再起動フラグ
	private boolean restartFlg;
	// スクロールフラグ
	private boolean scrollFlg;
	/**
	 * Saved scroll offset of the main grid. It is applied instead of the computed start position
	 * while scrollFlg is set.
	 */
	private int scrollX1;
	private int scrollY1;

	/**
	 * Saved scroll offset of the second grid.
	 */
	private int scrollX2;
	private int scrollY2;

	/**
	 * Saved scroll offset of the third grid.
	 */
	private int scrollX3;
	private int scrollY3;

	/**
	 * Either parses the intent through init or, when dt01900flg is set, copies the saved state
	 * from GlobalVariable1900 and GlobalVariable. In the second case context stays null, and
	 * onResume treats that as the signal to call reInit.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState, R.layout.dt01900);
		this.setHeaderTitle(R.string.title_dt01900);

		// With dt01900flg set, the activity restores the scroll positions and DTOs saved in onStop
		// instead of parsing the intent. The tables are then rebuilt by reInit from onResume.
		// Only a screen the system recreates (savedInstanceState) restores them; one opened by an
		// Intent clears the flag, as DT00100ImageAdapter does.
		if (savedInstanceState == null) {
			dt01900flg = false;
		}
		if (!dt01900flg) {

			init();
		} else {
			scrollX1 = GlobalVariable1900.scrollX1;
			scrollY1 = GlobalVariable1900.scrollY1;

			scrollX2 = GlobalVariable1900.scrollX2;
			scrollY2 = GlobalVariable1900.scrollY2;

			scrollX3 = GlobalVariable1900.scrollX3;
			scrollY3 = GlobalVariable1900.scrollY3;

			scrollFlg = GlobalVariable1900.scrollFlg;
			undoFlg = GlobalVariable.undoFlg;

			// These DTOs take the place of a fetch: reInit's handlers read jse1900dto_1 directly,
			// and the add-table builders read the other two while undoFlg is true.
			dt01900params = GlobalVariable1900.dt01900params;
			jse1900dto_1 = GlobalVariable1900.jse1900dto_1;
			jse1900dto_2 = GlobalVariable1900.jse1900dto_2;
			jse1900dto_3 = GlobalVariable1900.jse1900dto_3;

			Log.v("scroll", "X1:" + scrollX1 + " Y1:" + scrollY1 + " X2:" + scrollX2 + " Y2:" + scrollY2 + " X3:" + scrollX3 + " Y3:" + scrollY3);

		}

	}

	/**
	 * Saves state only when both dt01900flg and restartFlg are false. Setting dt01900flg here
	 * makes the next onResume set restartFlg, so the following onStop skips saving and the
	 * onResume after that calls reInit.
	 */
	@Override
	protected void onStop() {
		if (!dt01900flg&&!restartFlg) {
			dt01900flg = true;
			GlobalVariable1900.dt01900params = dt01900params;

			// ScrollView存储
			if (tableFixHeaders != null) {
				// The live offsets are stored so that a restore can hand them back through
				// setCurrentScrollX and setCurrentScrollY.
				GlobalVariable1900.scrollX1 = tableFixHeaders.getActualScrollX();
				GlobalVariable1900.scrollY1 = tableFixHeaders.getActualScrollY();

				// GlobalVariable1900.scrollFlg is set only here, so saved offsets are restored
				// only if the main grid existed when the activity stopped.
				GlobalVariable1900.scrollFlg = true;
				GlobalVariable1900.jse1900dto_1 = (JSE01900DTO) tableFixHeaders.getTag();
			}

			if (addTableLayout != null&&addTableLayout.getChildCount()!=0) {
				Log.v("DT01900", "addTableLayout");
				// Expects the inflated dt01900_add_table root to have, at index 1, a LinearLayout
				// whose first child is the grid. That grid is the one setAddTable1_2 or
				// setAddTable2 tagged with its DTO.
				TableFixHeaders tableFixHeaders = (TableFixHeaders) ((LinearLayout) ((ViewGroup) addTableLayout.getChildAt(0)).getChildAt(1)).getChildAt(0);
				GlobalVariable1900.scrollX2 = tableFixHeaders.getActualScrollX();
				GlobalVariable1900.scrollY2 = tableFixHeaders.getActualScrollY();
				GlobalVariable1900.jse1900dto_2 = (JSE01900DTO) tableFixHeaders.getTag();
				// Checked only when the first container has children, so a third grid is saved
				// only together with a second one.
				if(addTableLayout2.getChildCount()!=0){
					TableFixHeaders tableFixHeaders1 = (TableFixHeaders) ((LinearLayout) ((ViewGroup) addTableLayout2.getChildAt(0)).getChildAt(1)).getChildAt(0);
					GlobalVariable1900.scrollX3 = tableFixHeaders1.getActualScrollX();
					GlobalVariable1900.scrollY3 = tableFixHeaders1.getActualScrollY();
					GlobalVariable1900.jse1900dto_3 = (JSE01900DTO) tableFixHeaders1.getTag();
				}
			}
			// Marks that cached DTOs exist, so builders run from this saved state skip their
			// fetch.
			GlobalVariable.undoFlg = true;
			super.onStop();
			Log.v("DT01900", "onStop");
			Log.v("scroll", "X1:" + GlobalVariable1900.scrollX1 + " Y1:" + scrollY1 + " X2:" + GlobalVariable1900.scrollX2 + " Y2:" + scrollY2 + " X3:" + GlobalVariable1900.scrollX3 + " Y3:"
					+ scrollY3);

		} else {
			super.onStop();
		}

	}

	@Override
	protected void onResume() {
		
		super.onResume();
		Log.v("DT01900", "onResume");
		// 再起動化、再初期化処理
		if (restartFlg || context == null) {
			// Reached when restartFlg is set, or when context is null, which happens only if
			// onCreate restored state instead of calling init.
			reInit();
			restartFlg = false;
		}
		// スクロールされるフラグ
		if (dt01900flg) {
			// The flags are flipped after the reInit check, so this resume does not rebuild. The
			// next onStop skips saving and the following onResume rebuilds through reInit.
			restartFlg = true;
			dt01900flg = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The history label is the bookmark hint and the main section name, followed by each
		// non-empty added section name after a full-width '＞'. The record holds this label, the
		// screen id DT01900, getHistoryParams and the current formatted date, and is appended on
		// every pause with a final argument of 15 to writeFile.
		StringBuilder str = new StringBuilder(getString(R.string.dt01900_bookmarkHint)+dt01900params.getSenkuName());
		if(CommonUtility.isNotEmpty(dt01900params.getAddSenkuName1())){
			str.append("＞");
			str.append(dt01900params.getAddSenkuName1());
		}
		if(CommonUtility.isNotEmpty(dt01900params.getAddSenkuName2())){
			str.append("＞");
			str.append(dt01900params.getAddSenkuName2());
		}
		// 参数保存
		CommonUtility.writeFile(this, R.string.Comm_DT01900_History_File, new String[] { str.toString(), "DT01900", dt01900params.getHistoryParams(), CommonUtility.getCurrentFormatDate() },
				Context.MODE_APPEND, 15);
	}

	/**
	 * Appends a usage-log line made of getRiyoHistoryParams with os_type=2 added as one more pair,
	 * plus the date in the getCurrentFormatDate2 format. For example, params senkuid=A become
	 * senkuid=A&os_type=2. It runs after the main grid is built in every load path, whether or not
	 * an added grid loaded.
	 */
	private void saveRiyoHistory() {
		StringBuilder params = new StringBuilder(dt01900params.getRiyoHistoryParams());
		params.append("&");
		params.append("os_type");
		params.append("=");
		params.append("2");
		Log.v("DT01900RIYO", params.toString());
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[] { params.toString(), CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);
	}

	/**
	 * Collects the pixel sizes, binds the views, parses the params extra into paramsAll and
	 * dt01900params, validates, and starts one of three load paths. Without a params extra it
	 * returns right after creating dt01900params and the empty map, so no validation and no load
	 * take place.
	 */
	private void init() {

		context = this;

		density = getResources().getDisplayMetrics().density;

		width = context.getResources().getDimensionPixelSize(R.dimen.dt1900_cell_width);
		height = context.getResources().getDimensionPixelSize(R.dimen.dt1900_cell_height);

		headerBarHeight = context.getResources().getDimensionPixelSize(R.dimen.dt1900_headerbar_height);

		titleHeight = context.getResources().getDimensionPixelSize(R.dimen.dt1900_table_title_height);

		topHeight = context.getResources().getDimensionPixelSize(R.dimen.dt1900_top_height);

		Class<?> clazz;
		int x = 0;
		try {
			// Looks up status_bar_height in the platform's internal R.dimen class by reflection.
			// The field holds a resource id, which getDimensionPixelSize turns into pixels. Any
			// exception, such as a missing class or field, leaves the height at 0.
			clazz = Class.forName("com.android.internal.R$dimen");
			Object obj = clazz.newInstance();
			Field field = clazz.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());

			statusBarHeight = (float) getResources().getDimensionPixelSize(x);
		} catch (Exception e) {

			e.printStackTrace();
			statusBarHeight = 0;
		}

		tableFixHeaders = (TableFixHeaders) findViewById(R.id.dt01900_table);

		// 設定
		tableTitle = (AutoFitTextView) findViewById(R.id.dt01900_table_tile);
		addTableLayout = (LinearLayout) findViewById(R.id.dt01900_add_table_layout);
		addTableLayout2 = (LinearLayout) findViewById(R.id.dt01900_add_table_layout_2);

		startContent = (TextView) findViewById(R.id.dt01900_start_content);

		endContent = (TextView) findViewById(R.id.dt01900_end_content);
		endTitle = (TextView) findViewById(R.id.dt01900_end_title);

		addEndContent = (TextView) findViewById(R.id.dt01900_add_end_content);
		addEndTitle = (TextView) findViewById(R.id.dt01900_add_end_title);

		// Created before the early return below, so onPause has an object to read even when no
		// params extra was given.
		dt01900params = new DT01900Params();

		paramsAll = new HashMap<String, String>();
		// The extra is a query-style string such as senkuid=A&date=B; keys not tested below are
		// ignored.
		String params = (String) getIntent().getStringExtra("params");
		if (params == null) {
			return;
		}
		String[] paramArray = (String[]) params.split("&");
		for (int i = 0; i < paramArray.length; i++) {
			String[] paramValueAll = (String[]) paramArray[i].split("=");
			// A pair with nothing after '=' splits to one element and is skipped, because
			// String.split drops trailing empty strings, so date= contributes nothing. With more
			// than one '=', only the text between the first and second is kept.
			if (paramValueAll.length>1) {
				
				// A repeated key keeps its last value, because each match overwrites the map entry
				// and the setter.
				if (paramValueAll[0].equals("senkuid")) {
					paramsAll.put("senkuid", paramValueAll[1]);
					dt01900params.setSenkuid(paramsAll.get("senkuid").toString());
				}
				if (paramValueAll[0].equals("date")) {
					// date, trainid, ekiid, time and lang also skip the literal text null.
					// Together with senkuid and view, these are the only keys copied into
					// dt01900params here. The station and added-section keys stay only in
					// paramsAll until an add-table builder records them.
					if (!CommonUtility.isEmpty(paramValueAll[1]) && !"null".equals(paramValueAll[1])) {
						paramsAll.put("date", paramValueAll[1]);
						dt01900params.setDate(paramsAll.get("date").toString());
					}
				}
				if (paramValueAll[0].equals("view")) {
					paramsAll.put("view", paramValueAll[1]);
					dt01900params.setView(paramsAll.get("view").toString());
				}

				if (paramValueAll[0].equals("trainid")) {
					if (!CommonUtility.isEmpty(paramValueAll[1]) && !"null".equals(paramValueAll[1])) {
						paramsAll.put("trainid", paramValueAll[1]);
						dt01900params.setTrainid(paramsAll.get("trainid").toString());
					}
				}

				if (paramValueAll[0].equals("ekiid")) {
					if (!CommonUtility.isEmpty(paramValueAll[1]) && !"null".equals(paramValueAll[1])) {
						paramsAll.put("ekiid", paramValueAll[1]);
						dt01900params.setEkiid(paramsAll.get("ekiid").toString());
					}
				}
				if (paramValueAll[0].equals("time")) {
					if (!CommonUtility.isEmpty(paramValueAll[1]) && !"null".equals(paramValueAll[1])) {
						paramsAll.put("time", paramValueAll[1]);
						dt01900params.setTime(paramsAll.get("time").toString());
					}
				}
				if (paramValueAll[0].equals("lang")) {
					if (!CommonUtility.isEmpty(paramValueAll[1]) && !"null".equals(paramValueAll[1])) {
						paramsAll.put("lang", paramValueAll[1]);
						dt01900params.setLang(paramsAll.get("lang").toString());
					}
				}
				if (paramValueAll[0].equals("depekiid")) {
					paramsAll.put("depekiid", paramValueAll[1]);
				}

				if (paramValueAll[0].equals("arvekiid")) {
					paramsAll.put("arvekiid", paramValueAll[1]);
				}

				if (paramValueAll[0].equals("add_senkuid1")) {
					paramsAll.put("add_senkuid1", paramValueAll[1]);
				}

				if (paramValueAll[0].equals("add_depekiid1")) {
					paramsAll.put("add_depekiid1", paramValueAll[1]);
				}
				if (paramValueAll[0].equals("add_arvekiid1")) {

					paramsAll.put("add_arvekiid1", paramValueAll[1]);
				}
				if (paramValueAll[0].equals("add_senkuid2")) {

					paramsAll.put("add_senkuid2", paramValueAll[1]);
				}
				if (paramValueAll[0].equals("add_depekiid2")) {

					paramsAll.put("add_depekiid2", paramValueAll[1]);
				}
			}

		}

		String senkuid = paramsAll.get("senkuid");

		if (senkuid != null && senkuid.length() > 0) {
			super.checkValid(true, senkuid);

		} else {

			super.checkValid();

		}

		// Table 設定
		if (paramsAll.get("add_senkuid1") == null) {

			// No added section: a single grid built by setTable.
			setTable();

		} else if (paramsAll.get("add_senkuid2") == null) {

			// add_senkuid1 without add_senkuid2: the main grid plus one added grid.
			setAddTable1("1");
		} else {

			// Both added sections: the main grid plus two added grids. Only presence is tested, so
			// an add_senkuid2 without add_senkuid1 still goes to setTable.
			setAddTable1("2");
		}
	}

	/**
	 * 再初期化
	 */
	private void reInit() {

		// Rebuilds the grids from the cached DTOs instead of fetching the main one. paramsAll is
		// rebuilt from dt01900params, and each branch lays out its grids from a delayed
		// main-thread message.
		super.checkValid();

		context = this;

		density = getResources().getDisplayMetrics().density;

		width = context.getResources().getDimensionPixelSize(R.dimen.dt1900_cell_width);
		height = context.getResources().getDimensionPixelSize(R.dimen.dt1900_cell_height);

		headerBarHeight = context.getResources().getDimensionPixelSize(R.dimen.dt1900_headerbar_height);

		titleHeight = context.getResources().getDimensionPixelSize(R.dimen.dt1900_table_title_height);

		topHeight = context.getResources().getDimensionPixelSize(R.dimen.dt1900_top_height);

		Class<?> clazz;
		int x = 0;
		try {
			clazz = Class.forName("com.android.internal.R$dimen");
			Object obj = clazz.newInstance();
			Field field = clazz.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());

			statusBarHeight = (float) getResources().getDimensionPixelSize(x);
		} catch (Exception e) {

			e.printStackTrace();
			statusBarHeight = 0;
		}

		tableFixHeaders = (TableFixHeaders) findViewById(R.id.dt01900_table);

		// 設定
		tableTitle = (AutoFitTextView) findViewById(R.id.dt01900_table_tile);
		addTableLayout = (LinearLayout) findViewById(R.id.dt01900_add_table_layout);
		addTableLayout2 = (LinearLayout) findViewById(R.id.dt01900_add_table_layout_2);

		startContent = (TextView) findViewById(R.id.dt01900_start_content);

		endContent = (TextView) findViewById(R.id.dt01900_end_content);
		endTitle = (TextView) findViewById(R.id.dt01900_end_title);

		addEndContent = (TextView) findViewById(R.id.dt01900_add_end_content);
		addEndTitle = (TextView) findViewById(R.id.dt01900_add_end_title);

		// Every key is put even when its getter returns null. get then returns null just as it
		// does for an absent key, so the builders' null tests behave as they do after init.
		paramsAll = new HashMap<String, String>();

		paramsAll.put("senkuid", dt01900params.getSenkuid());

		paramsAll.put("date", dt01900params.getDate());

		paramsAll.put("view", dt01900params.getView());

		paramsAll.put("trainid", dt01900params.getTrainid());

		paramsAll.put("ekiid", dt01900params.getEkiid());

		paramsAll.put("time", dt01900params.getTime());

		paramsAll.put("lang", dt01900params.getLang());

		paramsAll.put("depekiid", dt01900params.getDepekiid());

		paramsAll.put("arvekiid", dt01900params.getArvekiid());

		paramsAll.put("add_senkuid1", dt01900params.getAdd_senkuid1());

		paramsAll.put("add_depekiid1", dt01900params.getAdd_depekiid1());

		paramsAll.put("add_arvekiid1", dt01900params.getAdd_arvekiid1());

		paramsAll.put("add_senkuid2", dt01900params.getAdd_senkuid2());

		paramsAll.put("add_depekiid2", dt01900params.getAdd_depekiid2());

		// Chooses the branch as init does, but with CommonUtility.isEmpty, so the empty strings
		// stored by the delete listeners also count as no added section.
		if (CommonUtility.isEmpty(paramsAll.get("add_senkuid1"))) {

			if (progressDialog == null) {
				progressDialog = new PopupProcessBar(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				showProgressBar = true;
			}

		
			// Created on the main thread, so handleMessage runs there, at least 100 ms after
			// sendMessageDelayed and after onResume has returned.
			Handler h1 = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					
					 // A missing DTO is treated like an error result: the popup is closed and
					 // nothing is built.
					 ErrorJoho errorJoho = jse1900dto_1 == null ? null : jse1900dto_1.errorJoho;
					// The tag is set before the error check, so onStop finds the DTO either way.
					tableFixHeaders.setTag(jse1900dto_1);

					if (errorJoho == null || !"0".equals(errorJoho.getErrCode())) {
						if (progressDialog != null && showProgressBar && !isFinishing()) {
							progressDialog.dismiss();
							progressDialog = null;
							showProgressBar = false;
						}

						undoFlg = false;
						return;
					}

					tableTitle.setText(jse1900dto_1.senkuJyoho.getSenkuName());
					dt01900params.setSenkuName(jse1900dto_1.senkuJyoho.getSenkuName());

					adapter = new DT01900TableAdapter(context, jse1900dto_1.jikokuTable, startContent, endContent, paramsAll, (TableFixHeaders) tableFixHeaders, tableTitle, addTableLayout,
							endTitle, addTableLayout2, addEndContent, addEndTitle, dt01900params);
					adapter.setW(width);
					adapter.setH(height);

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					float realHeight = dm.heightPixels;
					float realWidth = dm.widthPixels;

					float itemWidth, itemWeight, headTableHeight, headTableWeight;
					itemWidth = (float) width;
					itemWeight = (float) height;

					// Horizontal start: (colum - 0.5) cells is the centre of the selected column
					// counted from 1, minus half the screen width left after the adapter's
					// getWidth(-1). With colum 5, 100 px cells, a 1080 px screen and getWidth(-1)
					// of 120 this gives 450 - 480 = -30, which is clamped to 0. With colum 10 it
					// gives 950 - 480 = 470.
					float startX = (float) (jse1900dto_1.colum - 0.5) * itemWidth - (realWidth - adapter.getWidth(-1)) / 2;
					if (startX < 0) {
						startX = 0;

					}

					// Vertical start: (row - 2.5) cells is the centre of row index row - 3, the
					// same cell that is read back below. From it the code subtracts half the
					// height left after the status bar, header bar, top area, one title and
					// getHeight(-1). With row 20, 60 px cells and 1920 - 72 - 96 - 120 - 60 - 60 =
					// 1512 px left, this gives 1050 - 756 = 294.
					float startY = (float) ((jse1900dto_1.row - 2.5) * itemWeight) - (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight - adapter.getHeight(-1)) / 2;
					if (startY < 0) {
						startY = 0;

					}

					// dip2px(density, realHeight) is round(realHeight * density + 0.5), which is
					// 5761 on a 1920 px screen at density 3. Divided by the screen width less one
					// cell, 1080 - 100 = 980, it gives about 5.88 for setWh.
					headTableHeight = (float) dip2px(density, realHeight);
					headTableWeight = (float) (realWidth - width);

					double tMHeight = (double) headTableHeight / headTableWeight;

					// Saved offsets replace the computed centre only when scrollFlg came from a
					// saved state.
					if (scrollFlg) {

						tableFixHeaders.setCurrentScrollX(scrollX1);
						tableFixHeaders.setCurrentScrollY(scrollY1);
					} else {
						tableFixHeaders.setCurrentScrollX((int) startX);
						tableFixHeaders.setCurrentScrollY((int) startY);
					}

					tableFixHeaders.setCustomerInitAdapter(adapter);

					tableFixHeaders.setWh(tMHeight);
					
					if (progressDialog != null && showProgressBar && !isFinishing()) {
						progressDialog.dismiss();
						progressDialog = null;
						showProgressBar = false;
					}
					
					// A zero row or colum means there is no cell to select. Otherwise the adapter
					// builds the cell at (row - 3, colum - 1), which matches the -2.5 and -0.5
					// offsets above, and the text of its first TableCellTextView is stored with
					// setTime.
					if (jse1900dto_1.row != 0 && jse1900dto_1.colum != 0) {
						View sta = adapter.getView(jse1900dto_1.row - 3, jse1900dto_1.colum - 1, null, null);

						if (sta != null) {
							ViewGroup staLinear = (ViewGroup) sta;
							TableCellTextView staTextView = (TableCellTextView) ((ViewGroup) staLinear.getChildAt(0)).getChildAt(0);
							dt01900params.setTime(staTextView.getText());
						}
					}


					saveRiyoHistory();

					// Cleared so that later builder calls fetch again instead of reusing cached
					// DTOs.
					undoFlg = false;
					
				}
			
			};
			h1.sendMessageDelayed(new Message(),100);
			

		} else if (CommonUtility.isEmpty(paramsAll.get("add_senkuid2"))) {

			if (progressDialog == null) {
				progressDialog = new PopupProcessBar(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				showProgressBar = true;
			}

		
			// One added grid: the main grid uses DT01900TransMotoTableAdapter, and setAddTable1_2
			// builds the second grid, reusing cached jse1900dto_2 while undoFlg is set.
			Handler h2 = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					 // Unlike the first branch, this reads errorJoho directly, so it expects
					 // jse1900dto_1 to be present.
					 ErrorJoho errorJoho = jse1900dto_1.errorJoho;

			        tableFixHeaders.setTag(jse1900dto_1);
					if (!"0".equals(errorJoho.getErrCode())) {

						undoFlg = false;
						return;
					}
					float density = getResources().getDisplayMetrics().density;
					tableTitle.setText(jse1900dto_1.senkuJyoho.getSenkuName());
					dt01900params.setSenkuName(jse1900dto_1.senkuJyoho.getSenkuName());

					adapterTmAdd1 = new DT01900TransMotoTableAdapter(context, jse1900dto_1.jikokuTable, paramsAll);
					// Station entries 2 and 3 of the parsed list supply the start and end names
					// above the grid, so this path needs at least four station rows in the CSV.
					startContent.setText(jse1900dto_1.jikokuTable.get(2).getEkiToriJyoho().getEkiName());
					endTitle.setVisibility(View.VISIBLE);
					endContent.setText(jse1900dto_1.jikokuTable.get(3).getEkiToriJyoho().getEkiName());
					adapterTmAdd1.setW(width);
					adapterTmAdd1.setH(height);

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					float realHeight = dm.heightPixels;
					float realWidth = dm.widthPixels;

					float itemWidth, itemWeight, headTableHeight, headTableWeight;
					itemWidth = (float) width;
					itemWeight = (float) height;

					float startX = (float) (jse1900dto_1.colum - 0.5) * itemWidth - (realWidth - adapterTmAdd1.getWidth(-1)) / 2;
					if (startX < 0) {
						startX = 0;

					}

					// Multiplying titleHeight by 1 keeps the same offset as the single-grid case,
					// now based on this adapter's header height.
					float startY = (float) ((jse1900dto_1.row - 2.5) * itemWeight) - (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight * 1 - adapterTmAdd1.getHeight(-1))
							/ 2;
					if (startY < 0) {
						startY = 0;

					}

					headTableHeight = (float) dip2px(density, realHeight);
					headTableWeight = (float) (realWidth - width);

					double tMHeight = (double) headTableHeight / headTableWeight;

					if (scrollFlg) {

						tableFixHeaders.setCurrentScrollX(scrollX1);
						tableFixHeaders.setCurrentScrollY(scrollY1);
					} else {
						tableFixHeaders.setCurrentScrollX((int) startX);
						tableFixHeaders.setCurrentScrollY((int) startY);
					}

					tableFixHeaders.setCustomerInitAdapter(adapterTmAdd1);

					tableFixHeaders.setWh(tMHeight);
					// setAddTable1_2
					JSE01900DTO jse1900dto_2 = setAddTable1_2();
					
					
					// setAddTable1_2 must run after adapterTmAdd1 exists, because its vertical
					// offset subtracts adapterTmAdd1's heights. It returns null after a fetch
					// error, which skips the lookup. On this path the selected time comes from the
					// added grid, not the main one.
					if(jse1900dto_2!=null&&jse1900dto_2.row != 0 && jse1900dto_2.colum != 0){
						View sta = addAdapter.getView(jse1900dto_2.row - 3, jse1900dto_2.colum - 1, null, null);
						if (sta != null) {
							ViewGroup staLinear = (ViewGroup) sta;
							TableCellTextView staTextView = (TableCellTextView) ((ViewGroup) staLinear.getChildAt(0)).getChildAt(0);
							dt01900params.setTime(staTextView.getText());
						}
					}
					
					if (progressDialog != null && showProgressBar && !isFinishing()) {
						progressDialog.dismiss();
						progressDialog = null;
						showProgressBar = false;
					}
					saveRiyoHistory();

					undoFlg = false;
				}
			
			};
			h2.sendMessageDelayed(new Message(),100);

		} else {

			if (progressDialog == null) {
				progressDialog = new PopupProcessBar(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				showProgressBar = true;
			}
			
			// Two added grids: setAddTable2 rebuilds the second grid in addTableLayout with a
			// DT01900TransMotoTableAdapter, and setAddTable2_2 then adds the third grid to
			// addTableLayout2. Both reuse cached DTOs while undoFlg is set.
			Handler h3 = new Handler() {
				@Override
				public void handleMessage(Message msg) {

					ErrorJoho errorJoho = jse1900dto_1.errorJoho;
					tableFixHeaders.setTag(jse1900dto_1);
					if (!"0".equals(errorJoho.getErrCode())) {

						undoFlg = false;
						return;
					}
					float density = getResources().getDisplayMetrics().density;
					tableTitle.setText(jse1900dto_1.senkuJyoho.getSenkuName());
					
					dt01900params.setSenkuName(jse1900dto_1.senkuJyoho.getSenkuName());

					adapterTmAdd1 = new DT01900TransMotoTableAdapter(context, jse1900dto_1.jikokuTable, paramsAll);
					startContent.setText(jse1900dto_1.jikokuTable.get(2).getEkiToriJyoho().getEkiName());
					endTitle.setVisibility(View.VISIBLE);
					endContent.setText(jse1900dto_1.jikokuTable.get(3).getEkiToriJyoho().getEkiName());
					adapterTmAdd1.setW(width);
					adapterTmAdd1.setH(height);

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					float realHeight = dm.heightPixels;
					float realWidth = dm.widthPixels;

					float itemWidth, itemWeight, headTableHeight, headTableWeight;
					itemWidth = (float) width;
					itemWeight = (float) height;

					float startX = (float) (jse1900dto_1.colum - 0.5) * itemWidth - (realWidth - adapterTmAdd1.getWidth(-1)) / 2;
					if (startX < 0) {
						startX = 0;

					}

					float startY = (float) ((jse1900dto_1.row - 2.5) * itemWeight) - (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight * 1 - adapterTmAdd1.getHeight(-1))
							/ 2;
					if (startY < 0) {
						startY = 0;

					}

					headTableHeight = (float) dip2px(density, realHeight);
					headTableWeight = (float) (realWidth - width);

					double tMHeight = (double) headTableHeight / headTableWeight;

					if (scrollFlg) {

						tableFixHeaders.setCurrentScrollX(scrollX1);
						tableFixHeaders.setCurrentScrollY(scrollY1);
					} else {
						tableFixHeaders.setCurrentScrollX((int) startX);
						tableFixHeaders.setCurrentScrollY((int) startY);
					}

					tableFixHeaders.setCustomerInitAdapter(adapterTmAdd1);

					tableFixHeaders.setWh(tMHeight);
					
					setAddTable2();
					
					// The selected time comes from the third grid, through addAdapter2.
					JSE01900DTO jse1900dto_2 = setAddTable2_2();
					if(jse1900dto_2!=null&&jse1900dto_2.row != 0 && jse1900dto_2.colum != 0){
						View sta = addAdapter2.getView(jse1900dto_2.row - 3, jse1900dto_2.colum - 1, null, null);
						if (sta != null) {
							ViewGroup staLinear = (ViewGroup) sta;
							TableCellTextView staTextView = (TableCellTextView) ((ViewGroup) staLinear.getChildAt(0)).getChildAt(0);
							dt01900params.setTime(staTextView.getText());
						}
					}
				
					if (progressDialog != null && showProgressBar && !isFinishing()) {
						progressDialog.dismiss();
						progressDialog = null;
						showProgressBar = false;
					}
					saveRiyoHistory();

					undoFlg = false;
				}
			
			};
			h3.sendMessageDelayed(new Message(),100);

		}

	}

	/**
	 * Builds the single-grid query, shows the popup and fetches on a MyThread. csvHandler is
	 * created here on the main thread, receives the CSV and lays out the main grid with a
	 * DT01900TableAdapter.
	 */
	private void setTable() {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("target", "JSE01900");
		paramsMap.put("senkuid", paramsAll.get("senkuid"));
		if (paramsAll.get("date") != null) {
			paramsMap.put("date", paramsAll.get("date"));
		}
		// view is always sent as 0, whatever view value the intent carried.
		paramsMap.put("view", "0");
		if (paramsAll.get("trainid") != null) {
			paramsMap.put("trainid", paramsAll.get("trainid"));
		}

		if (paramsAll.get("ekiid") != null) {
			paramsMap.put("ekiid", paramsAll.get("ekiid"));
		}

		if (paramsAll.get("time") != null) {
			paramsMap.put("time", paramsAll.get("time"));
		}
		if (paramsAll.get("lang") != null) {
			paramsMap.put("lang", paramsAll.get("lang"));
		}

		StringBuilder params = new StringBuilder();
		// HashMap iteration order is unspecified, so the pairs can come out in any order; the
		// trailing '&' is removed after the loop. The map always holds target, senkuid and view,
		// so the builder is not empty when the last character is deleted.
		for (String key : paramsMap.keySet()) {
			params.append(key);
			params.append("=");
			params.append(paramsMap.get(key));
			params.append("&");
		}
		params.deleteCharAt(params.length() - 1);
		String paramsStr = params.toString();

		if (progressDialog == null) {
			progressDialog = new PopupProcessBar(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			showProgressBar = true;
		}

		// The fetched text arrives as msg.obj. The DTO is stored in jse1900dto_1 and as the grid's
		// tag before the error check, so onStop can save it either way.
		Handler csvHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String csv = (String) msg.obj;
				JSE01900DTO jse1900dto = analyzeJSE01900Csv(csv);
				jse1900dto_1 = jse1900dto;
				tableFixHeaders.setTag(jse1900dto);

				// On an error code the popup is closed and nothing is built; analyzeJSE01900Csv
				// has already shown the message.
				if (!"0".equals(jse1900dto.errorJoho.getErrCode())) {
					if (progressDialog != null && showProgressBar && !isFinishing()) {
						progressDialog.dismiss();
						progressDialog = null;
						showProgressBar = false;
					}
					return;
				}

				tableTitle.setText(jse1900dto.senkuJyoho.getSenkuName());
				dt01900params.setSenkuName(jse1900dto.senkuJyoho.getSenkuName());

				adapter = new DT01900TableAdapter(context, jse1900dto.jikokuTable, startContent, endContent, paramsAll, (TableFixHeaders) tableFixHeaders, tableTitle, addTableLayout, endTitle,
						addTableLayout2, addEndContent, addEndTitle, dt01900params);
				adapter.setW(width);
				adapter.setH(height);

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				float realHeight = dm.heightPixels;
				float realWidth = dm.widthPixels;

				float itemWidth, itemWeight, headTableHeight, headTableWeight;
				itemWidth = (float) width;
				itemWeight = (float) height;

				float startX = (float) (jse1900dto.colum - 0.5) * itemWidth - (realWidth - adapter.getWidth(-1)) / 2;
				if (startX < 0) {
					startX = 0;

				}

				float startY = (float) ((jse1900dto.row - 2.5) * itemWeight) - (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight - adapter.getHeight(-1)) / 2;
				if (startY < 0) {
					startY = 0;

				}

				headTableHeight = (float) dip2px(density, realHeight);
				headTableWeight = (float) (realWidth - width);

				double tMHeight = (double) headTableHeight / headTableWeight;

				if (scrollFlg) {

					tableFixHeaders.setCurrentScrollX(scrollX1);
					tableFixHeaders.setCurrentScrollY(scrollY1);
				} else {
					tableFixHeaders.setCurrentScrollX((int) startX);
					tableFixHeaders.setCurrentScrollY((int) startY);
				}

				tableFixHeaders.setCustomerInitAdapter(adapter);

				tableFixHeaders.setWh(tMHeight);

				if (progressDialog != null && showProgressBar && !isFinishing()) {
					progressDialog.dismiss();
					progressDialog = null;
					showProgressBar = false;
				}
				if (jse1900dto.row != 0 && jse1900dto.colum != 0) {
					View sta = adapter.getView(jse1900dto.row - 3, jse1900dto.colum - 1, null, null);

					if (sta != null) {
						ViewGroup staLinear = (ViewGroup) sta;
						TableCellTextView staTextView = (TableCellTextView) ((ViewGroup) staLinear.getChildAt(0)).getChildAt(0);
						dt01900params.setTime(staTextView.getText());
					}
				}

				saveRiyoHistory();
			}
			

		};

		MyThread myThread = new MyThread(paramsStr, csvHandler);
		myThread.start();
	}

	/**
	 * Returns height * dpValue plus 0.5, rounded. Math.round adds another 0.5 and floors, so a
	 * whole product comes out one higher: 5760 becomes 5761. Callers pass the density as dpValue
	 * and the screen height as height.
	 */
	public int dip2px(float dpValue, float height) {
		return Math.round(height * dpValue + 0.5f);
	}

	/**
	 * Parses one JSE01900 response, split on newlines. Row 1 is the error info and row 2 holds the
	 * name, direction and customize fields. Row 3 is the station count N, rows 4 to 3+N hold one
	 * station each, and row 4+N holds the time-row count M and a message. Rows 5+N to 4+N+M are
	 * the time rows and row 5+N+M is the selected row and column. Row 0 is not read.
	 */
	private JSE01900DTO analyzeJSE01900Csv(String csv) {
		String[] csvRowArray = csv.split("\n");
		// On an error code the message is shown here and a DTO with only errorJoho set is
		// returned. Callers check getErrCode before touching any other field.
		ErrorJoho errorJoho = new ErrorJoho(csvRowArray[1]);
		JSE01900DTO jse1900dto = new JSE01900DTO();

		jse1900dto.errorJoho = errorJoho;

		if (!"0".equals(errorJoho.getErrCode())) {

			CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
			return jse1900dto;
		}

		// The -1 limit keeps trailing empty fields, so an empty customize value still yields index
		// 2.
		String[] senkuCsv = csvRowArray[2].split(",", -1);

		SenkuJyoho senkuJyoho = new SenkuJyoho();
		senkuJyoho.setSenkuName(senkuCsv[0]);
		senkuJyoho.setDirection(senkuCsv[1]);
		senkuJyoho.setCustomize(senkuCsv[2]);
		jse1900dto.senkuJyoho = senkuJyoho;

		jse1900dto.ekiToriCount = Integer.valueOf(csvRowArray[3]);

		// The count row comes right after the N station rows; with N = 4 it is row 8.
		String[] tableCsv = csvRowArray[4 + jse1900dto.ekiToriCount].split(",", -1);
		jse1900dto.jikokuTableCount = Integer.valueOf(tableCsv[0]);

		// Field 1 of the count row is shown when there are no time rows. It is shown only once,
		// until a delete button clears countAlertFlg.
		if (jse1900dto.jikokuTableCount == 0&&!countAlertFlg) {
			CommonUtility.showErrorMessage(this, tableCsv[1]);
			countAlertFlg = true;
		}
		// One JikokuTable per station, in CSV order. The time rows below and the
		// jikokuTable.get(2) and get(3) calls rely on this list index.
		for (int i = 0; i < jse1900dto.ekiToriCount; i++) {
			EkiToriJyoho1900 ekiToriJyoho = new EkiToriJyoho1900(csvRowArray[i + 4]);

			String ekiType = ekiToriJyoho.getEkiType();
			JikokuTable jikokuTable = new JikokuTable();
			jikokuTable.setEkiToriJyoho(ekiToriJyoho);
			jikokuTable.setJikokuTableJyoho(new JikokuTableJyoho(ekiType));
			jse1900dto.jikokuTable.add(jikokuTable);
		}

		// Each time row holds one comma field per station, and field j goes to station j; with N =
		// 4 and M = 30 these are rows 9 to 38. A row with fewer than N fields throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < jse1900dto.jikokuTableCount; i++) {
			String[] jikokuTableCsv = csvRowArray[i + 5 + jse1900dto.ekiToriCount].split(",", -1);

			for (int j = 0; j < jse1900dto.ekiToriCount; j++) {

				jse1900dto.jikokuTable.get(j).getJikokuTableJyoho().JikokuTableJyohoCsv(jikokuTableCsv[j]);
			}
		}
		// listToArray is called for each station only after every time row has been fed in.
		for (int i = 0; i < jse1900dto.ekiToriCount; i++) {
			jse1900dto.jikokuTable.get(i).getJikokuTableJyoho().listToArray();
		}

		// The selected position follows the last time row, which is row 39 with the numbers above.
		// Integer.valueOf throws NumberFormatException on a non-numeric field.
		String[] rowColum = csvRowArray[jse1900dto.ekiToriCount + 5 + jse1900dto.jikokuTableCount].split(",");
		jse1900dto.row = Integer.valueOf(rowColum[0]);
		jse1900dto.colum = Integer.valueOf(rowColum[1]);

		return jse1900dto;
	}

	/**
	 * Like setTable, but it also sends depekiid and arvekiid and lays out the main grid with
	 * DT01900TransMotoTableAdapter. It then builds one added grid when flag is "1" and two
	 * otherwise. The added grids are fetched synchronously inside csvHandler, after the main
	 * grid's adapter exists.
	 */
	private void setAddTable1(final String flag) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("target", "JSE01900");
		paramsMap.put("senkuid", paramsAll.get("senkuid"));
		paramsMap.put("depekiid", paramsAll.get("depekiid"));
		paramsMap.put("arvekiid", paramsAll.get("arvekiid"));
		paramsMap.put("view", "0");
		if (paramsAll.get("date") != null) {
			paramsMap.put("date", paramsAll.get("date"));
		}
		if (paramsAll.get("trainid") != null) {
			paramsMap.put("trainid", paramsAll.get("trainid"));
		}

		if (paramsAll.get("ekiid") != null) {
			paramsMap.put("ekiid", paramsAll.get("ekiid"));
		}

		if (paramsAll.get("time") != null) {
			paramsMap.put("time", paramsAll.get("time"));
		}
		if (paramsAll.get("lang") != null) {
			paramsMap.put("lang", paramsAll.get("lang"));
		}

		StringBuilder params = new StringBuilder();
		for (String key : paramsMap.keySet()) {
			params.append(key);
			params.append("=");
			params.append(paramsMap.get(key));
			params.append("&");
		}
		params.deleteCharAt(params.length() - 1);
		String paramsStr = params.toString();

		if (progressDialog == null) {
			progressDialog = new PopupProcessBar(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			showProgressBar = true;
		}

		Handler csvHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String csv = (String) msg.obj;
				JSE01900DTO jse1900dto = analyzeJSE01900Csv(csv);
				jse1900dto_1 = jse1900dto;
				tableFixHeaders.setTag(jse1900dto);

				if (!"0".equals(jse1900dto.errorJoho.getErrCode())) {
					if (progressDialog != null && showProgressBar && !isFinishing()) {
						progressDialog.dismiss();
						progressDialog = null;
						showProgressBar = false;
					}
					return;
				}

				float density = getResources().getDisplayMetrics().density;
				tableTitle.setText(jse1900dto.senkuJyoho.getSenkuName());
				dt01900params.setSenkuName(jse1900dto.senkuJyoho.getSenkuName());

				adapterTmAdd1 = new DT01900TransMotoTableAdapter(context, jse1900dto.jikokuTable, paramsAll);
				startContent.setText(jse1900dto.jikokuTable.get(2).getEkiToriJyoho().getEkiName());
				endTitle.setVisibility(View.VISIBLE);
				endContent.setText(jse1900dto.jikokuTable.get(3).getEkiToriJyoho().getEkiName());
				adapterTmAdd1.setW(width);
				adapterTmAdd1.setH(height);

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				float realHeight = dm.heightPixels;
				float realWidth = dm.widthPixels;

				float itemWidth, itemWeight, headTableHeight, headTableWeight;
				itemWidth = (float) width;
				itemWeight = (float) height;

				float startX = (float) (jse1900dto.colum - 0.5) * itemWidth - (realWidth - adapterTmAdd1.getWidth(-1)) / 2;
				if (startX < 0) {
					startX = 0;

				}

				float startY = (float) ((jse1900dto.row - 2.5) * itemWeight) - (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight - adapterTmAdd1.getHeight(-1)) / 2;
				if (startY < 0) {
					startY = 0;

				}

				headTableHeight = (float) dip2px(density, realHeight);
				headTableWeight = (float) (realWidth - width);

				double tMHeight = (double) headTableHeight / headTableWeight;

				if (scrollFlg) {

					tableFixHeaders.setCurrentScrollX(scrollX1);
					tableFixHeaders.setCurrentScrollY(scrollY1);
				} else {
					tableFixHeaders.setCurrentScrollX((int) startX);
					tableFixHeaders.setCurrentScrollY((int) startY);
				}

				tableFixHeaders.setCustomerInitAdapter(adapterTmAdd1);

				tableFixHeaders.setWh(tMHeight);

				// "1": one added table, otherwise two added tables
				if ("1".equals(flag)) {
					// setAddTable1_2 returns null after a fetch error. Its view is then never
					// added and the lookup is skipped.
					JSE01900DTO addDto = setAddTable1_2();
					if (addDto != null && addDto.row != 0 && addDto.colum != 0) {
						View sta = addAdapter.getView(addDto.row - 3, addDto.colum - 1, null, null);
						if (sta != null) {
							ViewGroup staLinear = (ViewGroup) sta;
							TableCellTextView staTextView = (TableCellTextView) ((ViewGroup) staLinear.getChildAt(0)).getChildAt(0);
							dt01900params.setTime(staTextView.getText());
						}
					}
					// The usage log is written whether or not the added grid loaded.
					saveRiyoHistory();
				} else {
					// setAddTable2 must come before setAddTable2_2, because it sets mInflater and
					// addTmAdapter2, which the third grid's inflate and vertical offset use.
					setAddTable2();
					JSE01900DTO addDto = setAddTable2_2();
					if (addDto != null && addDto.row != 0 && addDto.colum != 0) {
						View sta = addAdapter2.getView(addDto.row - 3, addDto.colum - 1, null, null);
						if (sta != null) {
							ViewGroup staLinear = (ViewGroup) sta;
							TableCellTextView staTextView = (TableCellTextView) ((ViewGroup) staLinear.getChildAt(0)).getChildAt(0);
							dt01900params.setTime(staTextView.getText());
						}
					}
					saveRiyoHistory();
				}

				// Closed only after the added grids are built, unless an add-table builder already
				// closed it after an error.
				if (progressDialog != null && showProgressBar && !isFinishing()) {
					progressDialog.dismiss();
					progressDialog = null;
					showProgressBar = false;
				}
			}
		};

		MyThread myThread = new MyThread(paramsStr, csvHandler);
		myThread.start();
	}

	@Override
	protected void onClickBack() {
		this.finish();
	}

	/**
	 * The language, GPS and notes buttons have no action on this screen.
	 */
	@Override
	protected void onClickLanguage() {

	}

	@Override
	protected void onClickGPS() {

	}

	/**
	 * Builds the same label as onPause and saves a Bookmark created with the screen id DT01900.
	 * Its info is getParams, so the bookmark stores the query rather than the grid data.
	 */
	@Override
	protected void onClickBookmark() {

		StringBuilder str = new StringBuilder(getString(R.string.dt01900_bookmarkHint)+dt01900params.getSenkuName());
		if(CommonUtility.isNotEmpty(dt01900params.getAddSenkuName1())){
			str.append("＞");
			str.append(dt01900params.getAddSenkuName1());
		}
		if(CommonUtility.isNotEmpty(dt01900params.getAddSenkuName2())){
			str.append("＞");
			str.append(dt01900params.getAddSenkuName2());
		}
		Bookmark bookmark = new Bookmark("DT01900");
		bookmark.setBrief(str.toString());
		bookmark.setInfo(dt01900params.getParams());
		CommonUtility.saveBookmark(this, str.toString(), bookmark);

	}

	@Override
	protected void onClickNotes() {

	}

	/**
	 * Opens DT00300 with a plain Intent, which leaves this activity beneath it.
	 */
	@Override
	protected void onClickSetting() {
		Intent intent = new Intent();
		intent.setClass(DT01900.this, DT00300.class);
		this.startActivity(intent);
	}

	/**
	 * Runs CommonUtility.loadCsv off the main thread and posts the CSV text to the given handler
	 * as msg.obj. The handlers in this class are created on the main thread, so parsing and layout
	 * happen there.
	 */
	public class MyThread extends Thread {
		private String paramsStr;
		private Handler hander;

		public MyThread(String paramsStr, Handler h) {
			this.paramsStr = paramsStr;
			hander = h;
		}

		@Override
		public void run() {

			String csv = CommonUtility.loadCsv(this.paramsStr);

			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = csv;

			// The message is queued on the handler's own thread, so the callback never runs on
			// this worker thread.
			hander.sendMessage(msg);

		}
	}

	/**
	 * Builds the single added grid below the main one. It inflates dt01900_add_table and fetches
	 * add_senkuid1 from add_depekiid1 with last=0, unless undoFlg says to reuse jse1900dto_2. It
	 * then lays the grid out with DT01900AddTableAdapter, appends it to addTableLayout and records
	 * the added-section ids in dt01900params. Returns the DTO for the caller's time lookup, or
	 * null after a fetch error, in which case the inflated view is left unattached.
	 */
	private JSE01900DTO setAddTable1_2() {
		mInflater = LayoutInflater.from(this);

		ViewGroup addLinear = (ViewGroup) mInflater.inflate(R.layout.dt01900_add_table, null);

		addTableTitle = (TextView) addLinear.findViewById(R.id.dt01900_add_table_tile);
		addTableFixHeaders = (TableFixHeaders) addLinear.findViewById(R.id.dt01900_add_table);
		delete = (Button) addLinear.findViewById(R.id.dt01900_del_imageView);
		if(!undoFlg){
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("target", "JSE01900");
			paramsMap.put("senkuid", paramsAll.get("add_senkuid1"));
			// now_senkuid is written into the shared paramsAll map that the adapters also hold; it
			// is not part of the query.
			paramsAll.put("now_senkuid", paramsAll.get("add_senkuid1"));
			paramsMap.put("depekiid", paramsAll.get("add_depekiid1"));
			paramsMap.put("view", "0");
			paramsMap.put("last", "0");
			
			if (paramsAll.get("date") != null) {
				paramsMap.put("date", paramsAll.get("date"));
			}
			
			if (paramsAll.get("trainid") != null) {
				paramsMap.put("trainid", paramsAll.get("trainid"));
			}
			
			if (paramsAll.get("ekiid") != null) {
				paramsMap.put("ekiid", paramsAll.get("ekiid"));
			}
			
			if (paramsAll.get("time") != null) {
				paramsMap.put("time", paramsAll.get("time"));
			}
			
			if (paramsAll.get("lang") != null) {
				paramsMap.put("lang", paramsAll.get("lang"));
			}
			
			StringBuilder params = new StringBuilder();
			
			for (String key : paramsMap.keySet()) {
				params.append(key);
				params.append("=");
				params.append(paramsMap.get(key));
				params.append("&");
			}
			
			params.deleteCharAt(params.length() - 1);
			String paramsStr = params.toString();
			
			// Synchronous fetch on the calling thread, which in this class is always a main-thread
			// handler.
			String csv = CommonUtility.loadCsv(paramsStr);
			jse1900dto_2 = analyzeJSE01900Csv(csv);
			if (!"0".equals(jse1900dto_2.errorJoho.getErrCode())) {
				
				if (progressDialog != null && showProgressBar && !isFinishing()) {
					progressDialog.dismiss();
					progressDialog = null;
					showProgressBar = false;
				}
				
				return null;
			}	
		}

		// This tag is what onStop reads back as jse1900dto_2.
		addTableFixHeaders.setTag(jse1900dto_2);
		SenkuJyoho1901 senkuJyoho = new SenkuJyoho1901();

		senkuJyoho.setSenkuId(paramsAll.get("add_senkuid1"));

		float density = getResources().getDisplayMetrics().density;
		addTableTitle.setText(jse1900dto_2.senkuJyoho.getSenkuName());
		dt01900params.setAddSenkuName1(jse1900dto_2.senkuJyoho.getSenkuName());

		// The adapter gets both containers, the added end labels and dt01900params, plus a
		// SenkuJyoho1901 that carries only add_senkuid1.
		addAdapter = new DT01900AddTableAdapter(this, jse1900dto_2.jikokuTable, paramsAll, addTableLayout, addTableLayout2, paramsAll.get("add_depekiid1"), addEndContent, addEndTitle,
				senkuJyoho, dt01900params);
		addAdapter.setW(width);
		addAdapter.setH(height);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		float realHeight = dm.heightPixels;
		float realWidth = dm.widthPixels;

		float itemWidth, itemWeight, headTableHeight, headTableWeight;
		itemWidth = (float) width;
		itemWeight = (float) height;

		float startX = (float) (jse1900dto_2.colum - 0.5) * itemWidth - (realWidth - addAdapter.getWidth(-1)) / 2;
		if (startX < 0) {
			startX = 0;

		}

		// Subtracts two titles, adapterTmAdd1's getHeight(-1) plus twice its getHeight(0), and
		// this grid's getHeight(-1), so adapterTmAdd1 must already be set. With 72, 96 and 120 px
		// bars, 60 px titles and heights of 60 on a 1920 px screen, 1272 px are left, half is 636,
		// and row 20 gives 1050 - 636 = 414.
		float startY = (float) ((jse1900dto_2.row - 2.5) * itemWeight)
				- (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight * 2 - adapterTmAdd1.getHeight(-1) - adapterTmAdd1.getHeight(0) * 2 - addAdapter.getHeight(-1)) / 2;
		if (startY < 0) {
			startY = 0;

		}

		headTableHeight = (float) dip2px(density, realHeight);
		headTableWeight = (float) (realWidth - width);

		double tMHeight = (double) headTableHeight / headTableWeight;

		if (scrollFlg) {

			addTableFixHeaders.setCurrentScrollX(scrollX2);
			addTableFixHeaders.setCurrentScrollY(scrollY2);
		} else {
			addTableFixHeaders.setCurrentScrollX((int) startX);
			addTableFixHeaders.setCurrentScrollY((int) startY);
		}

		addTableFixHeaders.setCustomerInitAdapter(addAdapter);

		addTableFixHeaders.setWh(tMHeight);

		// Added only after the layout step, so a fetch error leaves addTableLayout empty and
		// onStop skips the added-grid save.
		addTableLayout.addView(addLinear);

		// depekiid and arvekiid reach dt01900params only here and in setAddTable2, so setTable
		// alone never stores them.
		dt01900params.setDepekiid(paramsAll.get("depekiid"));
		dt01900params.setArvekiid(paramsAll.get("arvekiid"));

		dt01900params.setAdd_senkuid1(senkuJyoho.getSenkuId());
		dt01900params.setAdd_depekiid1(paramsAll.get("add_depekiid1"));
		// Deleting this grid goes through myClickListener1, which empties both containers.
		delete.setOnClickListener(new myClickListener1());

		return jse1900dto_2;
	}

	/**
	 * Builds the second grid when two are added. It uses the same section and departure as
	 * setAddTable1_2, but sends add_arvekiid1 and sets neither last nor now_senkuid. It lays the
	 * grid out with DT01900TransMotoTableAdapter so addEndContent can show its station entry 3,
	 * and it sets addTmAdapter2 for setAddTable2_2. The result goes into jse1900dto_2 and
	 * addTableLayout; after a fetch error it returns before adding anything.
	 */
	private void setAddTable2() {
		mInflater = LayoutInflater.from(this);

		ViewGroup addLinear = (ViewGroup) mInflater.inflate(R.layout.dt01900_add_table, null);

		addTableTitle1 = (TextView) addLinear.findViewById(R.id.dt01900_add_table_tile);
		addTableFixHeaders1 = (TableFixHeaders) addLinear.findViewById(R.id.dt01900_add_table);
		delete = (Button) addLinear.findViewById(R.id.dt01900_del_imageView);
		if(!undoFlg){
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("target", "JSE01900");
			paramsMap.put("senkuid", paramsAll.get("add_senkuid1"));
			paramsMap.put("depekiid", paramsAll.get("add_depekiid1"));
			paramsMap.put("arvekiid", paramsAll.get("add_arvekiid1"));
			paramsMap.put("view", "0");
			
			if (paramsAll.get("date") != null) {
				paramsMap.put("date", paramsAll.get("date"));
			}
			
			if (paramsAll.get("trainid") != null) {
				paramsMap.put("trainid", paramsAll.get("trainid"));
			}
			
			if (paramsAll.get("ekiid") != null) {
				paramsMap.put("ekiid", paramsAll.get("ekiid"));
			}
			
			if (paramsAll.get("time") != null) {
				paramsMap.put("time", paramsAll.get("time"));
			}
			
			if (paramsAll.get("lang") != null) {
				paramsMap.put("lang", paramsAll.get("lang"));
			}
			
			StringBuilder params = new StringBuilder();
			
			for (String key : paramsMap.keySet()) {
				params.append(key);
				params.append("=");
				params.append(paramsMap.get(key));
				params.append("&");
			}
			
			params.deleteCharAt(params.length() - 1);
			String paramsStr = params.toString();
			
			String csv = CommonUtility.loadCsv(paramsStr);
			jse1900dto_2 = analyzeJSE01900Csv(csv);
			if (!"0".equals(jse1900dto_2.errorJoho.getErrCode())) {
				
				if (progressDialog != null && showProgressBar && !isFinishing()) {
					progressDialog.dismiss();
					progressDialog = null;
					showProgressBar = false;
				}
				
				return;
			}	
		}

		addTableFixHeaders1.setTag(jse1900dto_2);

		float density = context.getResources().getDisplayMetrics().density;
		addTableTitle1.setText(jse1900dto_2.senkuJyoho.getSenkuName());
		// The second grid's name is stored as the first added name, as setAddTable1_2 does.
		dt01900params.setAddSenkuName1(jse1900dto_2.senkuJyoho.getSenkuName());

		addTmAdapter2 = new DT01900TransMotoTableAdapter(context, jse1900dto_2.jikokuTable, paramsAll);
		addEndTitle.setVisibility(View.VISIBLE);
		addEndContent.setText(jse1900dto_2.jikokuTable.get(3).getEkiToriJyoho().getEkiName());
		addTmAdapter2.setW(width);
		addTmAdapter2.setH(height);
		
		addTmAdapter2.getW();
		addTmAdapter2.getH();

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		float realHeight = dm.heightPixels;
		float realWidth = dm.widthPixels;

		float itemWidth, itemWeight, headTableHeight, headTableWeight;
		itemWidth = (float) width;
		itemWeight = (float) height;

		float startX = (float) (jse1900dto_2.colum - 0.5) * itemWidth - (realWidth - addTmAdapter2.getWidth(-1)) / 2;
		if (startX < 0) {
			startX = 0;

		}

		// Same offset as in setAddTable1_2, using addTmAdapter2's header height instead of the
		// single added grid's.
		float startY = (float) ((jse1900dto_2.row - 2.5) * itemWeight)
				- (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight * 2 - adapterTmAdd1.getHeight(-1) - adapterTmAdd1.getHeight(0) * 2 - addTmAdapter2.getHeight(-1)) / 2;
		if (startY < 0) {
			startY = 0;

		}

		headTableHeight = (float) dip2px(density, realHeight);
		headTableWeight = (float) (realWidth - width);

		double tMHeight = (double) headTableHeight / headTableWeight;

		if (scrollFlg) {

			addTableFixHeaders1.setCurrentScrollX(scrollX2);
			addTableFixHeaders1.setCurrentScrollY(scrollY2);
		} else {
			addTableFixHeaders1.setCurrentScrollX((int) startX);
			addTableFixHeaders1.setCurrentScrollY((int) startY);
		}

		addTableFixHeaders1.setCustomerInitAdapter(addTmAdapter2);

		addTableFixHeaders1.setWh(tMHeight);

		addTableLayout.addView(addLinear);

		dt01900params.setDepekiid(paramsAll.get("depekiid"));
		dt01900params.setArvekiid(paramsAll.get("arvekiid"));

		dt01900params.setAdd_senkuid1(paramsAll.get("add_senkuid1"));
		dt01900params.setAdd_depekiid1(paramsAll.get("add_depekiid1"));
		delete.setOnClickListener(new myClickListener1());
	}

	/**
	 * Builds the third grid into addTableLayout2. It fetches add_senkuid2 from add_depekiid2 with
	 * last=1, unless undoFlg lets it reuse jse1900dto_3, and lays the grid out with
	 * DT01900AddTableAdapter. It uses mInflater, adapterTmAdd1 and addTmAdapter2 without setting
	 * them, so setAddTable2 and the main-grid build must come first. Returns null after a fetch
	 * error.
	 */
	private JSE01900DTO setAddTable2_2() {
		ViewGroup addLinear = (ViewGroup) mInflater.inflate(R.layout.dt01900_add_table, null);

		addTableTitle2 = (TextView) addLinear.findViewById(R.id.dt01900_add_table_tile);
		addTableFixHeaders2 = (TableFixHeaders) addLinear.findViewById(R.id.dt01900_add_table);
		delete = (Button) addLinear.findViewById(R.id.dt01900_del_imageView);
		if(!undoFlg){
			
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("target", "JSE01900");
			paramsMap.put("senkuid", paramsAll.get("add_senkuid2"));
			paramsAll.put("now_senkuid", paramsAll.get("add_senkuid2"));
			paramsMap.put("depekiid", paramsAll.get("add_depekiid2"));
			paramsMap.put("view", "0");
			paramsMap.put("last", "1");
			
			if (paramsAll.get("date") != null) {
				paramsMap.put("date", paramsAll.get("date"));
			}
			
			if (paramsAll.get("trainid") != null) {
				paramsMap.put("trainid", paramsAll.get("trainid"));
			}
			
			if (paramsAll.get("ekiid") != null) {
				paramsMap.put("ekiid", paramsAll.get("ekiid"));
			}
			
			if (paramsAll.get("time") != null) {
				paramsMap.put("time", paramsAll.get("time"));
			}
			
			if (paramsAll.get("lang") != null) {
				paramsMap.put("lang", paramsAll.get("lang"));
			}
			
			StringBuilder params = new StringBuilder();
			
			for (String key : paramsMap.keySet()) {
				params.append(key);
				params.append("=");
				params.append(paramsMap.get(key));
				params.append("&");
			}
			
			params.deleteCharAt(params.length() - 1);
			String paramsStr = params.toString();
			
			String csv = CommonUtility.loadCsv(paramsStr);
			jse1900dto_3 = analyzeJSE01900Csv(csv);
			if (!"0".equals(jse1900dto_3.errorJoho.getErrCode())) {
				
				if (progressDialog != null && showProgressBar && !isFinishing()) {
					progressDialog.dismiss();
					progressDialog = null;
					showProgressBar = false;
				}
				
				return null;
			}	
		}

		addTableFixHeaders2.setTag(jse1900dto_3);
		SenkuJyoho1901 senkuJyoho = new SenkuJyoho1901();

		senkuJyoho.setSenkuId(paramsAll.get("add_senkuid2"));

		float density = context.getResources().getDisplayMetrics().density;
		addTableTitle2.setText(jse1900dto_3.senkuJyoho.getSenkuName());
		dt01900params.setAddSenkuName2(jse1900dto_3.senkuJyoho.getSenkuName());

		addAdapter2 = new DT01900AddTableAdapter(context, jse1900dto_3.jikokuTable, paramsAll, addTableLayout, addTableLayout2, paramsAll.get("add_depekiid2"), addEndContent, addEndTitle,
				senkuJyoho, dt01900params);
		addAdapter2.setW(width);
		addAdapter2.setH(height);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		float realHeight = dm.heightPixels;
		float realWidth = dm.widthPixels;

		float itemWidth, itemWeight, headTableHeight, headTableWeight;
		itemWidth = (float) width;
		itemWeight = (float) height;

		float startX = (float) (jse1900dto_3.colum - 0.5) * itemWidth - (realWidth - addAdapter2.getWidth(-1)) / 2;
		if (startX < 0) {
			startX = 0;

		}

		// Subtracts three titles, both DT01900TransMotoTableAdapter blocks (getHeight(-1) and
		// twice getHeight(0) for each) and this grid's header height. This extends the two-grid
		// case by one more stacked grid.
		float startY = (float) ((jse1900dto_3.row - 2.5) * itemWeight)
				- (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight * 3 - adapterTmAdd1.getHeight(-1) - adapterTmAdd1.getHeight(0) * 2 - addTmAdapter2.getHeight(-1)
						- addTmAdapter2.getHeight(0) * 2 - addAdapter2.getHeight(-1))
				/ 2;
		if (startY < 0) {
			startY = 0;

		}

		headTableHeight = (float) dip2px(density, realHeight);
		headTableWeight = (float) (realWidth - width);

		double tMHeight = (double) headTableHeight / headTableWeight;

		if (scrollFlg) {

			addTableFixHeaders2.setCurrentScrollX(scrollX3);
			addTableFixHeaders2.setCurrentScrollY(scrollY3);
		} else {
			addTableFixHeaders2.setCurrentScrollX((int) startX);
			addTableFixHeaders2.setCurrentScrollY((int) startY);
		}

		addTableFixHeaders2.setCustomerInitAdapter(addAdapter2);

		addTableFixHeaders2.setWh(tMHeight);

		addTableLayout2.addView(addLinear);

		// add_arvekiid1 is recorded here rather than in setAddTable2, so it reaches dt01900params
		// only once the third grid has loaded.
		dt01900params.setAdd_arvekiid1(paramsAll.get("add_arvekiid1"));
		dt01900params.setAdd_senkuid2(senkuJyoho.getSenkuId());
		dt01900params.setAdd_depekiid2(paramsAll.get("add_depekiid2"));

		// This delete button gets myClickListener, which removes only the third grid.
		delete.setOnClickListener(new myClickListener(senkuJyoho));

		return jse1900dto_3;
	}

	/**
	 * Delete action for the first added grid. It empties both containers and refetches the main
	 * section alone with the query setTable sends. It then hides the end labels and clears every
	 * added-section field of dt01900params.
	 */
	public class myClickListener1 implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Cleared so later builds use computed start positions instead of saved offsets.
			scrollFlg = false;

			addTableLayout.removeAllViews();
			addTableLayout2.removeAllViews();

			// Allows the zero-time-row message to show again on the next parse.
			countAlertFlg = false;

			// The query leaves out depekiid and arvekiid, matching what setTable sends.
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("target", "JSE01900");
			paramsMap.put("senkuid", paramsAll.get("senkuid"));
			paramsMap.put("view", "0");
			if (paramsAll.get("date") != null) {
				paramsMap.put("date", paramsAll.get("date"));
			}
			if (paramsAll.get("trainid") != null) {
				paramsMap.put("trainid", paramsAll.get("trainid"));
			}

			if (paramsAll.get("ekiid") != null) {
				paramsMap.put("ekiid", paramsAll.get("ekiid"));
			}

			if (paramsAll.get("time") != null) {
				paramsMap.put("time", paramsAll.get("time"));
			}
			if (paramsAll.get("lang") != null) {
				paramsMap.put("lang", paramsAll.get("lang"));
			}

			StringBuilder params = new StringBuilder();
			for (String key : paramsMap.keySet()) {
				params.append(key);
				params.append("=");
				params.append(paramsMap.get(key));
				params.append("&");
			}
			params.deleteCharAt(params.length() - 1);
			String paramsStr = params.toString();

			if (progressDialog == null) {
				progressDialog = new PopupProcessBar(DT01900.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				showProgressBar = true;
			}

			Handler csvHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String csv = (String) msg.obj;
					JSE01900DTO jse1900dto = analyzeJSE01900Csv(csv);
					ErrorJoho errorJoho = jse1900dto.errorJoho;
					tableFixHeaders.setTag(jse1900dto);

					if (!"0".equals(errorJoho.getErrCode())) {

						if (progressDialog != null && showProgressBar && !isFinishing()) {
							progressDialog.dismiss();
							progressDialog = null;
							showProgressBar = false;
						}
						return;
					}

					float density = getResources().getDisplayMetrics().density;

					tableTitle.setText(jse1900dto.senkuJyoho.getSenkuName());

					adapter = new DT01900TableAdapter(context, jse1900dto.jikokuTable, startContent, endContent, paramsAll, (TableFixHeaders) tableFixHeaders, tableTitle, addTableLayout,
							endTitle, addTableLayout2, addEndContent, addEndTitle, dt01900params);
					adapter.setW(width);
					adapter.setH(height);

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					float realHeight = dm.heightPixels;
					float realWidth = dm.widthPixels;

					float itemWidth, itemWeight, headTableHeight, headTableWeight;
					itemWidth = (float) width;
					itemWeight = (float) height;

					float startX = (float) (jse1900dto.colum - 0.5) * itemWidth - (realWidth - adapter.getWidth(-1)) / 2;
					if (startX < 0) {
						startX = 0;

					}

					float startY = (float) ((jse1900dto.row - 2.5) * itemWeight) - (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight - adapter.getHeight(-1)) / 2;
					if (startY < 0) {
						startY = 0;

					}

					headTableHeight = (float) dip2px(density, realHeight);
					headTableWeight = (float) (realWidth - width);

					double tMHeight = (double) headTableHeight / headTableWeight;

					tableFixHeaders.setCurrentScrollX((int) startX);
					tableFixHeaders.setCurrentScrollY((int) startY);

					tableFixHeaders.setCustomerInitAdapter(adapter);

					tableFixHeaders.setWh(tMHeight);

					addEndContent.setText("");
					endContent.setText("");
					addEndTitle.setVisibility(View.INVISIBLE);
					endTitle.setVisibility(View.INVISIBLE);

					// These fields are cleared to empty strings. reInit, onPause and
					// onClickBookmark test them with CommonUtility.isEmpty or isNotEmpty, so they
					// no longer see the added sections.
					dt01900params.setArvekiid("");
					dt01900params.setAdd_senkuid1("");
					dt01900params.setAdd_depekiid1("");
					dt01900params.setAddSenkuName1("");
					dt01900params.setAddSenkuName2("");
					dt01900params.setAdd_arvekiid1("");
					dt01900params.setAdd_senkuid2("");
					dt01900params.setAdd_depekiid2("");
					
					if (progressDialog != null && showProgressBar && !isFinishing()) {
						progressDialog.dismiss();
						progressDialog = null;
						showProgressBar = false;
					}
					if (jse1900dto.row != 0 && jse1900dto.colum != 0) {
						View sta = adapter.getView(jse1900dto.row - 3, jse1900dto.colum - 1, null, null);
						if (sta != null) {
							ViewGroup staLinear = (ViewGroup) sta;
							TableCellTextView staTextView = (TableCellTextView) ((ViewGroup) staLinear.getChildAt(0)).getChildAt(0);
							dt01900params.setTime(staTextView.getText());
						}
					}

					saveRiyoHistory();
				}
			};

			MyThread myThread = new MyThread(paramsStr, csvHandler);
			myThread.start();

		}
	}

	/**
	 * Delete action for the third grid. It empties addTableLayout2 and refetches the middle
	 * section with the query setAddTable1_2 sends. It lays the result out in addTableFixHeaders1
	 * with DT01900AddTableAdapter and clears the second added section's fields.
	 */
	public class myClickListener implements View.OnClickListener {

		private SenkuJyoho1901 senkuJyoho;

		public myClickListener(SenkuJyoho1901 senkuJyoho) {
			this.senkuJyoho = senkuJyoho;
		}

		@Override
		public void onClick(View arg0) {
			
			scrollFlg = false;

			addTableLayout2.removeAllViews();

			countAlertFlg = false;

			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("target", "JSE01900");
			paramsMap.put("senkuid", paramsAll.get("add_senkuid1"));
			paramsMap.put("depekiid", paramsAll.get("add_depekiid1"));
			paramsMap.put("view", "0");
			paramsMap.put("last", "0");
			
			if (paramsAll.get("date") != null) {
				paramsMap.put("date", paramsAll.get("date"));
			}
			
			if (paramsAll.get("trainid") != null) {
				paramsMap.put("trainid", paramsAll.get("trainid"));
			}
			
			if (paramsAll.get("ekiid") != null) {
				paramsMap.put("ekiid", paramsAll.get("ekiid"));
			}
			
			if (paramsAll.get("time") != null) {
				paramsMap.put("time", paramsAll.get("time"));
			}
			
			if (paramsAll.get("lang") != null) {
				paramsMap.put("lang", paramsAll.get("lang"));
			}
			
			StringBuilder params = new StringBuilder();
			for (String key : paramsMap.keySet()) {
				params.append(key);
				params.append("=");
				params.append(paramsMap.get(key));
				params.append("&");
			}
			params.deleteCharAt(params.length() - 1);
			String paramsStr = params.toString();

			if (progressDialog == null) {
				progressDialog = new PopupProcessBar(DT01900.this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				showProgressBar = true;
			}

			Handler csvHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					String csv = (String) msg.obj;
					JSE01900DTO jse1900dto = analyzeJSE01900Csv(csv);
					ErrorJoho errorJoho = jse1900dto.errorJoho;
					// The new DTO becomes addTableFixHeaders1's tag, so a later onStop saves it as
					// jse1900dto_2.
					addTableFixHeaders1.setTag(jse1900dto);

					if (!"0".equals(errorJoho.getErrCode())) {

						if (progressDialog != null && showProgressBar && !isFinishing()) {
							progressDialog.dismiss();
							progressDialog = null;
							showProgressBar = false;
						}
						return;
					}

					SenkuJyoho1901 addSenkuJyoho = new SenkuJyoho1901();
					addSenkuJyoho.setSenkuId(paramsAll.get("add_senkuid1"));

					float density = context.getResources().getDisplayMetrics().density;
					addTableTitle1.setText(jse1900dto.senkuJyoho.getSenkuName());
					addAdapter1_2 = new DT01900AddTableAdapter(context, jse1900dto.jikokuTable, paramsAll, addTableLayout, addTableLayout2, paramsAll.get("add_depekiid1"), addEndContent,
							addEndTitle, addSenkuJyoho, dt01900params);
					addAdapter1_2.setW(width);
					addAdapter1_2.setH(height);

					DisplayMetrics dm = new DisplayMetrics();
					((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

					float realHeight = dm.heightPixels;
					float realWidth = dm.widthPixels;

					float itemWidth, itemWeight, headTableHeight, headTableWeight;
					itemWidth = (float) width;
					itemWeight = (float) height;

					float startX = (float) (jse1900dto.colum - 0.5) * itemWidth - (realWidth - addAdapter1_2.getWidth(-1)) / 2;
					if (startX < 0) {
						startX = 0;

					}

					// Same offset as in setAddTable1_2, using addAdapter1_2's header height.
					float startY = (float) ((jse1900dto.row - 2.5) * itemWeight)
							- (realHeight - statusBarHeight - headerBarHeight - topHeight - titleHeight * 2 - adapterTmAdd1.getHeight(-1) - adapterTmAdd1.getHeight(0) * 2 - addAdapter1_2
									.getHeight(-1)) / 2;
					if (startY < 0) {
						startY = 0;

					}

					headTableHeight = (float) dip2px(density, realHeight);
					headTableWeight = (float) (realWidth - width);

					double tMHeight = (double) headTableHeight / headTableWeight;

					addTableFixHeaders1.setCurrentScrollX((int) startX);
					addTableFixHeaders1.setCurrentScrollY((int) startY);

					addTableFixHeaders1.setCustomerInitAdapter(addAdapter1_2);

					addTableFixHeaders1.setWh(tMHeight);

					addEndContent.setText("");
					addEndTitle.setVisibility(View.INVISIBLE);

					// add_arvekiid1 is cleared together with the second section, because
					// setAddTable2_2 is where it was recorded.
					dt01900params.setAdd_arvekiid1("");
					dt01900params.setAdd_senkuid2("");
					dt01900params.setAdd_depekiid2("");
					dt01900params.setAddSenkuName2("");
					if (progressDialog != null && showProgressBar && !isFinishing()) {
						progressDialog.dismiss();
						progressDialog = null;
						showProgressBar = false;
					}
					if (jse1900dto.row != 0 && jse1900dto.colum != 0) {
						View sta = addAdapter1_2.getView(jse1900dto.row - 3, jse1900dto.colum - 1, null, null);
						if (sta != null) {
							ViewGroup staLinear = (ViewGroup) sta;
							TableCellTextView staTextView = (TableCellTextView) ((ViewGroup) staLinear.getChildAt(0)).getChildAt(0);
							dt01900params.setTime(staTextView.getText());
						}
					}

					saveRiyoHistory();

				}
			};

			MyThread myThread = new MyThread(paramsStr, csvHandler);
			myThread.start();

		}
	}
}

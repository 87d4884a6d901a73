/*
 * Lets the user pick a departure airport, an arrival airport and a use date, then fetches and
 * shows the outbound and return timetables as two tables. Three CSV loads start the screen: the
 * date list, the departure list and, after each departure choice, the arrival list for that
 * departure. Each load runs on a MyThread worker whose text is posted to a Handler and parsed on
 * the main thread. Spinner buttons keep their list position in the view tag, with 0 meaning the
 * placeholder entry, and setData holds the date choice shared by the dialog, the search and the
 * startup restore. Values from the "params" intent extra are applied once, as each list first
 * arrives.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01000DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.BackRoad;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ComeRoad;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01000ListView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.OnWheelChangedListener;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.WheelView;
import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.AbstractWheelTextAdapter;

public class DT01000 extends BaseActivity {

	/**
	 * Screen metrics read once in init; widthPixels sizes the spinner buttons and every table
	 * column.
	 */
	private DisplayMetrics dm;
	/**
	 * Id of the chosen arrival airport, or "" while the arrival button shows its placeholder;
	 * setKuukouEnd uses it to keep the choice when the arrival list is reloaded for a new
	 * departure.
	 */
	private String arrID;
	/**
	 * Parsed date reply; stays null until handlerC0001riyohi gets error code "0", and the date
	 * button refuses to open its dialog while it is null.
	 */
	private JSEC0001DTO jsec0001dto;
	private ArrayAdapter<Object> adapterStart;
	private ArrayAdapter<Object> adapterEnd;
	private Context context;
	private Button startSpinnerButton;
	private Button endSpinnerButton;
	private Button riyohiButton;
	private Button kukoSearch;
	private LinearLayout comeTable;
	private LinearLayout backTable;
	private TextView riyohi_text2;
	/**
	 * Display text of every selectable day, rebuilt each time the date dialog opens; textColors
	 * holds an RGB triple at the same index.
	 */
	private String[] dates;
	private WheelView wheelView2;
	private PopupWindow startSpinnerWindow;
	private PopupWindow endSpinnerWindow;
	private DT01000ListView startSpinnerList;
	private DT01000ListView endSpinnerList;
	private LinearLayout startPopWinLayout;// 出発空港ListView
	private LinearLayout endPopWinLayout;// 到着空港ListView
	private List<Integer[]> textColors;
	/**
	 * Rows of {type id, type name} for the date-type wheel, in the order the reply lists them.
	 */
	private String[][] dataTypeNames;
	private String[] endArrayString;
	private final int wrapContent = WindowManager.LayoutParams.WRAP_CONTENT;
	private final int fillParent = WindowManager.LayoutParams.FILL_PARENT;
    /**
     * Set after the first successful arrival list so setBeginning applies the intent parameters
     * only once.
     */
    private boolean beginFlag;
    /**
     * Current date choice. Two elements {type id, label} come from setRiyohi; five elements {type
     * id, type name, shown text, type wheel index, day wheel index} come from the dialog's setting
     * button. Type id "3" means a single day was picked, and kukoSearch and setBeginning derive
     * the request date from this layout.
     */
    private Object[] setData;
    private int wheel1pos;
    private int wheel2pos;
    /**
     * Day-wheel adapter; replaced whenever the wheel switches between the day list and the single
     * dash entry, and read by the setting button to get the chosen text.
     */
    private WheelViewAdpater2 adapter2;
    /**
     * Sole entry of the day wheel when the chosen type is not "3"; the setting button rejects it
     * when the type is "3".
     */
    private String line = "―";
    /**
     * Airport ids aligned with the list entries after the placeholder: a button tag n of 1 or more
     * maps to startID[n - 1] or endID[n - 1].
     */
    private String[] startID;
    private String[] endID;
    /**
     * True while a memo dialog is open, so another tap on a shortened memo does not stack a second
     * dialog.
     */
    private boolean memoFlg;
    private Intent intent;
    /**
     * Written by setRiyohi from the "date" parameter: the type id, or year, month and day joined
     * without zero padding.
     */
    private String dateType;
    
    /**
     * Names and ids of the last searched pair, captured in requestSearchKuko and reused by the
     * bookmark, the history entry and the usage log.
     */
    private String bookmarkDepName;
    private String bookmarkArvName;
    private String bookmarkDepID;
    private String bookmarkArvID;
    /**
     * True after the last search reply had error code "0"; it enables bookmarking and a repeat
     * search in onResume.
     */
    private boolean isSearchedFlag;
    /**
     * Set once the departure from the intent parameters has been applied, so later departure
     * replies do not reapply it.
     */
    private boolean setBegingStart;
    private boolean startWinFlg;
    private boolean endWinFlg;
	
	/**
	 * Life cycle
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.dt01000);
		// init has to run first because the reply handlers write into the buttons, popup lists and
		// text view it looks up. The two loads below run on separate threads and can return in
		// either order.
		init();
		requestRiyohi();
		requestKuukouStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeating the search rebuilds both tables, so they pick up a text size changed through
		// getTextSize; it also appends another history entry and usage line.
		if(isSearchedFlag){
			kukoSearch();
		}
	}
	/**
	 * initialize view controls
	 */
	@SuppressWarnings("deprecation")
	private void init() {
		super.checkValid();
		setHeaderTitle(getString(R.string.title_dt01000));
		context = this;
		// Empty strings rather than null, because setKuukouEnd calls arrID.equals and the
		// bookmark, history and log builders concatenate these values.
		arrID = "";
		bookmarkDepID ="";
		bookmarkArvID ="";
		bookmarkDepName ="";
		bookmarkArvName ="";
		intent = getIntent();
		startSpinnerButton = (Button) findViewById(R.id.dt01000_start);
		endSpinnerButton = (Button) findViewById(R.id.dt01000_end);
		riyohiButton = (Button) findViewById(R.id.dt01000_riyohi);
		riyohi_text2 = (TextView) findViewById(R.id.dt01000_riyohi_text2);
		kukoSearch = (Button) findViewById(R.id.dt01000_kukoSearch);
		comeTable = (LinearLayout) findViewById(R.id.dt01000_comeTable);
		backTable = (LinearLayout) findViewById(R.id.dt01000_backTable);
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int totalWidth = dm.widthPixels;
		// Three quarters of the screen width after a 42 dp margin; with 720 px and 42 dp coming to
		// 60 px, (720 - 60) / 4 * 3 = 495.
		int width = (totalWidth - CommonUtility.dip2px(this, 42)) / 4 * 3;
		
		// Each spinner button gets half of that width, 247 px in the example above.
		startSpinnerButton.getLayoutParams().width = width/2;//スピナーの大きさ
		endSpinnerButton.getLayoutParams().width = width/2;//スピナーの大きさ
		
		// The popups have to exist before any list reply arrives, since setKuukouStart,
		// setKuukouEnd and requestKuukouEnd set adapters on their lists.
		popStartSpinnerWin();//出発地ListView
		popEndSpinnerWin();//到着地ListView
		
		startSpinnerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The width is recomputed on each open because the button only has a width after
				// layout; the popup is 5 px narrower and shown 3 px right of and 1 px above the
				// button's lower left corner.
				startSpinnerWindow.setWidth(startSpinnerButton.getWidth() - 5);
				startSpinnerWindow.update();
				// 此处设置显示位置
				startSpinnerWindow.showAsDropDown(startSpinnerButton, 3, -1);
			}
		});

		endSpinnerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endSpinnerWindow.setWidth(endSpinnerButton.getWidth() - 5);
				endSpinnerWindow.update();
				endSpinnerWindow.showAsDropDown(endSpinnerButton, 3, -1);
			}
		});
		
		kukoSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				kukoSearch();
				
			}
		});
		bindDateSetEvents();
	}
	
	/**
	 * save DT01000 Riyohistory
	 */
	private void saveRiyoHistory(String date) {
		// Usage line of key=value pairs joined by "&"; the airport ids are the ones
		// requestSearchKuko stored just before this runs.
		StringBuilder sb = new StringBuilder();
		sb.append("gamenid").append("=").append("DT01000").append("&");
		sb.append("dep_airportid").append("=").append(bookmarkDepID).append("&");
		sb.append("arv_airport_id").append("=").append(bookmarkArvID).append("&");
		sb.append("date").append("=").append(date).append("&");
		sb.append("os_type").append("=").append("2");
		Log.v("DT01000RIYO", sb.toString());
		// Each search adds a line with the current time.
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[] { sb.toString(), CommonUtility.getCurrentFormatDate2() }, Context.MODE_APPEND);
	}
	
	/**
	 * http serach kuko
	 */
	private void kukoSearch(){
		// 出発/到着空港ボタンチェック
		if (!checkStartAndEnd()) {
			return;
		}
		// Tags hold list positions and checkStartAndEnd has just ruled out the placeholder text,
		// so tag - 1 indexes the id arrays.
		String comeDepID = startID[(Integer) startSpinnerButton.getTag()-1];// 出発空港id
		String comeArvID = endID[(Integer) endSpinnerButton.getTag()-1];// 到着空港id
		// 日付選択
		if (setData == null) {
			// Without any date choice yet the search is skipped silently.
			return;
		}
		
		String date;
		// Picks the date text: a five-element choice of type "3" uses the shown day at index 2, a
		// two-element choice of type "3" uses its label at index 1, and any other choice sends its
		// type id, for example "1", as the date.
		if(setData.length==5 && setData[0].equals("3")){
			date = (String) setData[2];
		} else if(setData.length==2 && setData[0].equals("3")){
			date = (String) setData[1];
		} else{
			date = (String) setData[0];
		}
		// A one-character value such as a type id is sent as is. Longer text is read as year,
		// marker, month, marker, day, marker using the three marker strings from resources, each
		// marker taken as one character wide.
		if (date.length() > 1) {
			int yearIndex = date
					.indexOf(getString(R.string.dt01000_year));
			int monthIndex = date
					.indexOf(getString(R.string.dt01000_month));
			int dayIndex = date.indexOf(getString(R.string.dt01000_day));

			String year = date.substring(0, yearIndex);
			String month = date.substring(yearIndex + 1, monthIndex);
			String day = date.substring(monthIndex + 1, dayIndex);

			// 一桁なら"0"を付加
			if (Integer.valueOf(month).intValue() < 10) {
				// Month and day are padded to two digits: a month of 3 and a day of 12 give the
				// suffix "0312" after the year.
				month = "0" + month;
			}
			if (Integer.valueOf(day).intValue() < 10) {
				day = "0" + day;
			}
			date = year + month + day;
		}
		// The search call comes first because it stores the bookmark ids and names that setHistory
		// and saveRiyoHistory read right after.
		requestSearchKuko(comeDepID, comeArvID, date);
		setHistory(date);// 検索履歴
		saveRiyoHistory(date); //共通利用履歴write
	}
	
	private void setBeginning() {
		// Applies the "params" intent extra once the first arrival list is in: selects the arrival
		// from arv_airport_id and, when both airports and a date are known, starts a search at
		// once.
		String params = intent.getStringExtra("params");// 到着空港
		if (params == null) {
			return;
		}
		// Parameters are key=value pairs joined by "&"; the -1 limit keeps an empty value, so
		// qs[1] exists even for "key=".
		String[] ps = params.split("&");
		int index = 0;
		for (int loopCount = 0; loopCount < ps.length; loopCount++) {
			String[] qs = ps[loopCount].split("=", -1);
			if (!qs[0].equals("arv_airport_id")){
				continue;
			}
			// Values that are empty or consist only of full-width spaces are skipped.
			if(!CommonUtility.isNotEmpty(qs[1])){
				continue;
			}
			if(!CommonUtility.isNotEmpty(qs[1].replaceAll("　", ""))){
				continue;
			}
			// A match at index i is shown at list position i + 1, since position 0 holds the
			// placeholder.
			for (int i = 0; i < endID.length; i++) {
				if (endID[i].equals(qs[1])) {
					endSpinnerButton.setText(endArrayString[i+1]);
					endSpinnerButton.setTag(i+1);
					arrID = qs[1];
					break;
				}
				index++;
			}
			// index counts the ids passed without a match; reaching endID.length means none
			// matched and the arrival falls back to the placeholder.
			if (index == endID.length) {
				endSpinnerButton.setText(endArrayString[0]);
				endSpinnerButton.setTag(0);
			}
		}
		// 出発/到着空港ボタンチェック
		if (!checkStartAndEnd()) {
			return;
		}
		// Reached only when checkStartAndEnd passed, which shows its alerts otherwise. setData
		// comes from the date reply; when that reply has not arrived yet the method returns below
		// and no automatic search runs.
		String comeDepID = startID[(Integer) (startSpinnerButton.getTag()) - 1];// 出発空港id
		String comeArvID = endID[(Integer) (endSpinnerButton.getTag()) - 1];// 到着空港id
		// 日付選択
		if (setData == null) {
			return;
		}
		String date = "";
		// Same date derivation as kukoSearch for the two-element layout written by setRiyohi; any
		// other layout uses element 0.
		if (setData.length == 2 && setData[0].equals("3")) {
			date = (String) setData[1];
		} else {
			date = (String) setData[0];
		}
		if (date.length() > 1) {
			int yearIndex = date
					.indexOf(getString(R.string.dt01000_year));
			int monthIndex = date
					.indexOf(getString(R.string.dt01000_month));
			int dayIndex = date.indexOf(getString(R.string.dt01000_day));

			String year = date.substring(0, yearIndex);
			String month = date.substring(yearIndex + 1, monthIndex);
			String day = date.substring(monthIndex + 1, dayIndex);

			// 一桁なら"0"を付加
			if (Integer.valueOf(month).intValue() < 10) {
				month = "0" + month;
			}
			if (Integer.valueOf(day).intValue() < 10) {
				day = "0" + day;
			}
			date = year + month + day;
		}
		// Unlike kukoSearch, this automatic search writes no history entry and no usage line.
		requestSearchKuko(comeDepID, comeArvID, date);
	}
	
	/**
	 * 出発/到着空港ボタンチェック
	 */
	private boolean checkStartAndEnd(){
		// The placeholder is detected by comparing the button text with the placeholder string,
		// not by the tag.
		boolean flag = true;
		if (startSpinnerButton.getText().equals(
				getString(R.string.dt01000_start))) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.Message_M0021))
					.setPositiveButton(getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface paramDialogInterface, int paramInt) {
									paramDialogInterface.dismiss();
								}

							}).create();
			dialog.show();
			return false;
		}
		if (endSpinnerButton.getText().equals(
				getString(R.string.dt01000_end))) {
			// An intent extra "DT0500" of "1" suppresses the missing-arrival alert once; it is
			// reset to "0" so later checks show the alert again.
			if (!"1".equals(intent.getStringExtra("DT0500"))) {
				AlertDialog dialog = new AlertDialog.Builder(this).setMessage(
						getString(R.string.Message_M0022)).setPositiveButton(
						getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface paramDialogInterface,
									int paramInt) {
								paramDialogInterface.dismiss();
							}

						}).create();
				dialog.show();
			}
			intent.putExtra("DT0500", "0");
			return false;
		}
		
		return flag;
	}
	
	/**
	 * http connect
	 */
	private void requestSearchKuko(String comeDepID, String comeArvID,
			String date) {
		// The pair is recorded before the request, so the bookmark and history use these values
		// even if the buttons change while the reply is pending.
		bookmarkDepName = startSpinnerButton.getText().toString();
		bookmarkArvName =  endSpinnerButton.getText().toString();
		bookmarkDepID = comeDepID;
		bookmarkArvID = comeArvID;
		// Request parameters: target JSE01001 with the two ids and the date; the HashMap yields
		// keys in no fixed order, each written as key=value followed by "&", and the last "&" is
		// removed.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("target", "JSE01001");
		paramsMap.put("dep_airportid", comeDepID);
		paramsMap.put("arv_airportid", comeArvID);
		paramsMap.put("date", date);

		StringBuilder sb = new StringBuilder();
		for (String key : paramsMap.keySet()) {
			sb.append(key).append("=").append(paramsMap.get(key)).append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		// This load goes through MyThread, like the others, and the reply is handled on the main
		// thread.
		new MyThread(sb.toString(), new Handler() {
			@Override
			public void handleMessage(Message paramMessage) {
				// MyThread always sends arg1 = 1, so this return does not trigger for its
				// messages.
				if (paramMessage.arg1 == 0) {
					return;
				}
				String csv = (String) paramMessage.obj;

				JSE01001DTO future = analyzeJSE01001Csv(csv);

				ErrorJoho errorJoho = future.errorJoho;
				String errCode = errorJoho.getErrCode();
				// On an error code the message is shown, bookmarking is disabled and the tables
				// keep their previous contents.
				if (!"0".equals(errCode)) {
					String msg = errorJoho.getErrMsg();
					CommonUtility.showErrorMessage(DT01000.this, msg);
					isSearchedFlag=false;
					return;
				}
				isSearchedFlag=true;
				// Both tables are emptied before rebuilding so repeated searches do not pile up
				// rows.
				comeTable.removeAllViews();
				backTable.removeAllViews();
				List<ComeRoad> comeRoadJohos = future.ComeRoadJohos;// 行き
				List<BackRoad> backRoadJohos = future.BackRoadJohos;// 帰り
				setComeRoadTable(comeRoadJohos);// 行き
				setBackRoadTable(backRoadJohos);// 帰り
			}
		}).start();
	}
	
	/**
	 * http connect 出発空港
	 */
	private void requestKuukouStart() {
		// Departure list request with only the target JSE01000; the reply goes to
		// handler01000start.
		Map<String, String> params = new HashMap<String, String>();
		params.put("target", "JSE01000");
		testCSVload(params, handler01000start);
	}
	/**
	 * http connect 到着空港
	 */
	private void requestKuukouEnd() {
		// With no departure chosen the arrival list shrinks locally to its placeholder and no
		// request is sent; otherwise the arrivals for the chosen departure id are requested with
		// target JSE01002.
		if (startSpinnerButton.getText().equals(getString(R.string.dt01000_start))) {
			
			endArrayString = new String[1];
			endArrayString[0] = getString(R.string.dt01000_end);
			adapterEnd = new ArrayAdapter<Object>(context,
					R.layout.simple_spinner_item, endArrayString);
			endSpinnerList.setAdapter(adapterEnd);
			setListViewHeight(endArrayString,endPopWinLayout);

			endSpinnerButton.setText(endArrayString[0]);
			endSpinnerButton.setTag(0);
			arrID = "";
		} else {
			// Tag n of 1 or more maps to startID[n - 1].
			String startKey = startID[(Integer) startSpinnerButton.getTag() - 1].toString();

			Map<String, String> params = new HashMap<String, String>();
			params.put("target", "JSE01002");
			params.put("dep_airportid", startKey);
			testCSVload(params, handler01000end);
		}
	}
	
	/**
	 * http connect 利用日
	 */
	private void requestRiyohi() {
		// Date list request: target JSEC0001 with type 1; the reply goes to handlerC0001riyohi.
		Map<String, String> params = new HashMap<String, String>();
		params.put("target", "JSEC0001");
		params.put("type", "1");
		testCSVload(params, handlerC0001riyohi);
	}
	
	/**
	 * set Table 行き
	 */
	private void setComeRoadTable(List<ComeRoad> comeRoads) {
		// Builds the outbound table: a title row naming departure then arrival, a header row of
		// six column names, and one row per ComeRoad. setBackRoadTable repeats this with the
		// airports swapped.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		LinearLayout tableTitle = (LinearLayout) layoutInflater.inflate(
				R.layout.dt01000_table_title, null);
		// Each airport name gets half of the screen width left after the arrow width and 40 dp;
		// the second name is 10 px wider.
		ImageView rightArrow = (ImageView) tableTitle
				.findViewById(R.id.dt01100_rigthArrow);
		// titleの表の幅
		int tableTitleWidth = (dm.widthPixels - rightArrow.getWidth() 
				- CommonUtility.dip2px(this, 40) )/ 2;
		// 空港名
		TextView title1 = (TextView) tableTitle.findViewById(R.id.dt01100_title1);
		title1.setTextSize(getTextSize());
		title1.setText(startSpinnerButton.getText().toString());
		title1.setWidth(tableTitleWidth);
		TextView title2 = (TextView) tableTitle.findViewById(R.id.dt01100_title2);
		title2.setTextSize(getTextSize());
		title2.setText(endSpinnerButton.getText());
		title2.setWidth(tableTitleWidth+10);
		comeTable.addView(tableTitle, new TableLayout.LayoutParams(fillParent, wrapContent));// 行き

		LinearLayout tableTitleData = (LinearLayout) layoutInflater.inflate(
				R.layout.dt01000_table_data_title, null);
		tableTitleData.setBackgroundResource(R.drawable.dt01000_tabledata_style);
		int totalWidth =  dm.widthPixels;
		// Column widths in tenths of the screen: with 720 px the base is 72, giving 72 and 72 for
		// the times, 86 and 86 for the next two columns, 172 for the aircraft type and 239 for the
		// memo.
		int widthBase = totalWidth / 10;
		// 出発
		TextView tableTitleStart1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_start1);
		tableTitleStart1.setText(getString(R.string.dt01000_tableTitle_start));
		tableTitleStart1.setWidth(widthBase);
		tableTitleStart1.setTextSize(getTextSize() - 5);
		// 到着
		TextView tableTitleEnd1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_end1);
		tableTitleEnd1.setText(getString(R.string.dt01000_tableTitle_end));
		tableTitleEnd1.setWidth(widthBase);
		tableTitleEnd1.setTextSize(getTextSize() - 5);
		// 運行会社
		TextView tableTitleComp1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_comp1);
		tableTitleComp1.setText(getString(R.string.dt01000_tableTitle_comp));
		// 1.2, 2.4 and 3.6 base units are truncated to whole pixels after multiplying.
		int widthBase1 = (int) (widthBase * 1.2);
		tableTitleComp1.setWidth(widthBase1);
		tableTitleComp1.setTextSize(getTextSize() - 5);
		// 機種名
		TextView tableTitleNikuName1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_nikuName1);
		tableTitleNikuName1.setText(getString(R.string.dt01000_tableTitle_nikuName));
		tableTitleNikuName1.setWidth(widthBase1);
		tableTitleNikuName1.setTextSize(getTextSize() - 5);
		// 航空機種
		TextView tableTitleAirType1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_airType1);
		tableTitleAirType1.setText(getString(R.string.dt01000_tableTitle_airType));
		int widthBase2 = (int) (widthBase * 2.4);
		tableTitleAirType1.setWidth(widthBase2);
		tableTitleAirType1.setTextSize(getTextSize() - 5);
		// 備考
		TextView tableTitleMemo1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_memo1);
		tableTitleMemo1.setText(getString(R.string.dt01000_tableTitle_memo));
		// The memo column is 3.6 units less 20 px.
		int widthBase3 = (int) (widthBase * 3.6 - 20);
		tableTitleMemo1.setWidth(widthBase3);
		tableTitleMemo1.setTextSize(getTextSize() - 5);
		
		comeTable.addView(tableTitleData);// title

		for (int i = 0; i < comeRoads.size(); i++) {

			LinearLayout tableData = (LinearLayout) layoutInflater.inflate(
					R.layout.dt01000_table_data_content, null);
			// Rows alternate backgrounds, with the first data row (i = 0) white and the next
			// silver.
			tableData
					.setBackgroundResource(i % 2 == 0 ? R.drawable.dt01000_tablerow_white
							: R.drawable.dt01000_tablerow_silver);
			// 出発
			TextView tableStart = (TextView) tableData
					.findViewById(R.id.dt01000_tableTitle_start);
			tableStart.setText(comeRoads.get(i).getStartTime());
			tableStart.setTextSize(getTextSize() - 5);
			tableStart.setWidth(widthBase);
			// 到着
			TextView tableEnd = (TextView) tableData
					.findViewById(R.id.dt01000_tableTitle_end);
			tableEnd.setText(comeRoads.get(i).getEndTime());
			tableEnd.setTextSize(getTextSize() - 5);
			tableEnd.setWidth(widthBase);
			// 運行会社
			TextView tableComp = (TextView) tableData
					.findViewById(R.id.dt01000_tableTitle_comp);
			// With a company URL the name becomes an HTML link that LinkMovementMethod makes
			// tappable; without one it is plain text.
			if (CommonUtility.isEmpty(comeRoads.get(i).getCompURL())) {
				tableComp.setText(comeRoads.get(i).getCompName());
			} else {
				String compNameUrl = "<a href='"
						+ comeRoads.get(i).getCompURL() + "'>"
						+ comeRoads.get(i).getCompName() + "</a>";
				tableComp.setText(Html.fromHtml(compNameUrl));
				tableComp.setMovementMethod(LinkMovementMethod.getInstance());
			}
			tableComp.setTextSize(getTextSize() - 5);
			tableComp.setWidth(widthBase1);
			// 機種名
			TextView tableNikuName = (TextView) tableData
					.findViewById(R.id.dt01000_tableTitle_nikuName);
			tableNikuName.setText(comeRoads.get(i).getNikuName());
			tableNikuName.setTextSize(getTextSize() - 5);
			tableNikuName.setWidth(widthBase1);
			// 航空機種
			TextView tableAirType = (TextView) tableData
					.findViewById(R.id.dt01000_tableTitle_airType);
			tableAirType.setText(comeRoads.get(i).getAirType());
			// The aircraft type cell uses a size 2 smaller than the other data cells, which use
			// getTextSize() - 5.
			tableAirType.setTextSize(getTextSize() - 7);
			tableAirType.setWidth(widthBase2);
			// 備考
			TextView tableMemo = (TextView) tableData
					.findViewById(R.id.dt01000_tableTitle_memo);// memo
			String memo = comeRoads.get(i).getMemo();
			// Memos over 10 characters show their first 9 characters plus the ellipsis resource,
			// so a 15-character memo shows characters 0 to 8 and its row opens the full text on
			// tap.
			if (memo.length() > 10) {
				String memoThreepoint = memo.substring(0, 9)
						+ getString(R.string.dt01000_memo_threepoint);
				tableMemo.setText(memoThreepoint);
				// タップで備考の全文をダイアログ表示
				tableMemo.setOnClickListener(new MyOnClickListener(comeRoads.get(i).getMemo()));	

			} else {
				tableMemo.setText(comeRoads.get(i).getMemo());
			}
			tableMemo.setTextSize(getTextSize() - 5);
			tableMemo.setWidth(widthBase3);

			comeTable.addView(tableData);// data
		}
	}

	/**
	 * set Table 帰り
	 */
	private void setBackRoadTable(List<BackRoad> backRoads) {
		// Same layout and widths as setComeRoadTable, filled from the return list.
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		LinearLayout tableTitle = (LinearLayout) layoutInflater.inflate(
				R.layout.dt01000_table_title, null);
		ImageView rightArrow = (ImageView) tableTitle
				.findViewById(R.id.dt01100_rigthArrow);
		// titleの表の幅
		int tableTitleWidth = (dm.widthPixels - rightArrow.getWidth() 
				- CommonUtility.dip2px(this, 40) )/ 2;
		// 空港名
		TextView title1 = (TextView) tableTitle.findViewById(R.id.dt01100_title1);
		title1.setTextSize(getTextSize());
		// The title runs from arrival to departure because these rows are the return trips.
		title1.setText(endSpinnerButton.getText());
		title1.setWidth(tableTitleWidth);
		TextView title2 = (TextView) tableTitle.findViewById(R.id.dt01100_title2);
		title2.setTextSize(getTextSize());
		title2.setText(startSpinnerButton.getText().toString());
		title2.setWidth(tableTitleWidth+10);
		backTable.addView(tableTitle, new TableLayout.LayoutParams(fillParent, wrapContent));// 帰り

		LinearLayout tableTitleData = (LinearLayout) layoutInflater.inflate(
				R.layout.dt01000_table_data_title, null);
		tableTitleData.setBackgroundResource(R.drawable.dt01000_tabledata_style);
		int totalWidth =  dm.widthPixels;
		int widthBase = totalWidth / 10;
		// 出発
		TextView tableTitleStart1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_start1);
		tableTitleStart1.setText(getString(R.string.dt01000_tableTitle_start));
		tableTitleStart1.setWidth(widthBase);
		tableTitleStart1.setTextSize(getTextSize() - 5);
		// 到着
		TextView tableTitleEnd1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_end1);
		tableTitleEnd1.setText(getString(R.string.dt01000_tableTitle_end));
		tableTitleEnd1.setWidth(widthBase);
		tableTitleEnd1.setTextSize(getTextSize() - 5);
		// 運行会社
		TextView tableTitleComp1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_comp1);
		tableTitleComp1.setText(getString(R.string.dt01000_tableTitle_comp));
		int widthBase1 = (int) (widthBase * 1.2);
		tableTitleComp1.setWidth(widthBase1);
		tableTitleComp1.setTextSize(getTextSize() - 5);
		// 機種名
		TextView tableTitleNikuName1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_nikuName1);
		tableTitleNikuName1.setText(getString(R.string.dt01000_tableTitle_nikuName));
		tableTitleNikuName1.setWidth(widthBase1);
		tableTitleNikuName1.setTextSize(getTextSize() - 5);
		// 航空機種
		TextView tableTitleAirType1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_airType1);
		tableTitleAirType1.setText(getString(R.string.dt01000_tableTitle_airType));
		int widthBase2 = (int) (widthBase * 2.4);
		tableTitleAirType1.setWidth(widthBase2);
		tableTitleAirType1.setTextSize(getTextSize() - 5);
		// 備考
		TextView tableTitleMemo1 = (TextView) tableTitleData
				.findViewById(R.id.dt01000_tableTitle_memo1);
		tableTitleMemo1.setText(getString(R.string.dt01000_tableTitle_memo));
		int widthBase3 = (int) (widthBase * 3.6 - 20);
		tableTitleMemo1.setWidth(widthBase3);
		tableTitleMemo1.setTextSize(getTextSize() - 5);

		backTable.addView(tableTitleData);// title

		// Rows use the same alternating backgrounds and column widths as the outbound table.
		for (int i = 0; i < backRoads.size(); i++) {
			LinearLayout tableData = (LinearLayout) layoutInflater.inflate(
					R.layout.dt01000_table_data_content, null);
			tableData
					.setBackgroundResource(i % 2 == 0 ? R.drawable.dt01000_tablerow_white
							: R.drawable.dt01000_tablerow_silver);
			// 出発
			TextView tableStart = (TextView) tableData.findViewById(R.id.dt01000_tableTitle_start);
			tableStart.setText(backRoads.get(i).getStartTime());
			tableStart.setTextSize(getTextSize() - 5);
			tableStart.setWidth(widthBase);
			// 到着
			TextView tableEnd = (TextView) tableData.findViewById(R.id.dt01000_tableTitle_end);
			tableEnd.setText(backRoads.get(i).getEndTime());
			tableEnd.setTextSize(getTextSize() - 5);
			tableEnd.setWidth(widthBase);
			// 運行会社
			TextView tableComp = (TextView) tableData.findViewById(R.id.dt01000_tableTitle_comp);
			if (CommonUtility.isEmpty(backRoads.get(i).getCompURL())) {
				tableComp.setText(backRoads.get(i).getCompName());
			} else {
				String compNameUrl = "<a href='"
						+ backRoads.get(i).getCompURL() + "'>"
						+ backRoads.get(i).getCompName() + "</a>";
				tableComp.setText(Html.fromHtml(compNameUrl));
				tableComp.setMovementMethod(LinkMovementMethod.getInstance());
			}
			tableComp.setTextSize(getTextSize() - 5);
			tableComp.setWidth(widthBase1);
			// 機種名
			TextView tableNikuName = (TextView) tableData
					.findViewById(R.id.dt01000_tableTitle_nikuName);
			tableNikuName.setText(backRoads.get(i).getNikuName());
			tableNikuName.setTextSize(getTextSize() - 5);
			tableNikuName.setWidth(widthBase1);
			// 航空機種
			TextView tableAirType = (TextView) tableData
					.findViewById(R.id.dt01000_tableTitle_airType);
			tableAirType.setText(backRoads.get(i).getAirType());
			tableAirType.setTextSize(getTextSize() - 7);
			tableAirType.setWidth(widthBase2);
			// 備考
			TextView tableMemo = (TextView) tableData
					.findViewById(R.id.dt01000_tableTitle_memo);// memo
			String memo = backRoads.get(i).getMemo();
			if (memo.length() > 10) {
				String memoThreepoint = memo.substring(0, 9)
						+ getString(R.string.dt01000_memo_threepoint);
				tableMemo.setText(memoThreepoint);
				// タップで備考の全文をダイアログ表示
				tableMemo.setOnClickListener(new MyOnClickListener(backRoads.get(i).getMemo()));
			} else {
				tableMemo.setText(backRoads.get(i).getMemo());
			}
			tableMemo.setTextSize(getTextSize() - 5);
			tableMemo.setWidth(widthBase3);
			backTable.addView(tableData);// data

		}
	}

	/**
	 * setKuukouStart method
	 */
	private void setKuukouStart(String[] airport) {
		// Builds the departure list with the placeholder first and the names after it; a null
		// array leaves only the placeholder. The button is reset to the placeholder on every
		// reply.
		String[] airportDatas = null;
		if (airport == null) {
			airportDatas = new String[1];
			airportDatas[0] = context.getString(R.string.dt01000_start);
		} else {
			airportDatas = new String[airport.length + 1];
			airportDatas[0] = context.getString(R.string.dt01000_start);
			int j = 0;
			for (int i = 0; i < airport.length; i++) {
				airportDatas[++j] = airport[i];
			}
		}
		adapterStart = new ArrayAdapter<Object>(context,
				R.layout.simple_spinner_item, airportDatas);
		setListViewHeight(airportDatas,startPopWinLayout);
		startSpinnerList.setAdapter(adapterStart);
		startSpinnerButton.setText(airportDatas[0]);
		startSpinnerButton.setTag(0);
		// With the button on the placeholder this call shrinks the arrival list to its placeholder
		// without a request.
		requestKuukouEnd();// 到着空港

		// Only for the first departure list: selects the airport from dep_airportid, or the
		// placeholder when no id matches.
		if (!setBegingStart) {
			String params = intent.getStringExtra("params");// 出発空港
			if (params == null) {
				return;
			}
			String[] ps = params.split("&");
			int k = 0;
			for (int j = 0; j < ps.length; j++) {
				String[] qs = ps[j].split("=", -1);
				// The value has to be non-blank and startID present before the ids are searched.
				if (qs[0].equals("dep_airportid") && CommonUtility.isNotEmpty(qs[1]) && CommonUtility.isNotEmpty(qs[1].replaceAll("　", "")) && startID!=null) {
					for (int i = 0; i < startID.length; i++) {
						if (startID[i].equals(qs[1])) {
							startSpinnerButton.setText(airportDatas[i+1]);
							startSpinnerButton.setTag(i+1);
							break;
						}
						k++;
					}
					// k counts ids passed without a match; reaching startID.length means the
					// parameter matched nothing.
					if (k == startID.length) {
						startSpinnerButton.setText(airportDatas[0]);
						startSpinnerButton.setTag(0);
					}
				}
			}
			// This second call loads the arrivals for the restored departure; the first call above
			// ran while the button still showed the placeholder.
			requestKuukouEnd();// 到着空港
			setBegingStart = true;
		}
	}

	/**
	 * setKuukouEnd method
	 */
	private void setKuukouEnd(String[] arrive) {
		// Arrival list in the same layout as the departure list; endArrayString keeps it because
		// setBeginning and the handlers read the placeholder and names from it.
		String[] airportDatas = new String[arrive.length + 1];
		airportDatas[0] = context.getString(R.string.dt01000_end);
		int j = 0;
		for (int i = 0; i < arrive.length; i++) {
			airportDatas[++j] = arrive[i];
		} 
		endArrayString = airportDatas;
		adapterEnd = new ArrayAdapter<Object>(context,
				R.layout.simple_spinner_item, endArrayString);
		endSpinnerList.setAdapter(adapterEnd);
		setListViewHeight(endArrayString,endPopWinLayout);
		int index = 0;
		// handler01000end has already returned when the departure tag is 0, so tag - 1 is a valid
		// index here.
		String start = startID[(int) (startSpinnerButton.getTag()) -1].toString();
		// The arrival selection is dropped when it equals the departure id or is missing from the
		// new list. Otherwise the button keeps its text and its tag moves to the new position.
		if (!start.equals(arrID)) {
			for (int i = 0; i < endID.length; i++) {
				if (arrID.equals(endID[i])) {
					endSpinnerButton.setTag(i + 1);
					index++;
					break;
				}
			}
			if (index == 0) {
				endSpinnerButton.setText(endArrayString[0]);
				endSpinnerButton.setTag(0);
				arrID = "";
			}
		} else {
			endSpinnerButton.setText(endArrayString[0]);
			endSpinnerButton.setTag(0);
			arrID = "";
		}
	}

	/**
	 * setRiyoHi method
	 */
	private void setRiyohi(List<RiyohiTypeJoho> riyohiTypeJohos,
			List<RiyohiJoho> riyohiJohos) {
		// Sets the first date choice. Without parameters, and in every fallback below, the first
		// date type of the reply is chosen as a two-element setData.
		String params = intent.getStringExtra("params");// 利用日
		if (params == null) {
			String riyohiText1 = jsec0001dto.riyohiTypeJohos.get(0).getName();
			riyohi_text2.setText(riyohiText1);

			setData = new Object[] {String.valueOf(jsec0001dto.riyohiTypeJohos.get(0).getId()),riyohiText1};
			return;
		}
		// Same key=value parsing as setBeginning; only a non-blank "date" value selects something
		// other than the first type.
		String[] ps = params.split("&");
		int k = 0;
		for (int j = 0; j < ps.length; j++) {
			String[] qs = ps[j].split("=", -1);
			if (qs[0].equals("date")) {
				if (CommonUtility.isNotEmpty(qs[1]) && CommonUtility.isNotEmpty(qs[1].replaceAll("　", ""))) {
					// A value whose length is not 8 is read by its first character as a type id,
					// so "2" selects the type whose id is 2; an id not in the list falls back to
					// the first type.
					if (qs[1].length() != 0 && qs[1].length() != 8) {
						int type = Integer.valueOf(qs[1].substring(0, 1));
						int d = 0;
						for (int i = 0; i < riyohiTypeJohos.size(); i++) {
							if (type != riyohiTypeJohos.get(i).getId()) {
								d++;
								continue;
							}
							dateType = String.valueOf(type);
							String riyohiText1 = riyohiTypeJohos.get(i).getName();
							riyohi_text2.setText(riyohiText1);
							setTextColor(riyohi_text2, riyohiText1);

							setData = new Object[] {String.valueOf(type),riyohiTypeJohos.get(i).getName() };
							break;
						}
						if (d == riyohiTypeJohos.size()) {
							String riyohiText1 = jsec0001dto.riyohiTypeJohos.get(0)
									.getName();
							riyohi_text2.setText(riyohiText1);

							setData = new Object[] {String.valueOf(jsec0001dto.riyohiTypeJohos.get(0).getId()), riyohiText1 };
						}
					}
					// An 8-character value is read as four digits of year, two of month and two of
					// day; Integer.valueOf drops leading zeros, so a month of "03" compares equal
					// to 3. A matching day becomes a type "3" choice labelled with the day's text.
					if (qs[1].length() == 8) {
						int year = Integer.valueOf(qs[1].substring(0, 4));
						int month = Integer.valueOf(qs[1].substring(4, 6));
						int day = Integer.valueOf(qs[1].substring(6, 8));
						int j2 = 0;
						for (int i = 0; i < riyohiJohos.size(); i++) {
							RiyohiJoho riyohiJoho = riyohiJohos.get(i);
							int y = riyohiJoho.getYear();
							int m = riyohiJoho.getMonth();
							int d = riyohiJoho.getDay();
							if (y != year || m != month || d != day) {
								j2++;
								continue;
							}
							dateType = String.valueOf(year)
									+ String.valueOf(month) + String.valueOf(day);
							String riyohiText1 = riyohiJoho.toString();
							riyohi_text2.setText(riyohiText1);
							setTextColor(riyohi_text2, riyohiText1);

							setData = new Object[] { "3", riyohiText1 };
							break;
						}
						if (j2 == riyohiJohos.size()) {
							String riyohiText1 = jsec0001dto.riyohiTypeJohos.get(0)
									.getName();
							riyohi_text2.setText(riyohiText1);

							setData = new Object[] {
									String.valueOf(jsec0001dto.riyohiTypeJohos
											.get(0).getId()), riyohiText1 };
						}
					}

					// The break leaves the loop after the first non-blank "date" value, so k then
					// stays below ps.length.
					break;
				}
				// A "date" key with an empty or blank value selects the first type.
				String riyohiText1 = jsec0001dto.riyohiTypeJohos.get(0)
						.getName();
				riyohi_text2.setText(riyohiText1);

				setData = new Object[] {
						String.valueOf(jsec0001dto.riyohiTypeJohos.get(0)
								.getId()), riyohiText1 };
			}
			k++;
		}
		// k reaches ps.length only when the loop ended without that break, for example with no
		// "date" key at all.
		if (k == ps.length) {
			String riyohiText1 = jsec0001dto.riyohiTypeJohos.get(0).getName();
			riyohi_text2.setText(riyohiText1);

			setData = new Object[] { String.valueOf(jsec0001dto.riyohiTypeJohos.get(0).getId()), riyohiText1 };
		}

	}

	/**
	 * analyze kuukou csv
	 */
	private JSE01000DTO analyzeJSE01000startCsv(String uri) {
		String[] mString = uri.split("\n");
		// error check
		int cc = 1;
		ErrorJoho errorJoho = new ErrorJoho(mString[cc]);
		JSE01000DTO future = new JSE01000DTO();
		future.errorJoho = errorJoho;
		cc = 2;
		String errCode = errorJoho.getErrCode();
		// On an error code the message is shown here and this method fills no airport arrays.
		if (!"0".equals(errCode)) {
			String errMsg = errorJoho.getErrMsg();
			CommonUtility.showErrorMessage(this, errMsg);
		} else {
			// 件数
			int skCount = Integer.valueOf(mString[cc]);
			future.count = skCount;
			future.startKuukou = new String[skCount];
			future.startKuukouId = new String[skCount];
			for (int sk = 3; sk < skCount + 3; sk++) {
				String[] skArray = mString[sk].split(",", -1);
				future.startKuukouId[sk-3] = skArray[0];
				future.startKuukou[sk-3] = skArray[1];
			}
		}
		return future;
	}
	
	/**
	 * analyze kuukou csv
	 */
	private JSE01000DTO analyzeJSE01000endCsv(String uri) {
		// Same line layout as analyzeJSE01000startCsv, filling the arrival arrays.
		String[] mString = uri.split("\n");
		// error check
		int cc = 1;
		ErrorJoho errorJoho = new ErrorJoho(mString[cc]);
		JSE01000DTO future = new JSE01000DTO();
		future.errorJoho = errorJoho;
		cc = 2;
		String errCode = errorJoho.getErrCode();
		if (!"0".equals(errCode)) {
			String errMsg = errorJoho.getErrMsg();
			CommonUtility.showErrorMessage(this, errMsg);
		} else {
			// 件数
			int akCount = Integer.valueOf(mString[cc]);
			future.count = akCount;
			future.endKuukou = new String[akCount];
			future.endKuukouId = new String[akCount];
			for (int ak = 3; ak < akCount + 3; ak++) {
				String[] akArray = mString[ak].split(",", -1);
				future.endKuukouId[ak-3] = akArray[0];
				future.endKuukou[ak-3] = akArray[1];
			}
		}
		return future;
	}
	/**
	 * analyze riyohi csv
	 */
	private JSEC0001DTO analyzeJSEC0001Csv(String uri) {
		String[] mString = uri.split("\n");
		int riyohi1Count = 0;
		int riyohi1Point = 0;
		int riyohi1MaxPoint = 0;
		int riyohi2Count = 0;
		JSEC0001DTO skDto = new JSEC0001DTO();

		for (int cc = 0; cc < mString.length; cc++) {
			String oneData = mString[cc];
			if (cc == 1) { //エラー判断
				skDto.errorJoho = new ErrorJoho(oneData);
			} else if (cc == 2) { //利用日区分取得
				riyohi1Count = Integer.parseInt(oneData);
				riyohi1MaxPoint = riyohi1Count + 2;
				riyohi1Point = 2;
			} else if (riyohi1Count > 0 && cc > riyohi1Point && cc <= riyohi1MaxPoint) {
				RiyohiTypeJoho riyohiTypeJoho = new RiyohiTypeJoho(oneData);
				skDto.riyohiTypeJohos.add(riyohiTypeJoho);
			} else if (riyohi1Count > 0 && cc == (riyohi1MaxPoint + 1)) { //日単位の利用日
				// The day count is read only when at least one type line was expected;
				// riyohi1Count is then reset to 0, so the type branch stops matching.
				riyohi2Count = Integer.parseInt(oneData);
				riyohi1MaxPoint = cc + riyohi2Count;
				riyohi1Point = cc;
				riyohi1Count = 0;
			} else if (riyohi2Count > 0) {
				// After the day count every later line becomes a RiyohiJoho.
				RiyohiJoho riyohiJoho = new RiyohiJoho(oneData);
				skDto.riyohiJohos.add(riyohiJoho);
			}
		}
		return skDto;
	}
	/**
	 * analyze JSE01001 Csv
	 */
	private JSE01001DTO analyzeJSE01001Csv(String uri) {
		String[] mString = uri.split("\n");
		int comeCount = 0;
		int comeMaxPoint = 0;
		int comePoint = 0;
		int backCount = 0;
		JSE01001DTO skDto = new JSE01001DTO();

		for (int cc = 0; cc < mString.length; cc++) {
			String oneData = mString[cc];
			if (cc == 1) { // error or success
				skDto.errorJoho = new ErrorJoho(oneData);
			} else if (cc == 2) {
				comeCount = Integer.parseInt(oneData);
				comePoint = comeCount + 2;
				comeMaxPoint = 2;
			} else if (comeCount > 0 && cc > comeMaxPoint && cc <= comePoint) {// 行き
				ComeRoad comeRoad = new ComeRoad(oneData);
				skDto.ComeRoadJohos.add(comeRoad);
			} else if (comeMaxPoint == 2 && cc == (comePoint + 1)) {// 帰りの件数
				backCount = Integer.parseInt(oneData);
				comePoint = cc + backCount;
				comeMaxPoint = cc;
				comeCount = 0;
			} else if (backCount > 0) {// 帰り
				// After the return count every later line becomes a BackRoad.
				BackRoad skRiyohi1 = new BackRoad(oneData);
				skDto.BackRoadJohos.add(skRiyohi1);

			}
		}
		return skDto;
	}
	
	private void bindDateSetEvents() {
		// Opens a dialog with a date-type wheel and a day wheel; its setting button writes the
		// choice into setData and the date label.
		riyohiButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog needs a parsed date reply with at least one day; otherwise message
				// M0001 is shown.
				if (jsec0001dto == null) {
					CommonUtility.showErrorMessage(DT01000.this, getString(R.string.Message_M0001));
					return;
				}
				if (jsec0001dto.riyohiJohos.size() == 0) {
					CommonUtility.showErrorMessage(DT01000.this, getString(R.string.Message_M0001));
					return;
				}
				LayoutInflater layoutInflater = LayoutInflater.from(DT01000.this);
				final View myview =layoutInflater.inflate(R.layout.dt01000_date_select_dialog,null);
				final WheelView wheelView1 = (WheelView)myview.findViewById(R.id.wheelView01);
				wheelView2 = (WheelView)myview.findViewById(R.id.wheelView02);

				int size = jsec0001dto.riyohiJohos.size();
				dates = new String[size];
				textColors = new ArrayList<Integer[]>();
				for (int i = 0; i < size; i++) {
					RiyohiJoho joho = jsec0001dto.riyohiJohos.get(i);
					dates[i] = joho.toString();
					Integer[] abc = new Integer[3];
					// Weekday label "祝" or "日" gives red (255, 0, 0), "土" gives blue (0, 0, 255),
					// and any other label black; WheelViewAdpater2 applies these by index.
					if ("祝".equals(joho.getYohi()) || "日".equals(joho.getYohi())) {
						abc[0] = 255;
						abc[1] = 0;
						abc[2] = 0;
					} else if ("土".equals(joho.getYohi())) {
						abc[0] = 0;
						abc[1] = 0;
						abc[2] = 255;
					} else {
						abc[0] = 0;
						abc[1] = 0;
						abc[2] = 0;
					}
					textColors.add(abc);
				}
				int size1 = jsec0001dto.riyohiTypeJohos.size();
				dataTypeNames = new String[size1][2];
				String[] types = new String[size1];
				boolean lastDate = false;
				for (int i = 0; i < size1; i++) {
					RiyohiTypeJoho joho = jsec0001dto.riyohiTypeJohos.get(i);
					dataTypeNames[i][1] = joho.getName();
					dataTypeNames[i][0] = String.valueOf(joho.getId());
					types[i] = joho.getName();
					// lastDate records whether a type with id "3" exists; the day wheel shows real
					// days only when it does.
					if (dataTypeNames[i][0].equals("3")){
						lastDate = true;
					}
				}
				int index1 = 0;
				int index2 = 0;
				// 设置wheel1默认事件
				if (setData != null && setData.length == 2) {
					// For a two-element choice the type index comes from matching ids; if several
					// ids match, the last one wins.
					for (int i = 0; i < size1; i++) {
						RiyohiTypeJoho joho = jsec0001dto.riyohiTypeJohos.get(i);
						if (setData[0].equals(String.valueOf(joho.getId()))) {
							index1 = i;
							wheel1pos =i;
						}
					}
					// 指定日(3)の場合は日付リストを表示
					if (setData[0].equals("3") && lastDate) {
						adapter2 = new WheelViewAdpater2(DT01000.this,dates,textColors);
						wheelView2.setViewAdapter(adapter2);
						// 设置当前日
						for (int i = 1; i < dates.length; i++) {
							// Days are compared with their last four characters removed. The
							// search starts at index 1, so a match never selects index 0, and no
							// match leaves index 0.
							String dateTemp = dates[i];
							String dateY = dateTemp.substring(0,dateTemp.length() - 4);
							String dateStr = setData[1].toString();
							String s = dateStr.substring(0,dateStr.length() - 4);
							if (s.equals(dateY)) {
								index2 = i;
								wheel2pos =i;
								break;
							}
						}
					} else {
						String[] realDates = new String[1];
						realDates[0] =line;
						adapter2 = new WheelViewAdpater2(DT01000.this,realDates,textColors);
						wheelView2.setViewAdapter(adapter2);
					}
				}
				// 前回の選択位置を復元
				if (setData != null && setData.length == 5) {
					// A five-element choice stores both wheel positions directly at indexes 3 and
					// 4.
					index1 = (Integer) setData[3];
					index2 = (Integer) setData[4];
					// 指定日(3)の場合は日付リストを表示
					if (setData[0].equals("3") && lastDate) {
						adapter2 = new WheelViewAdpater2(DT01000.this,dates,textColors);
						wheelView2.setViewAdapter(adapter2);

					} else {
						String[] realDates = new String[1];
						realDates[0] =line;
						adapter2 = new WheelViewAdpater2(DT01000.this,realDates,textColors);
						wheelView2.setViewAdapter(adapter2);
					}
					
				}
				// The inflated layout is the dialog's custom title and holds both wheels and the
				// setting button.
				final AlertDialog dialog =new AlertDialog.Builder(DT01000.this).setCustomTitle(myview).create();
				wheelView1.setVisibleItems(3);
				WheelViewAdpater1 adapter1 = new WheelViewAdpater1(DT01000.this,types);
				wheelView1.setVisibleItems(3);
				wheelView1.setViewAdapter(adapter1);
				wheelView1.setCurrentItem(index1);
				// The listener receives dataTypeNames so it can tell whether a newly chosen type
				// is "3".
				wheelView1.addChangingListener(new MyOnWheelChangingListener(dataTypeNames));
				wheelView2.setVisibleItems(3);
				wheelView2.addChangingListener(new MyOnWheelChangingListener2());
				wheelView2.setCurrentItem(index2);
				final Button setting = (Button)myview.findViewById(R.id.btnSetting);
				setting.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						wheel1pos = wheelView1.getCurrentItem();
						wheel2pos = wheelView2.getCurrentItem();
						// For type "3" the day wheel must show a real day, not the dash, before
						// the choice is stored; for other types the shown text is the type name.
						// Both store the five-element layout and close the dialog.
						if (dataTypeNames[wheel1pos][0].equals("3")) {
							String currentItem = (String)adapter2.getItemText(wheelView2.getCurrentItem());
							if (currentItem.equals(line)) {
								AlertDialog dialog = new AlertDialog.Builder(context).setMessage("指定日を選択してください。").setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface paramDialogInterface,
													int paramInt) {
												paramDialogInterface.dismiss();
											}

										}).create();
								dialog.show();
							} else {
								riyohi_text2.setText(currentItem);
								setTextColor(riyohi_text2, currentItem);
								setData = new Object[]{dataTypeNames[wheel1pos][0],dataTypeNames[wheel1pos][1],currentItem,wheel1pos,wheel2pos};
								dialog.dismiss();
							}
						} else {
							String currentItem = dataTypeNames[wheel1pos][1];
							riyohi_text2.setText(currentItem);
							setTextColor(riyohi_text2, currentItem);
							setData = new Object[]{dataTypeNames[wheel1pos][0],dataTypeNames[wheel1pos][1],currentItem,wheel1pos,wheel2pos};
							dialog.dismiss();
						}
					}
				});
				dialog.show();
			}
		});

	}
	
	/**
	 * Reacts to the date-type wheel: the day wheel goes back to 0, then shows the day list with
	 * today preselected for type "3", or the single dash entry otherwise.
	 */
	public class MyOnWheelChangingListener implements OnWheelChangedListener {
		private String[][] id;
		
		public MyOnWheelChangingListener(String[][] id){
			this.id = id;
		}
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			wheel1pos = newValue;
			wheelView2.setCurrentItem(0);
			int position = 0;
			if (id[newValue][0].equals("3")) {
				adapter2 = new WheelViewAdpater2(DT01000.this,dates,textColors);
				wheelView2.setViewAdapter(adapter2);
				// 设置当前日
				String currentFormatDateYMDEs = CommonUtility.getCurrentFormatDateYMDE();
				// Today's text from CommonUtility is compared with each day after removing the
				// last four characters of both, starting at index 1; no match keeps position 0.
				for (int i = 1; i < dates.length; i++) {
					String dateTemp = dates[i];
					String dateY = dateTemp.substring(0,dateTemp.length() - 4);
					String currentFormatDateY = currentFormatDateYMDEs.toString();
					String s = currentFormatDateY.substring(0,currentFormatDateY.length() - 4);
					if (s.equals(dateY)) {
						position = i;
						wheel2pos = position;
						break;
					}
				}
				wheelView2.setCurrentItem(position);
			} else {
				String[] realDates = new String[1];
				realDates[0] =line;
				adapter2 = new WheelViewAdpater2(DT01000.this,realDates,textColors);
				wheelView2.setViewAdapter(adapter2);
			}
		}
	}
	/**
	 * Records the day wheel position as it moves.
	 */
	public class MyOnWheelChangingListener2 implements OnWheelChangedListener {

		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			wheel2pos = newValue;
		}
	}
	
	/**
	 * Type-name adapter for the first wheel; every entry is drawn in black.
	 */
	public class WheelViewAdpater1 extends AbstractWheelTextAdapter {

		public String[] datas1;
		protected WheelViewAdpater1(Context context,String[] data) {
			super(context, R.layout.dialog_item, 0);
			
			datas1 = data;
		}

		@Override
		public int getItemsCount() {
			return datas1.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return datas1[index];
		}
		
		protected CharSequence getItemTextID(int index) {
			return datas1[index];
		}
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			TextView textView = (TextView) view.findViewById(R.id.text1);
			textView.setTextColor(Color.parseColor("#000000"));
			textView.setText(getItemText(index));
			return view;
		}
	}
	
	/**
	 * Day adapter for the second wheel; each entry is colored from the RGB triple at its index, or
	 * black when no color list was given.
	 */
	public class WheelViewAdpater2 extends AbstractWheelTextAdapter {

		public String[] datas2;
		public List<Integer[]> textColors2;
		
		protected WheelViewAdpater2(Context context,String[] data, List<Integer[]> textColors) {
			super(context, R.layout.dialog_item, 0);
			datas2 = data;
			textColors2 = textColors;
		}
		protected WheelViewAdpater2(Context context,String[] data) {
			super(context, R.layout.dialog_item, 0);
			datas2 = data;
			textColors2 = null;
		}

		@Override
		public int getItemsCount() {
			return datas2.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return datas2[index];
		}
		public int getItemColor(int index, int alpha) {
			if (textColors2 == null) {
				return Color.BLACK;
			}
			// The color list has one triple per day, so the dash entry at index 0 takes the first
			// day's color.
			Integer[] rgb = textColors2.get(index);
			return Color.argb(alpha, rgb[0], rgb[1], rgb[2]);
		}
		
		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			View view = super.getItem(index, convertView, parent);
			TextView textView = (TextView) view.findViewById(R.id.text1);
			textView.setTextColor(getItemColor(index, 255));
			textView.setText(getItemText(index));
			return view;
		}
	}

	/**
	 * 備考の全文を表示するダイアログ
	 */
	public class MyDialog extends Dialog {
		/**
		 * Memo dialog: the constructor inflates the layout, sets the text and shows itself; both
		 * the close and OK buttons dismiss it and clear memoFlg.
		 */
		private Context context;
		public MyDialog(Context context, int theme,String text) {
			super(context, theme);
			this.context=context;
			setOnCancelListener(onCancelListener);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater
					.inflate(R.layout.dt01000_popupwindow, null);
			setContentView(view);
			((TextView)view.findViewById(R.id.dt01000_popuptext)).setText(text);
			Button button = (Button)view.findViewById(R.id.dt01000_buttonOK);
			((Button)view.findViewById(R.id.dt01000_close)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					colseDialog();
					memoFlg =false;
					
				}
			});
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					colseDialog();
					memoFlg =false;
				}
			});
			// Creating a MyDialog displays it, so the caller's later calls to setCancelable and
			// setCanceledOnTouchOutside act on a dialog already on screen.
			show();
		}
		public void colseDialog(){
			dismiss();
		}
		
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		};
		
		@Override
		public boolean isShowing() {
			if (super.isShowing()) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Holds the full memo text of one row and opens it in a MyDialog on tap.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private String data;
		public MyOnClickListener(String data){
			this.data =data;
		}

		@Override
		public void onClick(View v) {
			// With both cancel options off, only the two buttons close the dialog, and they are
			// what reset memoFlg for the next tap.
			if (!memoFlg) {
				MyDialog dialog =new DT01000.MyDialog(context, R.style.dialog,data);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
			}
			memoFlg =true;
		}
	}

	/**
	 * setTextColor 
	 */
	private void setTextColor(TextView text2,String riyohiDateDay) {
		// Colors a date label by the character before its last one; a label ending in "(土)" yields
		// "土" and becomes blue. The text needs at least two characters.
		StringBuilder sb = new StringBuilder(riyohiDateDay);
		String riyohiDay = sb.substring(sb.length()-2, sb.length()-1).toString();
		if (riyohiDay.contains("祝") || riyohiDay.contains("日")) {
			text2.setTextColor(getResources().getColor(R.color.red));
		} else if(riyohiDay.contains("土")){
			text2.setTextColor(getResources().getColor(R.color.blue));
		} else {
			text2.setTextColor(getResources().getColor(android.R.color.black));
		}
		
	}
	
	
	/**
	 * Runs CommonUtility.loadCsv off the main thread and posts the result with arg1 = 1 to the
	 * handler, whose handleMessage runs on the thread that created it, here the main thread.
	 */
	public class MyThread extends Thread {
		private String paramsStr;
		private Handler handler;

		public MyThread(String paramsStr, Handler handler) {
			this.paramsStr = paramsStr;
			this.handler = handler;
		}

		@Override
		public void run() {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = CommonUtility.loadCsv(paramsStr);
			handler.sendMessage(msg);
		}
	}

	/**
	 * http connect csv
	 */
	private void testCSVload(Map<String, String> params,Handler handler) {
		// Every caller puts "target", so the builder is never empty when the trailing "&" is
		// removed.
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			sb.append(key).append("=").append(params.get(key)).append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		String paramsStr = sb.toString();
		MyThread myThread = new MyThread(paramsStr, handler);
		myThread.start();
	}
	
	/**
	 * Created with the activity, so its messages are handled on the main thread.
	 */
	Handler handler01000start = new Handler() {
		@Override
		public void handleMessage(Message paramMessage) {
			if (paramMessage.arg1 == 0) {
				return;
			}
			String uri = (String) paramMessage.obj;
			JSE01000DTO future = analyzeJSE01000startCsv(uri);
			ErrorJoho errorJoho = future.errorJoho;

			String[] startKuukou = future.startKuukou;
			// startID is set before setKuukouStart because that method reads it to restore the
			// departure from the intent parameters.
			startID = future.startKuukouId;
			setKuukouStart(startKuukou);
		}
	};

	Handler handler01000end = new Handler() {
		@Override
		public void handleMessage(Message paramMessage) {
			if (paramMessage.arg1 == 0) {
				return;
			}
			// A reply that arrives after the departure went back to the placeholder is outdated.
			if ((Integer) startSpinnerButton.getTag() == 0) {
				return;
			}
			String uri = (String) paramMessage.obj;
			JSE01000DTO future = analyzeJSE01000endCsv(uri);
			ErrorJoho errorJoho = future.errorJoho;
			// On an error code the arrival list and button go back to the placeholder and arrID is
			// cleared.
			String errCode = errorJoho.getErrCode();
			if (!"0".equals(errCode)) {
				String[] endKuukou = new String[1];
				endKuukou[0] = getString(R.string.dt01000_end);
				adapterEnd = new ArrayAdapter<Object>(context,
						R.layout.simple_spinner_item, endKuukou);
				endSpinnerList.setAdapter(adapterEnd);
				setListViewHeight(endKuukou,endPopWinLayout);

				endArrayString = endKuukou;
				endSpinnerButton.setText(endArrayString[0]);
				endSpinnerButton.setTag(0);
				arrID = "";
				return;
			}
			String[] endKuukou = future.endKuukou;
			// endID is set before setKuukouEnd, which searches it to keep the previous arrival
			// choice.
			endID = future.endKuukouId;
			setKuukouEnd(endKuukou);
			// The first arrival list also triggers the parameter restore and a possible automatic
			// search.
			if (!beginFlag) {
				setBeginning();// パラメータから初期選択
				beginFlag = true;
			}
		}
	};

	Handler handlerC0001riyohi = new Handler() {
		@Override
		public void handleMessage(Message paramMessage) {
			if (paramMessage.arg1 == 0) {
				return;
			}
			String uri = (String) paramMessage.obj;
			Log.v("JSEC0001", uri);
			JSEC0001DTO future = analyzeJSEC0001Csv(uri);
			ErrorJoho errorJoho = future.errorJoho;
			String errCode = errorJoho.getErrCode();
			// An error reply is dropped silently; jsec0001dto stays null, so the date button later
			// shows M0001.
			if (!"0".equals(errCode)) {
				return;
			}
			// Stored before setRiyohi, which reads the first date type from this field for its
			// fallbacks.
			jsec0001dto = future;
			List<RiyohiTypeJoho> riyohiTypeJohos = future.riyohiTypeJohos;
			List<RiyohiJoho> riyohiJohos = future.riyohiJohos;
			setRiyohi(riyohiTypeJohos, riyohiJohos);
		}
	};

	/***
	 * get font size
	 */
	private int getTextSize() {
		// 28 when the stored size setting ends with the "large" resource string, otherwise 23;
		// table cells subtract 5 or 7 from this.
		return CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, getString(R.string.title_dt00300_size))
				.endsWith(getString(R.string.title_dt00300_large))?28 : 23;
	}
	
	public void popStartSpinnerWin(){
		// Departure popup: the list inside is sized by setListViewHeight when its contents are
		// set.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View entryView = inflater.inflate(R.layout.dt01000_popup_window,null);
		
		startSpinnerList = (DT01000ListView) entryView.findViewById(R.id.dt01000_lv);
		startPopWinLayout = (LinearLayout) entryView.findViewById(R.id.dt01000_popup_window_spinner);
		startSpinnerWindow = new PopupWindow(entryView,wrapContent, wrapContent);
		startSpinnerList.setP(startSpinnerWindow);
		// An empty BitmapDrawable background with outside touch enabled lets a tap outside close
		// the popup; focusable lets it receive keys such as back.
		startSpinnerWindow.setBackgroundDrawable(new BitmapDrawable());
		startSpinnerWindow.setOutsideTouchable(true);
		startSpinnerWindow.setFocusable(true);
		startSpinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tag becomes the list position, 0 for the placeholder; arrivals are reloaded
				// for every pick, and picking the placeholder shrinks the arrival list.
				startSpinnerButton.setTag(position);
				startSpinnerButton.setText(((TextView) view).getText());
				requestKuukouEnd();
				startSpinnerWindow.dismiss();
			}
		});
		
	}
	
	public void popEndSpinnerWin(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View entryView = inflater.inflate(R.layout.dt01000_popup_window,null);
		
		endSpinnerList = (DT01000ListView) entryView.findViewById(R.id.dt01000_lv);
		endPopWinLayout = (LinearLayout) entryView.findViewById(R.id.dt01000_popup_window_spinner);
		endSpinnerWindow = new PopupWindow(entryView,wrapContent, wrapContent);
		endSpinnerList.setP(endSpinnerWindow);
		endSpinnerWindow.setBackgroundDrawable(new BitmapDrawable());
		endSpinnerWindow.setOutsideTouchable(true);
		endSpinnerWindow.setFocusable(true);
		endSpinnerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// arrID follows the arrival pick so the next arrival reload can keep this choice.
				endSpinnerButton.setTag(position);
				if (position != 0) {
					arrID = endID[(int) (endSpinnerButton.getTag()) - 1];
				} else {
					arrID = "";
				}
				endSpinnerButton.setText(((TextView) view).getText());
				endSpinnerWindow.dismiss();
			}
		});
		
	}
	/**
	 * 根据ArrayAdapter的项数动态设置ListView高度
	 * 
	 */
	private void setListViewHeight(String[] array,LinearLayout layout) {
		// Lists over 10 entries are capped at 10.65 item heights, so a 48 px item gives 511 px;
		// shorter lists wrap their content.
		float d = 10.65F;
		if (array.length>10) {
			layout.getLayoutParams().height = (int) ((context.getResources().getDimensionPixelSize(R.dimen.dt00300_simple_spinner_item)) * d);
		} else {
			int height = array.length;
			layout.getLayoutParams().height = wrapContent;
		}
	}
	
	@Override
	protected void onClickGPS() {

	}

	@Override
	protected void onClickBookmark() {
		
		// Bookmarking needs a successful search; the stored info has both airport ids but no date.
		if (isSearchedFlag) {
			String comeDepID = bookmarkDepID;// 出発空港id
			String comeArvID = bookmarkArvID;// 到着空港id

			Bookmark bbBookmark = new Bookmark("DT01000");
			String brief = getString(R.string.dt01000_bookmarkHint) + bookmarkDepName + " → "+ bookmarkArvName;

			bbBookmark.setBrief(brief);
			// Same key=value format as the usage log, without the date and os_type keys.
			String info = "gamenid" + "=" + "DT01000" + "&"
					+ "dep_airportid" + "=" + comeDepID + "&"
					+ "arv_airport_id" + "=" + comeArvID;
			bbBookmark.setInfo(info);

			CommonUtility.saveBookmark(this, brief, bbBookmark);
		} else {
			AlertDialog dialog = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.Message_M0023))
			.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							paramDialogInterface.dismiss();
						}

					}).create();
			dialog.show();
		}
	}

	@Override
	protected void onClickBack() {
		finish();
	}

	@Override
	protected void onClickSetting() {
		Intent intent = new Intent();
		intent.setClass(this, DT00300.class);
		startActivity(intent);
	}

	@Override
	protected void onClickLanguage() {

	}

	@Override
	protected void onClickNotes() {

	}
	
	/**
	 * @param detailTime 利用日
	 */
	private void setHistory(String detailTime) {
		// Uses the ids and names stored by requestSearchKuko for the search just started.
		String comeDepID = bookmarkDepID;// 出発空港id
		String comeArvID = bookmarkArvID;// 到着空港id
		String brief = getString(R.string.dt01000_bookmarkHint) + bookmarkDepName + " → "+ bookmarkArvName;
		// Unlike the bookmark info, the history info carries the date that was sent with the
		// search.
		String info = "gamenid" + "=" + "DT01000" + "&"
				+ "dep_airportid" + "=" + comeDepID + "&"
				+ "arv_airport_id" + "=" + comeArvID + "&"
				+ "date" + "=" + detailTime;//利用日包括
		// History entries are appended. The info string includes the date used.
		CommonUtility.writeFile(this, R.string.Comm_DT01000_History_File,
				new String[] { brief, "DT01000", info,CommonUtility.getCurrentFormatDate() }, Context.MODE_APPEND,
				15);
	}
	
}

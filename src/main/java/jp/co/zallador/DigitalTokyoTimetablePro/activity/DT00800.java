/*
 * Shows one train's details, timetable and formation (hensei) entries for the trainid, ekiid,
 * dest_ekiid and date passed in the intent's "params" string. Each request sends a JSE00800 query
 * through CommonUtility.loadCsv, and callback800 receives the CSV. It parses the CSV into a
 * JSE00800DTO with analyzeJSE00800Csv, then fills the header views, the timetable rows, the two
 * URL buttons and a spinner whose selection draws formation images through loadBitmap. The fields
 * disDate and jse00800dto are shared across these steps: disDate holds the date of the latest
 * request, and jse00800dto holds the latest successful response. The calendar dialog sends a new
 * request for the chosen date. The lifecycle methods write history, recycle decoded bitmaps and
 * redraw the images.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00800DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.BussinessInfo;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.HenseiHyoDetailJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.HenseiHyoJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RunningDayCalendar;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TrainJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TrainTimetable;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DateWidgetDayCell;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.MySimpleCalendarAdapter;

public class DT00800 extends BaseActivity {

	public static final String TAG = DT00800.class.getName();
	private TextView tvTrainNo;// 列車番号
	private TextView tvTrainType;// 種別
	private TextView tvTrainName;// 列車名
	private TextView tvRunningDay;// 運転日
	/**
	 * Label whose text after the first "／" is coloured red in initComponents.
	 */
	private TextView lblRunningDay;
	private TextView tvDepArv;// 発着
	private TextView tvEquip;// 設備
	private TextView tvKiji;// 備考
	private Button btnBussiness;// 乗車不可期間
	private Button btnCalendar;// カレンダー
	private Button btnExpenses;// 支出
	private TextView tvDispDate;// 時刻表表示日
	private TextView tvHenseiTitle;// 編成表枠
	private Spinner spHensei;// 編成表スピナ
	private TableLayout timetables;// 時刻表TableLayout
	private LinearLayout llHenseiContainer;// 編成表枠
	/**
	 * Key/value pairs parsed from the intent's "params" string, which uses the same
	 * key=value&key=value form this class builds for other screens.
	 */
	private Map<String, String> preParamsMap;// 画面引数パラメータ
	private String preTrainId;// 列車ID
	private String preEkiId;// 駅ID
	/**
	 * Every ekiid from the "|"-separated parameter. It stays null when the parameter is empty, and
	 * displayTimetable checks for that.
	 */
	private String[] ekiIdArr;// 駅ID
	private String preDestEkiId;// 乗車駅到着駅
	/**
	 * Every dest_ekiid from the "|"-separated parameter. It stays null when empty, and its first
	 * matching row ends the highlighted span in displayTimetable.
	 */
	private String[] destEkiIdArr;// 乗車駅到着駅
	private String preDate;// 日付
	/**
	 * Date of the latest request as sent (yyyyMMdd when it comes from the calendar), or "" when no
	 * date was sent. requestTrainJoho sets it before the response arrives, so the error path, the
	 * display date, the history line and station taps all use the requested date.
	 */
	private String disDate;
	/**
	 * Latest successful response. It is null until one arrives and is reset to null at the start
	 * of every callback, so onClickBookmark and onPause do nothing after a failed request.
	 */
	private JSE00800DTO jse00800dto;
	private List<HenseiHyoJoho> henseiHyoJohos;// 編成表情報
	/**
	 * Every bitmap decoded by displayHenseiJoho, kept so that onStop can recycle them.
	 */
	private final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	private final ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Set by the first tap on a station cell so that further taps start no extra DT00700 screens.
	 * onResume clears it.
	 */
	private boolean lockFlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00800);
		init();
	}

	/**
	 * 画面初期化
	 */
	private void init() {
		super.checkValid();

		// 時間表引数を取得
		String params = getIntent().getStringExtra("params");
		// Splits the raw params string into a map, which is read for trainid, ekiid, dest_ekiid
		// and date below.
		preParamsMap = CommonUtility.getParamtersMap(params);
		// 列車ID
		String paramsTid = preParamsMap.get("trainid");

		if (!CommonUtility.isEmpty(paramsTid)) {
			// Only the first of several "|"-separated ids is used, so "A|B" requests train "A".
			String[] tArr = paramsTid.split("\\|");
			preTrainId = tArr[0];
		} else {
			// With no id, the request still goes out, with an empty "trainid=" value.
			preTrainId = "";
		}

		// 駅ID
		preEkiId = preParamsMap.get("ekiid");
		preDestEkiId = preParamsMap.get("dest_ekiid");
		
		if (!CommonUtility.isEmpty(preEkiId)) {
			ekiIdArr = preEkiId.split("\\|");
		}
		if (!CommonUtility.isEmpty(preDestEkiId)) {
			destEkiIdArr = preDestEkiId.split("\\|");
		}
		// 日付

		preDate = preParamsMap.get("date");
		// Views must be looked up before the first request, because the response callback writes
		// straight into them.
		initComponents();
		bindInitEvents();
	}

	/**
	 * 利用履歴保存*****************************************************************************<br>
	 * 
	 */
	private void saveRiyoHistory() {
		// Builds one usage-history line of the form gamenid=DT00800&trainid=…&date=…&os_type=2.
		// The date part is disDate, so it is empty when no date was requested.
		StringBuilder sb = new StringBuilder();
		sb.append("gamenid");
		sb.append("=");
		sb.append("DT00800");
		sb.append("&");
		sb.append("trainid");
		sb.append("=");
		sb.append(preTrainId);
		sb.append("&");
		sb.append("date");
		sb.append("=");
		sb.append(disDate);
		sb.append("&");
		sb.append("os_type");
		sb.append("=");
		sb.append("2");
		Log.v("DT00800RIYO", sb.toString());
		// Appends the line together with the current formatted time, in append mode, so earlier
		// history is kept.
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
				new String[] { sb.toString(), CommonUtility.getCurrentFormatDate2() },
				Context.MODE_APPEND);

	}

	/**
	 * 画面UI初期化****************************************************************************<br>
	 * 
	 */
	private void initComponents() {

		this.setHeaderTitle(R.string.dt00800_title);

		tvTrainNo = (TextView) findViewById(R.id.dt00800_tvTrainNo);
		tvTrainType = (TextView) findViewById(R.id.dt00800_tvTrainType);
		tvTrainName = (TextView) findViewById(R.id.dt00800_tvTrainName);
		tvRunningDay = (TextView) findViewById(R.id.dt00800_tvRunningDay);
		lblRunningDay = (TextView) this.findViewById(R.id.dt00800_lblRunningDay);
		String lblBack = getString(R.string.dt00800_runningDay);
		// Measures the text before the first "／", and the span starts one character later to skip
		// the separator. For "AB／CD", lblIndex is 2 and red runs from index 3, covering "CD".
		int lblIndex = (lblBack.split("／"))[0].length();
		SpannableString spanStr = new SpannableString(getString(R.string.dt00800_runningDay));
		spanStr.setSpan(new ForegroundColorSpan(Color.RED), lblIndex + 1, spanStr.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		lblRunningDay.setText(spanStr);
		tvDepArv = (TextView) findViewById(R.id.dt00800_tvDepArv);
		tvEquip = (TextView) findViewById(R.id.dt00800_tvEquip);
		tvKiji = (TextView) findViewById(R.id.dt00800_tvKiji);
		btnBussiness = (Button) findViewById(R.id.dt00800_btnBussiness);
		btnCalendar = (Button) findViewById(R.id.dt00800_btnCalendar);
		btnExpenses = (Button) findViewById(R.id.dt00800_btnExpenses);
		tvDispDate = (TextView) findViewById(R.id.dt00800_tvDispDate);

		timetables = (TableLayout) findViewById(R.id.dt00800_timetables);
		tvHenseiTitle = (TextView) findViewById(R.id.dt00800_tvHenseiTitle);
		spHensei = (Spinner) findViewById(R.id.dt00800_spHensei);
		llHenseiContainer = (LinearLayout) findViewById(R.id.dt00800_llHenseiContainer);
	}

	private void bindInitEvents() {
		// The first request uses the date parameter from the intent, which may be absent. Later
		// requests come only from the calendar dialog.
		requestTrainJoho(preTrainId, preDate);
	}

	/**
	 * カレンダーイベント**********************************************************************<br>
	 * 
	 * @param jse00800dto
	 */
	private void calendarEvent(JSE00800DTO jse00800dto) {
		// Each RunningDayCalendar is one month, and its bit string holds one digit per day
		// starting with day 1. The three parallel lists get one entry per month, in the same order
		// as lsMonth.
		List<RunningDayCalendar> runningDayCalendars = jse00800dto.runningDayCalendars;
		int size = runningDayCalendars.size();
		List<Map<String, String>> lsMonth = new ArrayList<Map<String, String>>();
		List<List<String>> lsBlueDays = new ArrayList<List<String>>();
		List<List<String>> lsRedDays = new ArrayList<List<String>>();
		List<List<String>> lsBrownDays = new ArrayList<List<String>>();

		for (int i = 0; i < size; i++) {
			Map<String, String> mapData = new HashMap<String, String>();
			RunningDayCalendar runningDayCalendar = runningDayCalendars.get(i);
			mapData.put("Year", runningDayCalendar.getYear());
			mapData.put("Month", runningDayCalendar.getMonth());
			lsMonth.add(mapData);
			String bit = runningDayCalendar.getBit();
			List<String> blueDays = new ArrayList<String>();
			List<String> redDays = new ArrayList<String>();
			List<String> brownDays = new ArrayList<String>();
			// Each day's digit k is sorted as follows: k % 4 == 1 marks it blue, k % 4 == 2 marks
			// it red, and k >= 4 also marks it brown. So "5" is blue and brown, "6" is red and
			// brown, "4" is brown only, and "0" or "3" gets no mark. Each character must be a
			// digit, or parseInt throws.
			for (int j = 0; j < bit.length(); j++) {
				String bitStr = bit.charAt(j) + "";
				int k = Integer.parseInt(bitStr);
				// Builds the day key as year/month/day, with day = j + 1 and no zero padding, so
				// the first character of the bit string is day 1.
				String sDate = runningDayCalendar.getYear() + "/" + runningDayCalendar.getMonth() + "/"
						+ (j + 1);
				int m = k % 4;
				if (m == 1) {
					blueDays.add(sDate);
				} else if (m == 2) {
					redDays.add(sDate);
				}
				if (k >= 4) {
					brownDays.add(sDate);
				}
			}
			lsBlueDays.add(blueDays);
			lsRedDays.add(redDays);
			lsBrownDays.add(brownDays);
		}

		// The visible display frame supplies the width used for the calendar cells, the grid and
		// the dialog window.
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.calendar_grid);

		MySimpleCalendarAdapter adapter = new MySimpleCalendarAdapter(this, lsMonth, lsBlueDays, lsRedDays,
				lsBrownDays, displayRectangle.width(), new DateWidgetDayCell.OnItemClick() {

					@Override
					public void OnClick(DateWidgetDayCell cell) {
						// Only cells that report selected or changed start a new request. Taps on
						// other cells leave the dialog open.
						if (cell.isbSelected() || cell.isbChanged()) {
							Calendar tempCal = cell.getDate();
							Log.v(TAG, "invoke onClick() on Calendar");
							// 画面表示日付
							String disDate = CommonUtility.getFormatString(tempCal.getTime(), "yyyyMMdd");
							Log.v(TAG, "[Date]" + disDate);
							dialog.dismiss();
							requestTrainJoho(preTrainId, disDate);
						}
					}
				});

		GridView g = (GridView) dialog.findViewById(R.id.gridView1);
		g.setAdapter(adapter);

		// Sizes the GridView by hand from its items. Grouping by i / 2 treats the grid as two
		// columns, keeps the tallest item of each row and sums those maxima. For three months
		// measuring 100, 120 and 90, row 0 is 120 and row 1 is 90, giving 210 plus four spacings.
		// Unused slots in hight stay 0 and add nothing.
		ViewGroup.LayoutParams params = g.getLayoutParams();
		int totalHeight = 0;
		int rows = lsMonth.size();
		int hight[] = new int[rows];
		for (int i = 0; i < lsMonth.size(); i++) {
			View listItem = g.getAdapter().getView(i, null, g);
			// measure(0, 0) passes UNSPECIFIED for both dimensions, so each month view reports its
			// natural height.
			listItem.measure(0, 0);
			int row = i / 2;
			int h = listItem.getMeasuredHeight();
			if (h > hight[row]) {// 每行最大高度
				hight[row] = h;
			}
		}
		for (int i = 0; i < rows; i++) {// 计算最大高度的总和
			totalHeight += hight[i];
		}
		totalHeight += (int) (getResources().getDimension(R.dimen.spacing) * 4);
		params.height = totalHeight;
		params.width = displayRectangle.width();
		g.setLayoutParams(params);
		// The width is written into the window attributes fetched before show() and applied after
		// it.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = displayRectangle.width();
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		dialog.show();
		dialog.getWindow().setAttributes(lp);
		Button btnClose = (Button) dialog.findViewById(R.id.dt00800_btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Other Button イベント********************************************************************<br>
	 * 
	 * @param jse00800dto
	 */
	private void bindOtherEvents(final JSE00800DTO jse00800dto) {

		// Runs after every successful response and replaces the three listeners, so each one uses
		// the DTO of the latest response.
		btnBussiness.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StringBuilder sb = new StringBuilder();
				sb.append("gamenid");
				sb.append("=");
				sb.append("DT01500");

				// The url parameter is added only when a term URL exists. Without one, DT01500
				// opens with just its gamenid, and the callback also makes this button
				// non-clickable.
				if (CommonUtility.isNotEmpty(jse00800dto.bussinessInfo.getTermURL())) {
					sb.append("&");
					sb.append("url");
					sb.append("=");
					sb.append(jse00800dto.bussinessInfo.getTermURL());
				}
				Intent intent = new Intent();
				intent.setClass(DT00800.this, DT01500.class);
				intent.putExtra("params", sb.toString());
				startActivity(intent);
			}
		});

		btnCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v(TAG, "invoke onClick on btnCalender");
				calendarEvent(jse00800dto);
			}
		});

		btnExpenses.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The expense URL is appended unencoded. The callback shows this button only when
				// the URL is not empty.
				String url = jse00800dto.bussinessInfo.getExpenseURL();

				Intent intent = new Intent();
				intent.setClass(DT00800.this, DT01500.class);
				intent.putExtra("params", "gamenid=DT01500&url=" + url);
				startActivity(intent);
			}

		});

	}

	/**
	 * リクエスト列車情報JSE00800*************************************************************<br>
	 * 
	 * @param trainId
	 * @param disDate
	 */
	private void requestTrainJoho(final String trainId, final String disDate) {
		// Builds "target=JSE00800&trainid=<id>" plus "&date=<date>" when a date is given, records
		// that date in the field, passes the query to loadCsv with callback800 and then logs a
		// history line.
		Log.v(TAG, "invoke requestTrainJoho() for JSE00800");
		// URl
		StringBuilder url = new StringBuilder();
		url.append("target=JSE00800");
		url.append("&");
		url.append("trainid=");
		url.append(trainId);
		if (CommonUtility.isNotEmpty(disDate)) {
			url.append("&");
			url.append("date=");
			url.append(disDate);
			// The field is set before the response arrives, so the callback formats the display
			// date from the requested date, even on error.
			this.disDate = disDate;
		} else {
			this.disDate = "";
		}
		CommonUtility.loadCsv(url.toString(), callback800);
		saveRiyoHistory();
	}

	/**
	 * 時刻表データ表示***********************************************************************<br>
	 * 
	 * @param timetableData
	 * @param month
	 * @param day
	 * @param bussinessInfo
	 */
	private void displayTimetable(final List<TrainTimetable> timetableData, final String month,
			final String day, final BussinessInfo bussinessInfo, final JSE00800DTO jse00800dto) {
		// Every row after the first child is removed, so the first child stays while old timetable
		// rows are cleared before redrawing.
		if (timetables.getChildCount() > 1) {
			timetables.removeViews(1, timetables.getChildCount() - 1);
		}
		// cl1 is the light grey of the alternating plain rows. cl3 is the current row's
		// background; it starts at 0 so that the first toggle below gives -1.
		int cl1 = Color.rgb(247, 247, 247);
		int cl3 = 0;

		// With no timetable entries, a single message row replaces the list. Month and day fill
		// {0} and {1}, and tapping the row opens the running-day calendar.
		if (timetableData.isEmpty()) {
			String info1 = getString(R.string.dt00800_empty_timetable_tip);
			String info2 = getString(R.string.dt00800_empty_cal1_timetable_tip);
			String info3 = getString(R.string.dt00800_empty_cal2_timetable_tip);
			LinearLayout panl = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.timetable_item2,
					null);
			TextView tvDate = (TextView) panl.findViewById(R.id.dt00800_tvDate);
			TextView tvCal = (TextView) panl.findViewById(R.id.dt00800_tvCal);
			TextView tvData = (TextView) panl.findViewById(R.id.dt00800_tvData);

			tvCal.setText(Html.fromHtml("<u>" + info2 + "</u>"));
			tvData.setText(info3);
			tvDate.setText(info1.replace("{0}", month).replace("{1}", day));
			panl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					calendarEvent(jse00800dto);
				}
			});
			timetables.addView(panl);
			panl.setBackgroundColor(getResources().getColor(R.color.dt00800_white));
		} else {
			int size = timetableData.size();

			// After this pass, matchFlags reflects the last entry that matched either array, with
			// a dest match winning on the same entry. For entries A, B, C with ekiid A and dest C,
			// A sets it true and C sets it false, so it ends false.
			boolean matchFlags = false;
			for (int i = 0; i < size; i++) {

				TrainTimetable tData = timetableData.get(i);
				if (ekiIdArr != null && ekiIdArr.length > 0) {
					for (int k = 0; k < ekiIdArr.length; k++) {
						if (tData.getEkiId().equals(ekiIdArr[k])) {
							matchFlags = true;
						}
					}
				}
				if (destEkiIdArr != null && destEkiIdArr.length > 0) {
					for (int k = 0; k < destEkiIdArr.length; k++) {
						if (tData.getEkiId().equals(destEkiIdArr[k])) {
							matchFlags = false;
						}
					}
				}
			}
			boolean mf = false;

			// Row colours: when matchFlags is true, rows alternate #FFF1CF (odd 1-based) and
			// #FFE09C (even). Otherwise cl3 toggles between -1, which equals Color.WHITE, and cl1,
			// so the rows run white, grey, white and so on.
			for (int i = 0; i < size; i++) {
				if (matchFlags) {
					if ((i + 1) % 2 == 0) {
						cl3 = Color.parseColor("#FFE09C");
					} else {
						cl3 = Color.parseColor("#FFF1CF");
					}
				} else {
					if (cl3 == -1) {
						cl3 = cl1;
					} else {
						cl3 = -1;
					}
				}
				final TrainTimetable tData = timetableData.get(i);

				// mf turns true at the first row matching an ekiid and stays true on later rows
				// until a dest_ekiid row. That dest row is still highlighted, because mf is
				// cleared only after its colour is chosen. For rows 1 to 5 with ekiid on row 2 and
				// dest on row 4, rows 2, 3 and 4 are highlighted.
				if (ekiIdArr != null && ekiIdArr.length > 0) {
					for (int k = 0; k < ekiIdArr.length; k++) {
						if (tData.getEkiId().equals(ekiIdArr[k])) {
							mf = true;
						}
					}
				}
				if (mf) {
					if ((i + 1) % 2 == 0) {
						cl3 = Color.parseColor("#FFE09C");
					} else {
						cl3 = Color.parseColor("#FFF1CF");
					}
				}
				if (destEkiIdArr != null && destEkiIdArr.length > 0) {
					for (int k = 0; k < destEkiIdArr.length; k++) {
						if (tData.getEkiId().equals(destEkiIdArr[k])) {
							if (matchFlags) {
								matchFlags = false;
							}
							mf = false;
						}
					}
				}
				TableRow panl = (TableRow) LayoutInflater.from(this)
						.inflate(R.layout.timetable_item, null);
				TextView tvEki = (TextView) panl.findViewById(R.id.dt00800_tvEki);
				// The variable names are crossed with the view ids, but the values follow the ids:
				// arrival time goes into dt00800_tvArv and departure time into dt00800_tvDep.
				TextView tvDep = (TextView) panl.findViewById(R.id.dt00800_tvArv);
				TextView tvArv = (TextView) panl.findViewById(R.id.dt00800_tvDep);
				TextView tvLine = (TextView) panl.findViewById(R.id.dt00800_tvLine);

				// The underline and the blue or red text mark the station name as the tappable
				// cell.
				tvEki.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				tvEki.setText(tData.getEkiName());
				tvDep.setText(tData.getArvTime());
				tvArv.setText(tData.getDepTime());
				tvLine.setText(tData.getLine());
				/**
				 * 乗り換え列車反映***************************************************************<br>
				 */
				if (tData.isChanged()) {
					// Changed entries are red in all four cells. Other rows colour only the
					// station name, in blue.
					tvEki.setTextColor(Color.RED);
					tvDep.setTextColor(Color.RED);
					tvArv.setTextColor(Color.RED);
					tvLine.setTextColor(Color.RED);
				} else {
					tvEki.setTextColor(Color.BLUE);
				}

				tvEki.setBackgroundColor(cl3);
				tvDep.setBackgroundColor(cl3);
				tvArv.setBackgroundColor(cl3);
				tvLine.setBackgroundColor(cl3);

				tvEki.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag stays set until onResume, so repeated taps before DT00700
						// appears are ignored.
						if (!lockFlg) {
							lockFlg = true;
							// Uses the arrival time and falls back to departure when arrival is
							// empty. Colons are removed and a 3-digit result is zero-padded, so
							// "7:05" becomes "705" and then "0705".
							String time = CommonUtility.isEmpty(tData.getArvTime()) ? tData.getDepTime()
									: tData.getArvTime();
							time = time.replace(":", "");
							if (time.length() == 3) {
								time = "0" + time;
							}
							Log.v("disDate", disDate);
							// The time is prefixed with the requested date. When no date was
							// requested, disDate is "" and only the 4-digit time is sent.
							time = disDate + time;
							StringBuilder params = new StringBuilder();
							params.append("gamenid");
							params.append("=");
							params.append("DT00700");
							params.append("&");
							params.append("ekiid");
							params.append("=");
							params.append(tData.getEkiId());
							params.append("&");
							params.append("time");
							params.append("=");
							params.append(time);
							Log.v(TAG, "[params]" + params.toString());
							Intent intent = new Intent();
							intent.setClass(DT00800.this, DT00700.class);
							intent.putExtra("params", params.toString());
							startActivity(intent);
						}

					}
				});

				timetables.addView(panl);
			}
		}

	}

	/**
	 * 列車情報JSE00800受信処理****************************************************************<br>
	 * 
	 */
	CommonUtility.Callback callback800 = new CommonUtility.Callback() {

		// Receives the JSE00800 CSV. It clears the stored DTO, parses the CSV and either shows an
		// error state or fills every view from the new DTO. Only the success path stores the DTO
		// in the field.
		@Override
		public void invoke(String csv) {
			jse00800dto = null;
			JSE00800DTO jse00800dto = analyzeJSE00800Csv(csv);

			ErrorJoho errorJoho = jse00800dto.errorJoho;
			// Error path: it shows the message, greys the display date, clears the rows, hides the
			// expense button and formation views, and disables the business button. It returns
			// with jse00800dto still null.
			if (errorJoho.isError()) {
				CommonUtility.showErrorMessage(DT00800.this, errorJoho.getErrMsg());
				String day;
				String month;
				String dispDate = getString(R.string.dt00800_dispDate);
				if (CommonUtility.isNotEmpty(disDate)) {
					// Takes month and day from yyyyMMdd positions 4–5 and 6 onward, dropping a
					// leading zero, so "03" becomes "3".
					month = disDate.substring(4, 6);
					if (month.length() == 2 && Integer.parseInt(month) < 10) {
						month = month.substring(1, 2);
					}
					day = disDate.substring(6);
					if (day.length() == 2 && Integer.parseInt(day) < 10) {
						day = day.substring(1, 2);
					}
				} else {
					// With no requested date, the device's current month (Calendar.MONTH is
					// 0-based, hence + 1) and day are shown.
					Calendar calendar = Calendar.getInstance();
					month = calendar.get(Calendar.MONTH) + 1 + "";
					day = calendar.get(Calendar.DAY_OF_MONTH) + "";
				}
				tvDispDate.setText(dispDate.replace("{0}", month).replace("{1}", day));
				tvDispDate.setTextColor(Color.GRAY);
				if (timetables.getChildCount() > 1) {
					timetables.removeViews(1, timetables.getChildCount() - 1);
				}

				btnExpenses.setVisibility(View.GONE);
				tvHenseiTitle.setVisibility(View.GONE);
				spHensei.setVisibility(View.GONE);
				llHenseiContainer.setVisibility(View.GONE);

				btnBussiness.setClickable(false);
				btnBussiness.setBackgroundResource(R.drawable.blue_button2_selector);
				btnBussiness.setTextColor(Color.parseColor("#78797B"));

				return;
			} else {

				btnExpenses.setVisibility(View.VISIBLE);
				tvHenseiTitle.setVisibility(View.VISIBLE);
				spHensei.setVisibility(View.VISIBLE);
				llHenseiContainer.setVisibility(View.VISIBLE);
			}

			// The DTO is stored only here, after the error check, so bookmark and history use only
			// successful responses.
			DT00800.this.jse00800dto = jse00800dto;
			TrainJoho trainJoho = jse00800dto.trainJoho;

			tvTrainNo.setText(CommonUtility.connect("\n", trainJoho.getTrainNo(), trainJoho.getTrainNoKiji()));
			tvTrainType.setText(CommonUtility.connect("\n", trainJoho.getTrainType(), trainJoho.getTrainTypeKiji()));
			tvTrainName.setText(CommonUtility.connect("\n", trainJoho.getTrainName(), trainJoho.getTrainNameKiji()));
			String runningDayType = "";
			// Both parts present are joined with a newline. Otherwise whichever part is non-empty
			// is used, and when the running day is empty the kiji value is taken as is.
			if (CommonUtility.isNotEmpty(trainJoho.getRunningDay()) && CommonUtility.isNotEmpty(trainJoho.getRunningDayKiji())) {
				runningDayType = CommonUtility.connect("\n", trainJoho.getRunningDay(),
						trainJoho.getRunningDayKiji());
			} else {
				if (CommonUtility.isNotEmpty(trainJoho.getRunningDay())) {
					runningDayType = trainJoho.getRunningDay();
				} else {
					runningDayType = trainJoho.getRunningDayKiji();
				}
			}
			String restDayType = "";
			if (CommonUtility.isNotEmpty(trainJoho.getRestDay()) && CommonUtility.isNotEmpty(trainJoho.getRestDayKiji())) {
				// Each rest-day part starts with "\n", so it always begins on a new line after the
				// running-day text.
				restDayType = "\n" + CommonUtility.connect("\n", trainJoho.getRestDay(), trainJoho.getRestDayKiji());
			} else {
				if (CommonUtility.isNotEmpty(trainJoho.getRestDay())) {
					restDayType = "\n" + trainJoho.getRestDay();
				} else if (CommonUtility.isNotEmpty(trainJoho.getRestDayKiji())) {
					restDayType = "\n" + trainJoho.getRestDayKiji();
				}
			}
			String str = runningDayType + restDayType;
			SpannableString spanStr = new SpannableString(str);
			// The red span starts where the running-day text ends, so only the rest-day part turns
			// red. With running-day text of 5 characters, red starts at index 5, the rest-day
			// newline.
			spanStr.setSpan(new ForegroundColorSpan(Color.RED), runningDayType.length(), spanStr.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tvRunningDay.setText(spanStr);
			tvDepArv.setText(trainJoho.getDepInfo() + "―" + trainJoho.getArvInfo());
			tvEquip.setText(CommonUtility.connect("\n", trainJoho.getEquip(), trainJoho.getEquipKiji()));
			tvKiji.setText(trainJoho.getKiji());

			String day;
			String month;
			String dispDate = getString(R.string.dt00800_dispDate);
			if (CommonUtility.isNotEmpty(DT00800.this.disDate)) {
				month = DT00800.this.disDate.substring(4, 6);
				if (month.length() == 2 && Integer.parseInt(month) < 10) {
					month = month.substring(1, 2);
				}
				day = DT00800.this.disDate.substring(6);
				if (day.length() == 2 && Integer.parseInt(day) < 10) {
					day = day.substring(1, 2);
				}
			} else {
				Calendar calendar = Calendar.getInstance();
				month = calendar.get(Calendar.MONTH) + 1 + "";
				day = calendar.get(Calendar.DAY_OF_MONTH) + "";
			}
			tvDispDate.setText(dispDate.replace("{0}", month).replace("{1}", day));
			// An empty timetable greys the display date to match the message row that
			// displayTimetable adds.
			if (jse00800dto.trainTimetables.isEmpty()) {
				tvDispDate.setTextColor(Color.GRAY);
			} else {
				tvDispDate.setTextColor(Color.BLACK);
			}
			displayTimetable(jse00800dto.trainTimetables, month, day, jse00800dto.bussinessInfo, jse00800dto);

			bindOtherEvents(jse00800dto);
			// The expense button is shown only when a non-empty expense URL is present. This
			// overrides the VISIBLE set earlier in this method.
			if (jse00800dto.bussinessInfo != null
					&& !CommonUtility.isEmpty(jse00800dto.bussinessInfo.getExpenseURL())) {
				btnExpenses.setVisibility(View.VISIBLE);
			} else {
				btnExpenses.setVisibility(View.GONE);
			}

			// The business button is enabled and styled white-on-blue only when a term URL exists.
			// Otherwise it gets the greyed style.
			if (jse00800dto.bussinessInfo != null
					&& !CommonUtility.isEmpty(jse00800dto.bussinessInfo.getTermURL())) {
				btnBussiness.setClickable(true);
				btnBussiness.setBackgroundResource(R.drawable.blue_button_selector);
				btnBussiness.setTextColor(Color.parseColor("#FFFFFF"));
			} else {
				btnBussiness.setClickable(false);
				btnBussiness.setBackgroundResource(R.drawable.blue_button2_selector);
				btnBussiness.setTextColor(Color.parseColor("#78797B"));
			}

			henseiHyoJohos = jse00800dto.henseiHyoJohos;

			int size = henseiHyoJohos.size();
			// With no formation entries, the title, spinner and image container are hidden and the
			// spinner keeps its previous adapter.
			if (size == 0) {
				tvHenseiTitle.setVisibility(View.GONE);
				spHensei.setVisibility(View.GONE);
				llHenseiContainer.setVisibility(View.GONE);
				return;
			}
			// The spinner lists one classification per entry, in list order, so spinner position i
			// maps to henseiHyoJohos entry i.
			String[] arr = new String[size];
			for (int i = 0; i < size; i++) {
				arr[i] = henseiHyoJohos.get(i).getClassification();
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(DT00800.this,
					android.R.layout.simple_spinner_item, arr);
			adapter.setDropDownViewResource(R.layout.myspinner_dropdown);
			spHensei.setAdapter(adapter);
			spHensei.setSelection(0);
			spHensei.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Draws the entry at the chosen position, reading henseiHyoJohos, which the
					// latest successful response replaced.
					HenseiHyoJoho henseiHyoJoho = henseiHyoJohos.get(arg2);
					displayHenseiJoho(henseiHyoJoho);
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});

		}
	};

	/**
	 * Rebuilds the image container with one inflated row per detail, up to getRecordCount. Each
	 * row shows the detail's texts and an image loaded from the app files directory under
	 * img_hensei. Every decoded bitmap is added to bitmaps for onStop to recycle.
	 */
	private void displayHenseiJoho(HenseiHyoJoho henseiHyoJoho) {
		int size = henseiHyoJoho.getRecordCount();
		llHenseiContainer.removeAllViews();
		for (int i = 0; i < size; i++) {
			HenseiHyoDetailJoho detail = henseiHyoJoho.getHenseiHyoDetailJohos().get(i);
			LinearLayout v = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.hensei_item, null);

			TextView tvVehicle = (TextView) v.findViewById(R.id.dt00800_tvVehicle);
			TextView tvLeft = (TextView) v.findViewById(R.id.dt00800_tvLeftSide);
			ImageView ivHensei = (ImageView) v.findViewById(R.id.dt00800_ivHensei);
			TextView tvRight = (TextView) v.findViewById(R.id.dt00800_tvRightSide);
			TextView tvComment = (TextView) v.findViewById(R.id.dt00800_tvComment);

			tvVehicle.setText(detail.getTitle());
			tvLeft.setText(detail.getLeftSide());
			tvRight.setText(detail.getRightSide());
			tvComment.setText(detail.getComment());

			int imgWH[] = new int[2];
			Bitmap bitmap = loadBitmap(this.getFilesDir() + "/img_hensei/" + detail.getImagePath(), 1, imgWH, 0);
			bitmaps.add(bitmap);
			// Only portrait images (height greater than width) get an explicit height scaled to
			// the display width. For a 300×600 image on a 1080-pixel display, the height is 1080 ×
			// 600 / 300 = 2160. Other images keep the layout's height.
			if (imgWH[1] > imgWH[0]) {
				WindowManager wm = this.getWindowManager();
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				int dispWidth = dm.widthPixels;

				int dispImgHeight = dispWidth * imgWH[1] / imgWH[0];
				ivHensei.getLayoutParams().height = dispImgHeight;
			}
			ivHensei.setImageBitmap(bitmap);
			imageViews.add(ivHensei);
			// The last row hides its separator line.
			if (i == size - 1) {
				View vLine = (View) v.findViewById(R.id.dt00800_vLine);
				vLine.setVisibility(View.GONE);
			}
			llHenseiContainer.addView(v);
		}
	}

	/**
	 * Decodes in two passes: first bounds only, then pixels with a sample size chosen from those
	 * bounds. size receives the full-size width and height only while sampleSize is 1, so retries
	 * keep the values recorded on the first pass.
	 */
	private Bitmap loadBitmap(String path, int sampleSize, int[] size, int attemptCount) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true; // Tell to gc that whether it needs free
			// memory, the Bitmap can be cleared
			options.inInputShareable = true; // Which kind of reference will be
			// used to recover the Bitmap
			// data after being clear, when
			// it will be used in the future
			options.inSampleSize = sampleSize;

			BitmapFactory.decodeFile(path, options);
			// Raises the sample size until the largest side, divided step by step, drops below
			// 4096. For 10000: sample 2 gives 5000, then sample 3 gives 1666, so the decode uses
			// inSampleSize 3.
			int size2 = Math.max(options.outWidth, options.outHeight);
			if (sampleSize == 1) {
				size[0] = options.outWidth;
				size[1] = options.outHeight;
			}
			while (size2 >= 4096) {
				sampleSize++;
				size2 /= sampleSize;
			}

			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;

			Bitmap bitmap = BitmapFactory.decodeFile(path, options);

			return bitmap;
		} catch (OutOfMemoryError e) {
			// 当内存不足时，同时回收Bitmep和JVM
			System.gc();
			// On out-of-memory, the method retries with the same sample size twice and then raises
			// it by one on every third consecutive failure, resetting the count. The retry starts
			// from the sample size already raised by the loop above.
			if (++attemptCount > 2) {
				sampleSize++;
				attemptCount = 0;
			}

			return loadBitmap(path, sampleSize, size, attemptCount);
		}
	}

	/**
	 * 列車情報JSE00800解析***************************************************************<br>
	 * 
	 * @param csvData
	 * @return jse00800dto
	 */
	private JSE00800DTO analyzeJSE00800Csv(final String csvData) {
		String[] lines = csvData.split("\n");
		int lineSize = lines.length;
		JSE00800DTO jse00800dto = new JSE00800DTO();
		HenseiHyoJoho henseiHyoJoho = null;
		int runningDayCalendarCount = 0;
		int runningDayCalendarStart = 0;
		int runningDayCalendarEnd = 0;
		int trainTimetableCount = 0;
		int henseiHyoCount = 0;
		int henseiHyoDetailCount = 0;
		for (int i = 0; i < lineSize; i++) {
			String line = lines[i];
			if (i == 1) {
				// エラー
				jse00800dto.errorJoho = new ErrorJoho(line);
			} else if (i == 2) {
				// Train
				jse00800dto.trainJoho = new TrainJoho(line);
			} else if (i == 3) {
				// RunningDayCalendar
				runningDayCalendarCount = Integer.parseInt(line);
				runningDayCalendarStart = i;
				runningDayCalendarEnd = runningDayCalendarStart + runningDayCalendarCount;
			} else if (runningDayCalendarCount > 0 && i > runningDayCalendarStart && i <= runningDayCalendarEnd) {
				RunningDayCalendar runningDayCalendar = new RunningDayCalendar(line);
				jse00800dto.runningDayCalendars.add(runningDayCalendar);
			} else if (runningDayCalendarCount >= 0 && i == runningDayCalendarEnd + 1) {
				// TrainTimetable
				trainTimetableCount = Integer.parseInt(line);
				// Setting the calendar count to -1 stops the calendar branches from matching again
				// once the bounds are moved onto the timetable section.
				runningDayCalendarCount = -1;
				runningDayCalendarStart = i;
				runningDayCalendarEnd = runningDayCalendarStart + trainTimetableCount;
			} else if (trainTimetableCount > 0 && i > runningDayCalendarStart && i <= runningDayCalendarEnd) {
				TrainTimetable trainTimetable = new TrainTimetable(line);
				jse00800dto.trainTimetables.add(trainTimetable);
			} else if ((trainTimetableCount > 0 || trainTimetableCount == 0) && i == runningDayCalendarEnd + 1) {
				// BussinessInfo
				jse00800dto.bussinessInfo = new BussinessInfo(line);
			} else if ((trainTimetableCount > 0 || trainTimetableCount == 0) && i == runningDayCalendarEnd + 2) {
				// HenseiHyo
				trainTimetableCount = 0;
				// Clearing the timetable count keeps the business and formation-count branches
				// from matching again. The start field moves to this line so that every later line
				// belongs to the formation section.
				henseiHyoCount = Integer.parseInt(line);
				runningDayCalendarStart = i;
			} else if (henseiHyoCount > 0 && i > runningDayCalendarStart && henseiHyoDetailCount == 0) {
				// HenseiHyo List
				henseiHyoJoho = new HenseiHyoJoho(line);
				// A header is read whenever no detail lines are pending. A header with a record
				// count of 0 makes the very next line another header.
				jse00800dto.henseiHyoJohos.add(henseiHyoJoho);
				henseiHyoDetailCount = henseiHyoJoho.getRecordCount();
			} else if (henseiHyoDetailCount > 0 && i > runningDayCalendarStart) {
				// HenseiHyoDetail List
				henseiHyoJoho.addDetailJoho(line);
				// Counts down the detail lines still owed to the current header. At 0, the next
				// line is read as a header again.
				henseiHyoDetailCount--;
			}

		}
		return jse00800dto;
	}

	/**
	 * 戻るイベント****************************************************************************<br>
	 * 
	 */
	@Override
	protected void onClickBack() {
		this.finish();
	}

	/**
	 * ブックマークイベント********************************************************************<br>
	 * 
	 */
	@Override
	protected void onClickBookmark() {
		// Saves a bookmark only after a successful response. "●" is stripped from the train name,
		// and newlines become "%0a" in the brief but stay raw in the title.
		Log.v(TAG, "invoke onClick() on btnBookMark");

		if (jse00800dto == null) {
			return;
		}
		String trainName = jse00800dto.trainJoho.getTrainName().replaceAll("●", "");
		String trainId = preTrainId;
		String ekiId = preEkiId;
		String destekiId = preDestEkiId;

		Bookmark bookmark = new Bookmark("DT00800");
		bookmark.setBrief(getString(R.string.dt00800_bookmarkHint) + trainName.replaceAll("\n", "%0a"));
		bookmark.setInfo("gamenid=DT00800&trainid=" + trainId + "&ekiid=" + ekiId+"&dest_ekiid="+destekiId);
		CommonUtility.saveBookmark(this, getString(R.string.dt00800_bookmarkHint) + trainName, bookmark);
	}

	/**
	 * ヘルプイベント****************************************************************************<br>
	 * 
	 */
	@Override
	protected void onClickNotes() {

	}

	/**
	 * 言語切換ボタンイベント<br>
	 */
	@Override
	protected void onClickLanguage() {
	}

	/**
	 * 設定ボタン<br>
	 */
	@Override
	protected void onClickSetting() {
		Intent intent = new Intent();
		intent.setClass(this, DT00300.class);
		startActivity(intent);
	}

	/**
	 * GPSイベント*************************************************************************<br>
	 * 
	 */
	@Override
	protected void onClickGPS() {
	}

	/**
	 * Clears the tap lock, so station cells work again after returning from DT00700.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		lockFlg = false;
	}

	/**
	 * After a successful response, appends the same name, screen id and parameters that a bookmark
	 * stores, plus the current time, to the DT00800 history file.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (jse00800dto == null)
			return;
		String trainName = jse00800dto.trainJoho.getTrainName().replaceAll("●", "");
		String trainId = preTrainId;
		String ekiId = preEkiId;
		String destekiId = preDestEkiId;
		CommonUtility.writeFile(this, R.string.Comm_DT00800_History_File, new String[] {
				getString(R.string.dt00800_bookmarkHint) + trainName.replaceAll("\n", "%0a"),
				"DT00800",
				"gamenid=DT00800&trainid=" + trainId + "&ekiid=" + ekiId + "&dest_ekiid=" + destekiId,
				CommonUtility.getCurrentFormatDate() }, Context.MODE_APPEND,
				15);

	}

	/**
	 * Empties the container before recycling, so no visible row still draws a bitmap being freed.
	 * Each tracked ImageView is then cleared and both lists emptied.
	 */
	@Override
	protected void onStop() {
		llHenseiContainer.removeAllViews();
		for (int i = 0; i < bitmaps.size(); i++) {
			Bitmap bitmap = bitmaps.get(i);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageView = imageViews.get(i);
			if (imageView != null) {
				imageView.setImageBitmap(null);
			}
		}
		imageViews.clear();
		bitmaps.clear();
		System.gc();
		super.onStop();
	}

	/**
	 * onStop recycled the formation bitmaps, so the entry at the spinner's current position is
	 * drawn again when the spinner is visible.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (spHensei != null && spHensei.getVisibility() == View.VISIBLE) {
			if (henseiHyoJohos != null) {
				HenseiHyoJoho henseiHyoJoho = henseiHyoJohos.get(spHensei.getSelectedItemPosition());
				displayHenseiJoho(henseiHyoJoho);
			}
		}

	}

}

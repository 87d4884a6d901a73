/*
 * Feeds a fixed-header timetable grid. The constructor splits the timetable entries into header
 * entries (type B05 or B03) and body rows, and getItemViewType sends each cell to one of four
 * builders: the corner, the header row, the station column and the data cells. Tapping a station
 * cell opens a popup with two actions: set that station as the start (updating startContent and
 * startId), or, once a start is chosen and the tapped row comes after it, request JSE01902 and
 * then JSE01901 data through CommonUtility.loadCsv. Those responses are parsed into DTOs and shown
 * in chained dialogs (MyDialog3 for the walk list, MyDialog2 for the senku list), each placed to
 * the right of the station column beside the tapped view. The listeners and dialogs share
 * dialog1Flag, startId and the window fields, so a popup must exist before its close path runs,
 * and w and h must be set before the table is laid out.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01901DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01902DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT01900Params;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJyoho1900;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTable;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTableJyoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho1901;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.WalkEki1902;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

/**
 * Data cells are indexed from 0, while -1 stands for the header row and the station column, as
 * getItemViewType shows.
 */
public class DT01900TableAdapter extends BaseTableAdapter {

	private LayoutInflater mInflater;
	private DT01900Params dt01900params;
	private Context context;
	/**
	 * Width of each data column and height of each row as returned by getWidth and getHeight; both
	 * stay 0 until setW and setH are called.
	 */
	private int w, h;
	/**
	 * Cell text size, parsed once from the cell_text_size string resource; a value that is not an
	 * integer makes the constructor throw NumberFormatException.
	 */
	private int textSize;

	private LinearLayout addTableLayout;
	private TableFixHeaders tableFixHeaders;
	private List<EkiToriJyoho1900> ekiToriJyoho;
	private List<JikokuTableJyoho> jikokuTableJyoho;
	private LinearLayout addTableLayout2;
	private List<SenkuJyoho1901> senkuJyohoList;
	/**
	 * The station popup last opened; startEkiOnClickListener and transEkiOnClickListener close it
	 * through this field.
	 */
	private MyDialog window;
	/**
	 * True from the first tap on a station cell until MyDialog.dismiss clears it; while true,
	 * further taps open no second popup.
	 */
	private boolean dialog1Flag;

	private MyDialog2 window2;

	private MyDialog3 window3;

	private MyDialogB03 windowB03;

	private TextView startContent;

	private TextView endContent;
	private AutoFitTextView tableTitle;
	private Map<String, String> paramsAll;
	private TextView endTitle;
	private TextView addEndContent;
	private TextView addEndTitle;

	/**
	 * Id of the chosen start station, seeded from the params' departure id and replaced by the
	 * start action in the station popup; transEkiOnClickListener locates the start row by it.
	 */
	private String startId;
	/**
	 * Header entries are those of type B05 or B03, and body entries are all others, one per table
	 * row; jikokuTableList keeps every entry for getColumnCount.
	 */
	private List<JikokuTable> jikokuTableHeaderList = new ArrayList<JikokuTable>();
	private List<JikokuTable> jikokuTableBodyList = new ArrayList<JikokuTable>();
	private List<JikokuTable> jikokuTableList = new ArrayList<JikokuTable>();

	public DT01900TableAdapter(Context context,
			List<JikokuTable> jikokuTableList, TextView startContent,
			TextView endContent, Map paramsAll,
			TableFixHeaders tableFixHeaders, AutoFitTextView tableTitle,
			LinearLayout addTableLayout, TextView endTitle,
			LinearLayout addTableLayout2, TextView addEndContent,
			TextView addEndTitle, DT01900Params dt01900params) {
		super();

		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.startContent = startContent;
		this.endContent = endContent;
		this.tableFixHeaders = tableFixHeaders;
		this.tableTitle = tableTitle;
		this.addTableLayout = addTableLayout;

		this.addTableLayout2 = addTableLayout2;
		this.endTitle = endTitle;
		this.addEndContent = addEndContent;
		this.addEndTitle = addEndTitle;
		this.paramsAll = paramsAll;
		// dt01900params must be non-null, because its departure id is read here as the initial
		// start station.
		startId = dt01900params.getDepekiid();
		this.dt01900params = dt01900params;
		this.jikokuTableList = jikokuTableList;

		textSize = Integer.valueOf(context.getString(R.string.cell_text_size));

		// 处理TableHeader和TableBody（分开处理）
		for (int i = 0; i < jikokuTableList.size(); i++) {
			// Both lists keep the input order, so getFirstHeader, getHeight and getB03Height read
			// the first B05 or B03 entry.
			if (jikokuTableList.get(i).getJikokuTableJyoho().getType()
					.equals("B05")
					|| jikokuTableList.get(i).getJikokuTableJyoho().getType()
							.equals("B03")) {
				jikokuTableHeaderList.add(jikokuTableList.get(i));
			} else {
				jikokuTableBodyList.add(jikokuTableList.get(i));
			}
		}
	}

	@Override
	public int getRowCount() {
		// Only body entries become rows; header entries are all drawn inside the row -1 header.
		return jikokuTableBodyList.size();
	}

	@Override
	public int getColumnCount() {
		// The column count is the longest Jyoho array across header and body entries. Example:
		// arrays of lengths 5, 8 and 6 give 8 columns, and an empty input gives 0.
		int targetColumnCount = 0;
		for (int i = 0; i < jikokuTableList.size(); i++) {
			if (targetColumnCount < jikokuTableList.get(i).jikokuTableJyoho
					.getJyoho().length) {
				targetColumnCount = jikokuTableList.get(i).jikokuTableJyoho
						.getJyoho().length;
			}
		}
		return targetColumnCount;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		// The -1 coordinates pick the builder through getItemViewType, and each builder fills the
		// possibly recycled view it is handed.
		int itemViewType = getItemViewType(row, column);

		switch (itemViewType) {

		// Table左上角
		case 0:
			convertView = getFirstHeader(row, column, convertView, parent);
			break;

		// 表头
		case 1:
			convertView = getHeader(row, column, convertView, parent);
			break;
		// 左侧駅名列
		case 2:
			convertView = getFirstBody(row, column, convertView, parent);
			break;
		// Table内容
		case 3:
			convertView = getBody(row, column, convertView, parent);
			break;
		default:
			throw new RuntimeException("wtf?");
		}
		return convertView;
	}

	/**
	 * The corner cell reuses the station-column layout and shows the first header entry's station
	 * name, so jikokuTableHeaderList needs at least one entry.
	 */
	private View getFirstHeader(int row, int column, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = (View) mInflater.inflate(
					R.layout.dt01900_table_cell_a01, parent, false);

		}
		LinearLayout tv = (LinearLayout) convertView
				.findViewById(R.id.dt01900_table_body_layout);
		tv.setBackgroundColor(Color.parseColor("#F7F7F7"));
		TableCellTextView name = (TableCellTextView) tv
				.findViewById(R.id.dt01900_a01_header);
		name.setTextSize(textSize);
		name.setText(this.jikokuTableHeaderList.get(0).getEkiToriJyoho()
				.getEkiName());

		return convertView;
	}

	/**
	 * Builds one header column. Every header entry writes into the same cell: the entry whose
	 * EkiType is B03 fills the train-name view from getTrainName()[column], and any other entry
	 * fills the content view from getJyoho()[column].
	 */
	private View getHeader(int row, int column, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = (View) mInflater.inflate(
					R.layout.dt01900_table_header, parent, false);
		}

		LinearLayout tv = (LinearLayout) convertView
				.findViewById(R.id.dt01900_table_header_layout);
		// Backgrounds alternate by column parity, as in getBody, so header and body stripes line
		// up.
		if (column % 2 == 0)
			tv.setBackgroundColor(Color.parseColor("#ffffff"));
		else
			tv.setBackgroundColor(Color.parseColor("#F7F7F7"));
		for (int i = 0; i < jikokuTableHeaderList.size(); i++) {
			// This test reads the station info's EkiType, not the timetable type used by the
			// constructor's split.
			if (jikokuTableHeaderList.get(i).ekiToriJyoho.getEkiType().equals(
					"B03")) {
				TableCellTextView cellB03Name = (TableCellTextView) tv
						.findViewById(R.id.dt01900_b03_name);

				cellB03Name.setTextSize(textSize);
				String text = jikokuTableHeaderList.get(i).jikokuTableJyoho
						.getTrainName()[column];
				// This local limit shadows the textSize field only from here on; the setTextSize
				// call above still uses the field.
				int textSize = Integer.valueOf(context
						.getString(R.string.text_Size_B03_DT01900));
				// Names longer than the limit are cut to limit - 1 characters plus "..." and get a
				// listener that shows the full name. Example: with limit 5, a 7-character name
				// keeps 4 characters, then "...".
				if (text.length() > textSize) {
					cellB03Name.setOnClickListener(new b03OnClickListener(text));
					text = text.subSequence(0, textSize - 1) + "...";
				} else {
					// Short names get a listener that does nothing, replacing any full-name
					// listener left on a recycled view.
					cellB03Name.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {

						}
					});
				}

				cellB03Name.setFlag("1");
				// The height comes from the longest train name in the first header entry, so every
				// header column uses the same height.
				cellB03Name.getLayoutParams().height = getB03Height();
				cellB03Name.setText(text);
			} else {
				TableCellTextView cellB03Content = (TableCellTextView) tv
						.findViewById(R.id.dt01900_b03_id);
				cellB03Content.setTextSize(textSize);
				// The content cell under the train name takes one row height, h.
				cellB03Content.getLayoutParams().height = h;
				cellB03Content.setItalic("1");
				cellB03Content.setText(jikokuTableHeaderList.get(i).jikokuTableJyoho
						.getJyoho()[column]);
			}
		}

		return convertView;
	}

	/**
	 * Station-column cell for a body row. The background and divider shades follow
	 * isNoPassageAreaFlg, and the text and tap behavior follow the row's timetable type.
	 */
	private View getFirstBody(int row, int column, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = (View) mInflater.inflate(
					R.layout.dt01900_table_cell_a01, parent, false);
		}

		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.dt01900_table_body_layout);

		// The layout may lack some divider views, so each is colored only when found.
		View bodyBottomLine = convertView.findViewById(R.id.bottom_divider);
		View rightDividerHeaderLine = layout
				.findViewById(R.id.right_divider_header);
		View rightDividerTypeLine = layout.findViewById(R.id.right_divider_type);
		if (jikokuTableBodyList.get(row).getEkiToriJyoho()
				.isNoPassageAreaFlg()) {
			layout.setBackgroundColor(Color.parseColor("#A3A3A3"));
			if (bodyBottomLine != null)
				bodyBottomLine.setBackgroundColor(Color.parseColor("#9F9F9F"));
			if (rightDividerHeaderLine != null)
				rightDividerHeaderLine.setBackgroundColor(Color
						.parseColor("#9F9F9F"));
			if (rightDividerTypeLine != null)
				rightDividerTypeLine.setBackgroundColor(Color
						.parseColor("#9F9F9F"));
		} else {
			layout.setBackgroundColor(Color.parseColor("#F7F7F7"));
			if (bodyBottomLine != null)
				bodyBottomLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
			if (rightDividerHeaderLine != null)
				rightDividerHeaderLine.setBackgroundColor(Color
						.parseColor("#e5e5e5"));
			if (rightDividerTypeLine != null)
				rightDividerTypeLine.setBackgroundColor(Color
						.parseColor("#e5e5e5"));
		}

		TableCellTextView cellHeader = (TableCellTextView) layout
				.findViewById(R.id.dt01900_a01_header);
		TableCellTextView cellType = (TableCellTextView) layout
				.findViewById(R.id.dt01900_a01_type);

		cellHeader.setTextSize(textSize);
		// B05 and B04 rows show full-width spaces and a do-nothing listener, so a recycled view
		// keeps neither old text nor an old station popup.
		if (jikokuTableBodyList.get(row).getJikokuTableJyoho().getType()
				.equals("B05")
				|| jikokuTableBodyList.get(row).getJikokuTableJyoho().getType()
						.equals("B04")) {
			cellHeader.setText("　");
			cellType.setText("　");
			layout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

				}
			});
		} else {
			String targetEkiMei = this.jikokuTableBodyList.get(row).ekiToriJyoho
					.getEkiName();
			String targetEkiType = this.jikokuTableBodyList.get(row).ekiToriJyoho
					.getStartEndType();
			// An empty start/end type is replaced by a full-width space, so the cell keeps its
			// text line.
			if (CommonUtility.isEmpty(targetEkiType)) {
				targetEkiType = "　";
			}
			// In the first language, names over 7 characters keep their first 6 and gain "…"; a
			// 9-character name shows 6 characters plus "…". The second language shows the full
			// name.
			if (!getLang()) {
				cellHeader.setLang("0");
				if (targetEkiMei.length() > 7) {
					targetEkiMei = targetEkiMei.subSequence(0, 6) + "…";
				}
			} else {
				cellHeader.setLang("1");
			}
			cellHeader.setText(targetEkiMei);
			cellType.setTextSize(textSize);
			cellType.setText(targetEkiType);
			// Tapping anywhere in the cell opens the station popup for this row's entry.
			layout.setOnClickListener(new myClickListener(
					jikokuTableBodyList.get(row)));
		}

		return convertView;
	}

	/**
	 * Data cell: shows getJyoho()[column] for the row and colors the text, bottom divider and
	 * right divider by column parity and by isNoPassageAreaFlg.
	 */
	private View getBody(int row, int column, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = (View) mInflater.inflate(R.layout.dt01900_table_cell,
					parent, false);
		}

		LinearLayout tt = (LinearLayout) convertView
				.findViewById(R.id.dt01900_table_body_layout);
		if (column % 2 == 0)
			tt.setBackgroundColor(Color.parseColor("#ffffff"));
		else
			tt.setBackgroundColor(Color.parseColor("#F7F7F7"));
		TableCellTextView temp = (TableCellTextView) tt.findViewById(R.id.dt01900_text);
		temp.setTextSize(textSize);
		temp.setFlag("0");
		if (jikokuTableBodyList.get(row).jikokuTableJyoho.getJyoho().length != 0) {
			temp.setText(jikokuTableBodyList.get(row).jikokuTableJyoho
					.getJyoho()[column]);
		}else{
			return null;
		}
		
		
		View bodyBottomLine = convertView.findViewById(R.id.bottom_divider);
		View rightDividerLine = tt.findViewById(R.id.right_divider);
		if (jikokuTableBodyList.get(row).getEkiToriJyoho()
				.isNoPassageAreaFlg()) {
			temp.setBackgroundColor(column % 2 == 0 ? Color
					.parseColor("#ABABAB") : Color.parseColor("#A3A3A3"));

			if (bodyBottomLine != null)
				bodyBottomLine.setBackgroundColor(Color.parseColor("#9F9F9F"));
			if (rightDividerLine != null)
				rightDividerLine.setBackgroundColor(column % 2 == 0 ? Color
						.parseColor("#ABABAB") : Color.parseColor("#A3A3A3"));

		} else {
			temp.setBackgroundColor(column % 2 == 0 ? Color
					.parseColor("#ffffff") : Color.parseColor("#F7F7F7"));
			if (bodyBottomLine != null)
				bodyBottomLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
			if (rightDividerLine != null)
				rightDividerLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
		}
		
		

		return convertView;
	}

	/**
	 * Column -1 is the station column, as wide as the two station-cell dimensions added together;
	 * every data column is w wide. The popups reuse getWidth(-1) as their x offset.
	 */
	@Override
	public int getWidth(int column) {
		int widthSize = 0;
		if (column == -1) {
			widthSize = context.getResources().getDimensionPixelSize(
					R.dimen.dt1900_A01_tv1_width)
					+ context.getResources().getDimensionPixelSize(
							R.dimen.dt1900_A01_tv2_width);
		} else {
			widthSize = w;
		}
		return widthSize;
	}

	/**
	 * Row -1 is the header row. Its height is the line height times the longest train-name length
	 * in the first header entry, clamped to at least 1 and at most the B03 text limit, plus the
	 * blank height, plus h for the content cell, plus 1. Example: with limit 5, a 7-character
	 * longest name counts as 5 lines, and all-empty names count as 1.
	 */
	@Override
	public int getHeight(int row) {
		int hightSize = 0;
		if (row == -1) {
			int maxLen = 0;
			for (int i = 0; i < this.jikokuTableHeaderList.get(0).jikokuTableJyoho
					.getTrainName().length; i++) {
				int len = this.jikokuTableHeaderList.get(0).jikokuTableJyoho
						.getTrainName()[i].length();
				if (len > maxLen) {
					maxLen = len;
				}
			}

			if (maxLen >= Integer.valueOf(context
					.getString(R.string.text_Size_B03_DT01900))) {
				maxLen = Integer.valueOf(context
						.getString(R.string.text_Size_B03_DT01900));
			} else if (maxLen == 0) {
				maxLen = 1;
			}

			hightSize = context.getResources().getDimensionPixelSize(
					R.dimen.dt1900_train_name_cell_height)
					* maxLen
					+ context.getResources().getDimensionPixelSize(
							R.dimen.dt1900_train_name_cell_height_blank) + h + 1;
		} else {
			hightSize = h;
		}
		return hightSize;
	}

	/**
	 * Reads the lang entry of paramsAll; getFirstBody uses the result to decide whether station
	 * names are shortened.
	 */
	private boolean getLang() {

		Object lang = paramsAll.get("lang");
		// A missing, empty or "0" value means the first language; any other value counts as the
		// second language.
		if (lang == null || "".equals(lang) || "0".equals(lang)) {
			return false;
		}
		return true;
	}

	/**
	 * Uses the same clamped line count as the header row in getHeight but leaves out h and the
	 * extra 1, so it sizes only the train-name view inside that row.
	 */
	private int getB03Height() {
		int hightSize = 0;

		int maxLen = 0;
		for (int i = 0; i < this.jikokuTableHeaderList.get(0).jikokuTableJyoho
				.getTrainName().length; i++) {
			int len = this.jikokuTableHeaderList.get(0).jikokuTableJyoho
					.getTrainName()[i].length();
			if (len > maxLen) {
				maxLen = len;
			}
		}

		if (maxLen >= Integer.valueOf(context
				.getString(R.string.text_Size_B03_DT01900))) {
			maxLen = Integer.valueOf(context
					.getString(R.string.text_Size_B03_DT01900));
		} else if (maxLen == 0) {
			maxLen = 1;
		}

		hightSize = context.getResources().getDimensionPixelSize(
				R.dimen.dt1900_train_name_cell_height)
				* maxLen
				+ context.getResources().getDimensionPixelSize(
						R.dimen.dt1900_train_name_cell_height_blank);

		return hightSize;
	}

	/**
	 * Opens the station popup for one body row. dialog1Flag is set after every tap and cleared
	 * only in MyDialog.dismiss, so a popup opens only when none is marked open.
	 */
	public class myClickListener implements OnClickListener {
		private JikokuTable jikokuTable;

		public myClickListener(JikokuTable jt) {
			super();
			this.jikokuTable = jt;
		}

		@Override
		public void onClick(View v) {
			if (!dialog1Flag) {
				// MyDialog shows itself in its constructor, so the position below is applied to a
				// window that is already visible.
				window = new MyDialog(context, R.style.dialog, jikokuTable, v);
				window.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
				WindowManager.LayoutParams lp = window.getWindow()
						.getAttributes();
				int locations[] = new int[2];
				v.getLocationOnScreen(locations);
				// x places the popup just right of the station column; y lifts it above the tapped
				// cell's top by 65 dp plus the popup height dimension.
				lp.x = locations[0] + getWidth(-1);
				lp.y = locations[1] - CommonUtility.dip2px(context, 65)
						- context.getResources().getDimensionPixelSize(
								R.dimen.dt1900_popup_height);
				window.getWindow().setAttributes(lp);
			}
			dialog1Flag = true;

		}

	}

	/**
	 * Station popup with the station's name and two actions: set as start, and the transfer
	 * lookup. Its arrow margin depends on how much screen remains below the tapped view.
	 */
	public class MyDialog extends Dialog {

		private Context context;
		/**
		 * Cancelling goes through the overridden dismiss, so dialog1Flag is cleared on that path
		 * too.
		 */
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog1) {
				dialog1.dismiss();
			};

		};

		public MyDialog(Context context, int theme, JikokuTable jikokuTable,
				View v) {
			super(context, theme);
			this.setOnCancelListener(onCancelListener);
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.dt01900_popupwindow_1, null);
			setContentView(mView);

			int temp = 0;
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			float windowH = dm.heightPixels;
			Log.v("windowH", String.valueOf(windowH));
			int locations[] = new int[2];
			v.getLocationOnScreen(locations);
			Log.v("location[1]", String.valueOf(locations[1]));
			// tempH is the screen height left below the tapped view's top.
			int tempH = ((int) windowH) - locations[1];
			Log.v("tempH", String.valueOf(tempH));
			int tempTop = CommonUtility.dip2px(context, 80);
			Log.v("tempTop", String.valueOf(tempTop));
			// When less than 80 dp remains, the arrow moves down by the shortfall on top of the
			// usual 50 dp margin. Example: with tempH 100 and tempTop 160, temp is 60 plus the 50
			// dp value; with tempH 400 it is just the 50 dp value.
			if (tempH < tempTop) {
				temp = tempTop - tempH
						+ CommonUtility.dip2px(context, 50);
				Log.v("top", String.valueOf(temp));
			} else {
				temp = CommonUtility.dip2px(context, 50);
			}
			LinearLayout layout = (LinearLayout) mView
					.findViewById(R.id.dt01900_popup_window_arrow_ll);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
					.getLayoutParams();
			params.setMargins(0, temp, 0, 0);
			layout.setLayoutParams(params);

			TextView textView_ekiName = (TextView) mView
					.findViewById(R.id.dt01900_popup_ekiName);
			textView_ekiName.setText(jikokuTable.getEkiToriJyoho().getEkiName());
			TextView textView_start = (TextView) mView
					.findViewById(R.id.dt01900_startEki);
			TextView textView_trans = (TextView) mView
					.findViewById(R.id.dt01900_transEki);
			textView_start.setOnClickListener(new startEkiOnClickListener(
					jikokuTable.getEkiToriJyoho()));
			textView_trans.setOnClickListener(new transEkiOnClickListener(
					jikokuTable, v));
			show();

		}

		/**
		 * Overridden so every close path, including cancel and colseDialog, clears dialog1Flag and
		 * lets the next tap open a popup.
		 */
		public void dismiss() {
			super.dismiss();
			dialog1Flag = false;
		}

		public void colseDialog() {
			this.dismiss();
		}

		@Override
		public boolean isShowing() {
			if (super.isShowing()) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Copies the station name and id at construction. On tap it shows the name in startContent,
	 * makes the id the new startId and closes the popup held in window.
	 */
	public class startEkiOnClickListener implements OnClickListener {

		private String ekiName;
		private String ekiId;

		public startEkiOnClickListener(EkiToriJyoho1900 ekiTori) {
			super();
			this.ekiName = ekiTori.getEkiName();
			this.ekiId = ekiTori.getEkiId();
		}

		@Override
		public void onClick(View v) {

			startContent.setText(ekiName);
			startId = ekiId;
			window.colseDialog();

		}

	}

	/**
	 * Transfer action for a tapped station. It needs a start station and rejects stations at or
	 * before the start row. It then looks up JSE01902 data for the tapped station and shows either
	 * the walk list in MyDialog3 or, when that list is empty, the senku list through getSenku.
	 */
	public class transEkiOnClickListener implements OnClickListener {
		private JikokuTable jikokuTable;
		private View paramViewEki;

		public transEkiOnClickListener(JikokuTable jTable, View viewEki) {
			super();
			this.jikokuTable = jTable;
			this.paramViewEki = viewEki;
		}

		@Override
		public void onClick(View v) {
			// １．テーブルのクリックされた駅が始点駅以外の駅であること
			if (!CommonUtility.isEmpty(startContent.getText().toString())) {
				int startRow = 0;
				// startRow is the first body row whose station id equals startId; it stays 0 when
				// no row matches.
				for (int i = 0; i < jikokuTableBodyList.size(); i++) {
					if (startId.equals(jikokuTableBodyList.get(i).ekiToriJyoho
							.getEkiId())) {
						startRow = i;
						break;
					}
				}
				// 始点駅または始点駅より前の駅の場合はエラーとする
				boolean isDepEki = false;
				// Rows 0 through startRow, inclusive, count as the start or earlier. Example: with
				// the start at row 2, a tap on row 1 or 2 gives Message_M0037, while a tap on row
				// 3 goes on to the lookup.
				for (int i = 0; i <= startRow; i++) {
					if (jikokuTable.ekiToriJyoho.getEkiId().equals(
							jikokuTableBodyList.get(i).ekiToriJyoho.getEkiId())) {
						isDepEki = true;
						break;
					}
				}
				if (isDepEki) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							context);
					dialog.setMessage(context.getString(R.string.Message_M0037));
					dialog.setPositiveButton(context.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.create().show();
					window.colseDialog();
					return;
				}

				// The query string is built from the map as key=value pairs joined by "&", with
				// the trailing "&" removed. The key order follows HashMap iteration.
				Map<String, String> params = new HashMap<String, String>();
				params.put("target", "JSE01902");
				params.put("ekiid", jikokuTable.ekiToriJyoho.getEkiId());
				StringBuilder sb = new StringBuilder();
				for (String key : params.keySet()) {
					sb.append(key).append("=").append(params.get(key))
							.append("&");
				}
				sb.deleteCharAt(sb.length() - 1);
				String response = CommonUtility.loadCsv(sb.toString());
				JSE01902DTO dtoTemp = analyzeJSE01902Csv(response);
				// analyzeJSE01902Csv has already shown the message for a non-zero error code, so
				// this returns without opening anything and the station popup stays open.
				if (!"0".equals(dtoTemp.errorJoho.getErrCode())) {
					return;
				}
				if (dtoTemp.walkEki1902.size() > 0) {
					// MyDialog3 adds the tapped station as its first list row and sizes itself
					// from the list. Its height field is read below to center it on the tapped
					// view.
					window3 = new MyDialog3(context, R.style.dialog, dtoTemp.walkEki1902, jikokuTable, paramViewEki);
					window3.getWindow()
							.setGravity(Gravity.LEFT | Gravity.TOP);
					WindowManager.LayoutParams lp = window3.getWindow()
							.getAttributes();
					int locations[] = new int[2];
					paramViewEki.getLocationOnScreen(locations);
					lp.x = locations[0] + getWidth(-1);
					lp.y = locations[1]
							- CommonUtility.dip2px(context,
									window3.height / 2)
							- context.getResources().getDimensionPixelSize(
									R.dimen.dt1900_popup_height);
					window3.getWindow().setAttributes(lp);
					// The station popup closes only after the next dialog exists, which also
					// resets dialog1Flag.
					window.colseDialog();
					return;
				}else{
					window.colseDialog();
					getSenku(jikokuTable.ekiToriJyoho.getEkiId(), jikokuTable, paramViewEki, jikokuTable.ekiToriJyoho.getEkiName());
					return;
				}
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(context);
				dialog.setMessage(context.getString(R.string.Message_M0030));
				dialog.setPositiveButton(context.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}
			
			

		}
	}

	/**
	 * Holds the full train name that getHeader truncated and opens it in a MyDialogB03. That
	 * dialog ignores back and outside touches, so its button is the way to close it.
	 */
	public class b03OnClickListener implements OnClickListener {
		private String name;

		public b03OnClickListener(String text) {
			super();
			this.name = text;
		}

		@Override
		public void onClick(View v) {
			windowB03 = new MyDialogB03(context, R.style.dialog, name);
			windowB03.setCanceledOnTouchOutside(false);
			windowB03.setCancelable(false);

		}

	}

	/**
	 * Full-name dialog, set to 3/4 of the screen width; a 1080-pixel-wide screen gives 810.
	 */
	public class MyDialogB03 extends Dialog {

		private Context context;
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog1) {
				dialog1.dismiss();
			};

		};

		public MyDialogB03(Context context, int theme, String this_B03_name) {
			super(context, theme);
			this.setOnCancelListener(onCancelListener);
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater.inflate(R.layout.dt01900_popupwindow_b03,
					null);
			setContentView(mView);
			LinearLayout layout = (LinearLayout) mView.findViewById(R.id.dt01900_layout);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);

			layout.getLayoutParams().width = dm.widthPixels * 3 / 4;
			// Dialog.findViewById finds this view because setContentView has already run.
			TextView nameText = (TextView) findViewById(R.id.dt01900_popupContext);
			nameText.setText(this_B03_name);
			Button btn = (Button) mView.findViewById(R.id.dt01900_button);
			// The handler reads the outer windowB03 field, which is assigned when this constructor
			// returns and before any click can arrive, so it refers to this dialog.
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					windowB03.dismiss();
				}
			});

			show();
		}

		public void colseDialog() {
			this.dismiss();
		}

		@Override
		public boolean isShowing() {
			if (super.isShowing()) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Loads JSE01901 data for the id passed as trainList and shows it in MyDialog2, or
	 * Message_M0031 when there are no entries. It is called with the tapped station or with a
	 * chosen walk station, while jikokuTable and v still describe the tapped table row.
	 */
	private void getSenku(String trainList, JikokuTable jikokuTable, View v, String stationName) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("target", "JSE01901");
		params.put("ekiid", trainList);
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			sb.append(key).append("=").append(params.get(key)).append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		String response = CommonUtility.loadCsv(sb.toString());
		JSE01901DTO dto = analyzeJSE01901Csv(response);
		// Parsing already reported a non-zero error code, so nothing more is shown.
		if (!"0".equals(dto.errorJoho.getErrCode())) {
			return;
		}
		senkuJyohoList = new ArrayList<SenkuJyoho1901>();
		// Copies exactly dto.count entries, the number analyzeJSE01901Csv parsed from the same
		// count line.
		for (int i = 0; i < dto.count; i++) {
			senkuJyohoList.add(dto.senkuJyoho1901.get(i));
		}
		if (senkuJyohoList.size() == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setMessage(context.getString(R.string.Message_M0031));
			dialog.setPositiveButton(context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.create().show();
		} else {

			window2 = new MyDialog2(context, trainList, R.style.dialog, senkuJyohoList,
					jikokuTable, stationName, v);
			window2.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
			WindowManager.LayoutParams lp = window2.getWindow()
					.getAttributes();
			int locations[] = new int[2];
			v.getLocationOnScreen(locations);
			lp.x = locations[0] + getWidth(-1);
			// Same x as the station popup; y centers the dialog on the tapped view by subtracting
			// half its dp height, then the popup height dimension.
			lp.y = locations[1]
					- CommonUtility.dip2px(context, window2.height / 2)
					- context.getResources().getDimensionPixelSize(
							R.dimen.dt1900_popup_height);
			window2.getWindow().setAttributes(lp);
		}
	}

	private JSE01901DTO analyzeJSE01901Csv(String response) {

		// 返却データのすべて
		String[] response00 = response.split("\n");

		// 返却データのエラー情報
		ErrorJoho errorJoho = new ErrorJoho(response00[1]);

		JSE01901DTO dto = new JSE01901DTO();
		dto.errorJoho = errorJoho;

		if (!"0".equals(errorJoho.getErrCode())) {
			CommonUtility.showErrorMessage(context, errorJoho.getErrMsg());
		} else {
			// 返却データの件数
			dto.count = Integer.valueOf(response00[2]);

			// 返却データの情報
			for (int i = 0; i < dto.count; i++) {
				SenkuJyoho1901 senkuJyoho = new SenkuJyoho1901();
				String[] response01 = response00[i + 3].split(",", -1);
				senkuJyoho.setSenkuId(response01[0]);
				senkuJyoho.setSenkuName(response01[1]);
				senkuJyoho.setSenkuHoumen(response01[2]);
				dto.senkuJyoho1901.add(senkuJyoho);
			}
		}
		return dto;
	}

	/**
	 * Same line layout as analyzeJSE01901Csv; each record's four fields become the id, name,
	 * distance and HyperEki of a WalkEki1902.
	 */
	private JSE01902DTO analyzeJSE01902Csv(String response) {

		// 返却データのすべて
		String[] response00 = response.split("\n");

		// 返却データのエラー情報
		ErrorJoho errorJoho = new ErrorJoho(response00[1]);

		JSE01902DTO dto = new JSE01902DTO();
		dto.errorJoho = errorJoho;

		if (!"0".equals(errorJoho.getErrCode())) {
			CommonUtility.showErrorMessage(context, errorJoho.getErrMsg());
		} else {
			// 返却データの件数
			dto.count = Integer.valueOf(response00[2]);

			// 返却データの情報
			for (int i = 0; i < dto.count; i++) {
				WalkEki1902 walkEki = new WalkEki1902();
				String[] strings = response00[i + 3].split(",", -1);
				walkEki.setId(strings[0]);
				walkEki.setName(strings[1]);
				walkEki.setDistance(strings[2]);
				walkEki.setHyperEki(strings[3]);
				dto.walkEki1902.add(walkEki);
			}
		}
		return dto;
	}

	/**
	 * Senku list popup. Its height in dp grows by 40 per entry, from 80 for one entry to 240 for
	 * five, and is 260 otherwise. getSenku reads the public height field to place the window.
	 */
	public class MyDialog2 extends Dialog {
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog1) {
				dialog1.dismiss();
			};

		};

		public int height = 0;

		private Context context;

		private DT01900PopupListAdapter adapter;

		public MyDialog2(Context context, String trainList, int theme,
				List<SenkuJyoho1901> senkuJyohoList, JikokuTable jikokuTable,
				String stationName, View v) {
			super(context, theme);
			this.setOnCancelListener(onCancelListener);
			this.context = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater
					.inflate(R.layout.dt01900_popupwindow_2, null);
			RelativeLayout relativeLayout = (RelativeLayout) mView
					.findViewById(R.id.dt01900_pop_layout_2);
			switch (senkuJyohoList.size()) {
			case 1:
				height = 80;
				break;
			case 2:
				height = 120;
				break;
			case 3:
				height = 160;
				break;
			case 4:
				height = 200;
				break;
			case 5:
				height = 240;
				break;
			case 6:
				height = 260;
				break;
			default:
				height = 260;
				break;
			}
			relativeLayout.getLayoutParams().height = CommonUtility.dip2px(
					context, height);

			int temp = 0;
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			float windowH = dm.heightPixels;
			Log.v("windowH", String.valueOf(windowH));
			int locations[] = new int[2];
			v.getLocationOnScreen(locations);
			Log.v("location[1]", String.valueOf(locations[1]));
			int tempH = ((int) windowH) - locations[1];
			Log.v("tempH", String.valueOf(tempH));
			// The arrow margin works as in MyDialog but scales with height: normally height/2 - 15
			// dp, and larger by the shortfall when less than height/2 + 15 dp remains below the
			// view. Example: three entries give height 160, so 65 dp normally and a 95 dp
			// threshold.
			int tempTop = CommonUtility.dip2px(context, height / 2 + 15);
			Log.v("tempTop", String.valueOf(tempTop));
			if (tempH < tempTop) {
				temp = tempTop - tempH
						+ CommonUtility.dip2px(context, height / 2 - 15);
				Log.v("top", String.valueOf(temp));
			} else {
				temp = CommonUtility.dip2px(context, height / 2 - 15);
			}
			LinearLayout layout = (LinearLayout) mView
					.findViewById(R.id.dt01900_popup_window_arrow_ll);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
					.getLayoutParams();
			params.setMargins(0, temp, 0, 0);
			layout.setLayoutParams(params);
			setContentView(mView);

			ListView listView = (ListView) mView
					.findViewById(R.id.dt01900_popup_listview);
			TextView stationNameTextView = (TextView) mView
					.findViewById(R.id.dt01900_popup_ekiName_2);
			stationNameTextView.setText(stationName);
			String depEkiId = jikokuTable.getEkiToriJyoho().getEkiId();
			// The list adapter receives the table views and this dialog so a chosen row can update
			// the screen and close the dialog; depEkiId is the tapped row's station id.
			adapter = new DT01900PopupListAdapter(context, senkuJyohoList,
					paramsAll, startId, depEkiId, trainList, tableFixHeaders,
					tableTitle, addTableLayout, endContent, jikokuTable,
					endTitle, addTableLayout2, addEndContent, addEndTitle,
					startContent, dt01900params, this);
			listView.setAdapter(adapter);
			show();

		}

		/**
		 * Clears the adapter's click flag whenever the dialog closes, so the list accepts taps the
		 * next time.
		 */
		public void dismiss() {
			super.dismiss();
			adapter.setClickFlag(false);
		}

		public void colseDialog() {
			this.dismiss();
		}

		@Override
		public boolean isShowing() {
			if (super.isShowing()) {
				return true;
			}
			return false;
		}

	}

	/**
	 * Walk-station popup built like MyDialog2. It lists the tapped station first, followed by the
	 * JSE01902 walk stations.
	 */
	public class MyDialog3 extends Dialog {
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog1) {
				dialog1.dismiss();
			};

		};

		public int height = 0;

		private DT01900PopupList2Adapter adapter;

		public MyDialog3(Context context, int theme,
				List<WalkEki1902> list, JikokuTable jikokuTable,
				View v) {
			super(context, theme);
			this.setOnCancelListener(onCancelListener);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View mView = inflater
					.inflate(R.layout.dt01900_popupwindow_3, null);
			RelativeLayout relativeLayout = (RelativeLayout) mView
					.findViewById(R.id.dt01900_pop_layout_3);
			// size() + 1 counts the tapped station that DT01900PopupList2Adapter inserts at index
			// 0 further down. Example: two walk stations give case 3, height 160.
			switch (list.size() + 1) {
			case 1:
				height = 80;
				break;
			case 2:
				height = 120;
				break;
			case 3:
				height = 160;
				break;
			case 4:
				height = 200;
				break;
			case 5:
				height = 240;
				break;
			case 6:
				height = 260;
				break;
			default:
				height = 260;
				break;
			}
			relativeLayout.getLayoutParams().height = CommonUtility.dip2px(
					context, height);

			int temp = 0;
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			float windowH = dm.heightPixels;
			Log.v("windowH", String.valueOf(windowH));
			int locations[] = new int[2];
			v.getLocationOnScreen(locations);
			Log.v("location[1]", String.valueOf(locations[1]));
			int tempH = ((int) windowH) - locations[1];
			Log.v("tempH", String.valueOf(tempH));
			int tempTop = CommonUtility.dip2px(context, height / 2 + 15);
			Log.v("tempTop", String.valueOf(tempTop));
			if (tempH < tempTop) {
				temp = tempTop - tempH
						+ CommonUtility.dip2px(context, height / 2 - 15);
				Log.v("top", String.valueOf(temp));
			} else {
				temp = CommonUtility.dip2px(context, height / 2 - 15);
			}
			LinearLayout layout = (LinearLayout) mView
					.findViewById(R.id.dt01900_popup_window_arrow_ll);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout
					.getLayoutParams();
			params.setMargins(0, temp, 0, 0);
			layout.setLayoutParams(params);
			setContentView(mView);

			ListView listView = (ListView) mView
					.findViewById(R.id.dt01900_popup_listview_3);
			// The adapter inserts into the same list passed in, here the DTO's walkEki1902 list.
			adapter = new DT01900PopupList2Adapter(list, this, jikokuTable, v);
			listView.setAdapter(adapter);
			show();

		}

		/**
		 * Clears the adapter's clickFlag whenever this dialog closes.
		 */
		public void dismiss() {
			super.dismiss();
			adapter.setClickFlag(false);
		}

		public void colseDialog() {
			this.dismiss();
		}

		@Override
		public boolean isShowing() {
			if (super.isShowing()) {
				return true;
			}
			return false;
		}


	}

	/**
	 * -1 marks the header row and the station column; the four codes match getViewTypeCount and
	 * the cases in getView.
	 */
	@Override
	public int getItemViewType(int row, int column) {
		if (row == -1 && column == -1) {
			return 0;
		} else if (row == -1) {
			return 1;
		} else if (column == -1) {
			return 2;
		} else {
			return 3;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * List adapter for MyDialog3. The constructor puts the tapped table station at index 0 of the
	 * given list, so the first row looks up senku data for that station itself.
	 */
	public class DT01900PopupList2Adapter extends BaseAdapter {

		private boolean clickFlag;
		private List<WalkEki1902> walkEkiList;
		private LayoutInflater mInflater = LayoutInflater.from(context);
		private Dialog window3;
		private JikokuTable jikokuTable;
		private View paramViewEki;

		public void setClickFlag(boolean clickFlag) {
			this.clickFlag = clickFlag;
		}

		public DT01900PopupList2Adapter(List<WalkEki1902> walkEkiList,
				Dialog tmpwindow3, JikokuTable jTable, View v) {
			this.walkEkiList = walkEkiList;
			this.window3 = tmpwindow3;
			this.jikokuTable = jTable;
			WalkEki1902 tmpWalkEki = new WalkEki1902();
			tmpWalkEki.setId(jTable.ekiToriJyoho.getEkiId());
			tmpWalkEki.setName(jTable.ekiToriJyoho.getEkiName());
			this.walkEkiList.add(0, tmpWalkEki);
			paramViewEki = v;
		}

		@Override
		public int getCount() {
			return walkEkiList.size();
		}

		@Override
		public Object getItem(int position) {
			return walkEkiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new row view is inflated for each position, without reusing convertView. The
		 * walking-distance text is set only when the entry has a distance, and this code sets none
		 * on the inserted first entry.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 生成一个转换View对象
			convertView = mInflater.inflate(
					R.layout.dt01900_popup_listview_item2, null);
			TextView name = (TextView) convertView
					.findViewById(R.id.dt01900_listview_textView_name);
			TextView distance = (TextView) convertView
					.findViewById(R.id.dt01900_listview_textView_distance);
			LinearLayout textLayout = (LinearLayout) convertView
					.findViewById(R.id.dt01900_listview_layout);
			name.setText(walkEkiList.get(position).getName());
			if (walkEkiList.get(position).getDistance() != null) {
				distance.setText("(" + context
						.getString(R.string.dt01900_walk) + 
						walkEkiList.get(position).getDistance() + context.getString(R.string.dt01900_minute)+")");
			}

			// Each row passes along the tapped table view, so the senku dialog is placed beside
			// the table cell, not beside this list.
			textLayout.setOnClickListener(new myOnClickListener(walkEkiList.get(position), this.paramViewEki));

			return convertView;
		}

		public class myOnClickListener implements OnClickListener {

			private WalkEki1902 walkEki;
			/** クリックされた駅のView */
			private View paramViewEki;

			public myOnClickListener(WalkEki1902 tmpW3DTO, View v) {
				this.walkEki = tmpW3DTO;
				this.paramViewEki = v;
			}

			@Override
			public void onClick(View v) {

				// clickFlag blocks repeated taps. getSenku runs before window3.dismiss(); the
				// dismiss resets clickFlag through MyDialog3.dismiss, and the next line sets it to
				// true again.
				if (!clickFlag) {
					getSenku(walkEki.getId(), jikokuTable, paramViewEki, walkEki.getName());
					window3.dismiss();
				}
				clickFlag = true;
			}

		}

	}
}

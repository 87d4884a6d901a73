/*
 * Turns a list of timetable rows into cells for a table with fixed headers. Rows of type B03 or
 * B05 become the header, and all other rows become the body. getItemViewType sends each cell to
 * one of four builders, using -1 for the header row and the first column. Tapping a station in the
 * first column looks up walk stations (JSE01902). It then shows a walk-station dialog, or goes
 * straight to the route lookup (JSE01901) and its route dialog. dialog2Flag and each list
 * adapter's clickFlag stop a second dialog from opening on repeated taps. setW and setH must be
 * called before layout, because cell sizes stay 0 until then.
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
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTable;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho1901;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.WalkEki1902;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

public class DT01900AddTableAdapter extends BaseTableAdapter {
	/**
	 * Layouts, text views, startId and dt01900params are only passed on to
	 * DT01900AddPopupListAdapter when a route dialog is built.
	 */
	private LinearLayout addTableLayout;
	private LinearLayout addTableLayout2;
	private LayoutInflater mInflater;
	private Context context;

	// セルの幅・高さ
	private int cellHeight;
	/**
	 * Width of every column except the first; 0 until setW is called.
	 */
	private int cellWidth;

	private SenkuJyoho1901 senkuJyohoId;

	// 時刻表のヘッダの情報を保持（B03・B05）
	private List<JikokuTable> jikokuTableHeader = new ArrayList<JikokuTable>();

	// 時刻表の本体の時刻情報を保持
	private List<JikokuTable> jikokuTableBody = new ArrayList<JikokuTable>();

	// 時刻表の全体情報
	private List<JikokuTable> jikokuTable = new ArrayList<JikokuTable>();

	private Map<String, String> paramsAll;
	private String startId;
	private TextView addEndTitle;
	private TextView addEndContent;
	private List<SenkuJyoho1901> senkuJyoho;

	private DT01900Params dt01900params;
	private boolean dialog2Flag;

	/**
	 * Never read anywhere in this class; getB03Height and getHeight use their own local count.
	 */
	private int count;
	private int textSize;
	/**
	 * The walk-station dialog shown last; replaced on each tap that finds walk stations.
	 */
	private MyDialog3 window3;
	/**
	 * The train-name dialog shown last; its OK button dismisses the dialog through this field.
	 */
	private MyDialogB03 windowB03;

	public DT01900AddTableAdapter(Context context, List<JikokuTable> jikokuTable,
			Map<String, String> paramsAll, LinearLayout addTableLayout,
			LinearLayout addTableLayout2, String startId, TextView addEndContent,
			TextView addEndTitle, SenkuJyoho1901 senkuJyohoId,
			DT01900Params dt1900params) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.paramsAll = paramsAll;
		this.addTableLayout = addTableLayout;
		this.addTableLayout2 = addTableLayout2;
		this.startId = startId;
		this.addEndContent = addEndContent;
		this.addEndTitle = addEndTitle;
		this.senkuJyohoId = senkuJyohoId;
		this.dt01900params = dt1900params;
		this.jikokuTable = jikokuTable;
		// The text size is kept as a string resource and parsed once here, so every cell builder
		// uses the same value.
		textSize = Integer.valueOf(context.getString(R.string.cell_text_size));

		// 時刻表のヘッダ部分を分離する（B03/B05）
		for (int i = 0; i < jikokuTable.size(); i++) {
			// ヘッダに格納する（種別・列車ID）
			if (jikokuTable.get(i).getJikokuTableJyoho().getType().equals("B05")
					|| jikokuTable.get(i).getJikokuTableJyoho().getType().equals("B03")) {
				jikokuTableHeader.add(jikokuTable.get(i));
			} else {

				// 本体に格納する
				jikokuTableBody.add(jikokuTable.get(i));
			}
		}
	}

	@Override
	public int getRowCount() {
		// 時刻表の本体行数
		return jikokuTableBody.size();
	}

	/**
	 * Returns the length of the longest jyoho array across every row, headers included. For
	 * example, rows holding 3, 5 and 4 time strings give 5 columns.
	 */
	@Override
	public int getColumnCount() {
		int len = 0;

		// 時刻表の全体列
		for (int i = 0; i < jikokuTable.size(); i++) {
			if (len < jikokuTable.get(i).jikokuTableJyoho.getJyoho().length) {
				len = jikokuTable.get(i).jikokuTableJyoho.getJyoho().length;
			}
		}
		return len;
	}

	public int getW() {
		return cellWidth;
	}

	public void setW(int w) {
		this.cellWidth = w;
	}

	public int getH() {
		return cellHeight;
	}

	public void setH(int h) {
		this.cellHeight = h;
	}

	/**
	 * Dispatches on the code from getItemViewType. The default branch can only be reached if that
	 * method is changed to return something outside 0–3.
	 */
	@Override
	public View getView(int row, int column, View convertView, ViewGroup parent) {
		View view = null;
		switch (getItemViewType(row, column)) {
		case 0:
			view = getFirstHeader(row, column, convertView, parent);
			break;
		case 1:
			view = getHeader(row, column, convertView, parent);
			break;
		case 2:
			view = getFirstBody(row, column, convertView, parent);
			break;
		case 3:
			view = getBody(row, column, convertView, parent);
			break;
		default:
			throw new RuntimeException("wtf?");
		}
		return view;
	}

	/**
	 * Builds the top-left corner cell. It always shows the station name of the first header row,
	 * so a header row must exist.
	 */
	private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.dt01900_table_cell_a01, parent, false);
		}

		LinearLayout tableBody = (LinearLayout) view
				.findViewById(R.id.dt01900_linearlayout);

		tableBody.setBackgroundColor(Color.parseColor("#F7F7F7"));

		// 駅名
		TableCellTextView textView = (TableCellTextView) tableBody
				.findViewById(R.id.dt01900_a01_header);

		textView.setTextSize(textSize);
		textView.setText(jikokuTableHeader.get(0).getEkiToriJyoho().getEkiName());

		return view;
	}

	/**
	 * Builds one header column, painting even columns white and odd columns light grey. For each
	 * header row, a row whose station type is B03 fills the train-name line, and any other row
	 * fills the italic train-ID line. If several non-B03 rows exist, the last one's text is the
	 * one left in the ID line.
	 */
	private View getHeader(int row, int column, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.dt01900_table_header, parent, false);
		}

		LinearLayout tableBody = null;
		tableBody = (LinearLayout) view.findViewById(R.id.dt01900_table_header_layout);

		if (column % 2 == 0) {
			tableBody.setBackgroundColor(Color.parseColor("#ffffff"));

		} else {
			tableBody.setBackgroundColor(Color.parseColor("#F7F7F7"));
		}

		for (int i = 0; i < jikokuTableHeader.size(); i++) {

			if (jikokuTableHeader.get(i).ekiToriJyoho.getEkiType().equals("B03")) {
				// 列車名情報
				TableCellTextView textView = (TableCellTextView) tableBody
						.findViewById(R.id.dt01900_b03_name);

				textView.setTextSize(textSize);

				// Takes the train name for this column; getTrainName must have at least as many
				// entries as getColumnCount returns.
				String hoverText = jikokuTableHeader.get(i).jikokuTableJyoho.getTrainName()[column];

				// 上限を超える列車名は省略し、タップで全文を表示する
				int txtSize = Integer.valueOf(context
						.getString(R.string.text_Size_B03_DT01900));
				// Example: with a limit of 6 and a 10-character name, the cell shows the first 5
				// characters plus "...", and a tap opens the full name in MyDialogB03.
				if (hoverText.length() > txtSize) {
					textView.setOnClickListener(new b03OnClickListener(hoverText));

					hoverText = hoverText.subSequence(0, txtSize - 1) + "...";
				} else {
					// A do-nothing listener replaces any listener left on a reused view, so short
					// names never open the dialog of a long name shown there before.
					textView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
						}
					});
				}
				textView.setFlag("1");

				// Every column gets the same name height, taken from the longest name, so header
				// cells line up.
				int h = getB03Height();
				textView.getLayoutParams().height = h;

				textView.setText(hoverText);

			} else {

				// 列車ID
				TableCellTextView textView = (TableCellTextView) tableBody
						.findViewById(R.id.dt01900_b03_id);

				textView.setTextSize(textSize);
				textView.getLayoutParams().height = cellHeight;
				textView.setItalic("1");
				textView.setText(jikokuTableHeader.get(i).jikokuTableJyoho.getJyoho()[column]);
			}
		}
		return view;
	}

	/**
	 * Builds the first-column cell of a body row. Rows with the no-passage flag are drawn in
	 * darker greys, and their dividers are recoloured to match. Each divider is changed only if
	 * the layout contains it.
	 */
	private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {

		View view = convertView;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.dt01900_table_cell_a01, parent, false);
		}
		LinearLayout tableBody = (LinearLayout) view
				.findViewById(R.id.dt01900_table_body_layout);

		View bottomView = view.findViewById(R.id.bottom_divider);
		View rightDividerHeader = (View) tableBody.findViewById(R.id.right_divider_header);
		View rightDividerType = (View) tableBody.findViewById(R.id.right_divider_type);
		if (jikokuTableBody.get(row).getEkiToriJyoho().isNoPassageAreaFlg() == true) {
			tableBody.setBackgroundColor(Color.parseColor("#A3A3A3"));
			if (bottomView != null)
				bottomView.setBackgroundColor(Color.parseColor("#9F9F9F"));
			if (rightDividerHeader != null)
				rightDividerHeader.setBackgroundColor(Color.parseColor("#9F9F9F"));
			if (rightDividerType != null)
				rightDividerType.setBackgroundColor(Color.parseColor("#9F9F9F"));
		} else {
			tableBody.setBackgroundColor(Color.parseColor("#F7F7F7"));
			if (bottomView != null)
				bottomView.setBackgroundColor(Color.parseColor("#e5e5e5"));
			if (rightDividerHeader != null)
				rightDividerHeader.setBackgroundColor(Color.parseColor("#e5e5e5"));
			if (rightDividerType != null)
				rightDividerType.setBackgroundColor(Color.parseColor("#e5e5e5"));
		}

		// 駅名情報
		TableCellTextView textView = (TableCellTextView) tableBody
				.findViewById(R.id.dt01900_a01_header);

		// 種別情報
		TableCellTextView textView2 = (TableCellTextView) tableBody
				.findViewById(R.id.dt01900_a01_type);

		textView.setTextSize(textSize);

		// B05 and B04 rows show full-width spaces instead of a name and type, and their taps do
		// nothing.
		if (jikokuTableBody.get(row).getJikokuTableJyoho().getType().equals("B05")
				|| jikokuTableBody.get(row).getJikokuTableJyoho().getType().equals("B04")) {
			String ekiName = "　";
			String ekiTypeInfo = "　";
			textView.setText(ekiName);
			textView2.setText(ekiTypeInfo);
			tableBody.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				}
			});
		} else {
			String ekiName = jikokuTableBody.get(row).ekiToriJyoho.getEkiName();
			String ekiTypeInfo = jikokuTableBody.get(row).ekiToriJyoho.getStartEndType();
			boolean lang = getLang();
			// An empty start/end type is replaced by a full-width space, so the type line keeps
			// its height.
			if (CommonUtility.isEmpty(ekiTypeInfo)) {
				ekiTypeInfo = "　";
			}
			// When getLang is false, names longer than 7 characters are cut to 6 characters plus
			// "…". For example, a 9-character name shows its first 6 characters and the ellipsis.
			if (lang == false) {
				textView.setLang("0");
				if (ekiName.length() > 7) {
					ekiName = ekiName.subSequence(0, 6) + "…";
				}
			} else {
				textView.setLang("1");
			}
			textView.setText(ekiName);
			textView2.setTextSize(textSize);
			textView2.setText(ekiTypeInfo);

			// Body row 0 gets a do-nothing listener, so only rows after the first start the
			// station lookup.
			if (row == 0) {
				tableBody.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
					}
				});
			} else {
				tableBody.setOnClickListener(new myClickListener(jikokuTableBody.get(row)));
			}

		}

		return view;
	}

	/**
	 * Builds a time cell from jyoho[column], striping columns the same way as the header.
	 * No-passage rows use darker greys (#ABABAB for even columns, #A3A3A3 for odd). When a row has
	 * an empty jyoho array, the method returns null instead of a view.
	 */
	private View getBody(int row, int column, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = mInflater.inflate(R.layout.dt01900_table_cell, parent, false);
		}
		LinearLayout tableBody = (LinearLayout) view
				.findViewById(R.id.dt01900_table_body_layout);

		if (column % 2 == 0) {
			tableBody.setBackgroundColor(Color.parseColor("#ffffff"));

		} else {
			tableBody.setBackgroundColor(Color.parseColor("#F7F7F7"));
		}

		// 時刻情報
		TableCellTextView textView = (TableCellTextView) tableBody
				.findViewById(R.id.dt01900_text);

		textView.setTextSize(textSize);
		if (jikokuTableBody.get(row).jikokuTableJyoho.getJyoho().length != 0) {

			// *** 時刻表セット ***
			textView.setText(jikokuTableBody.get(row).jikokuTableJyoho.getJyoho()[column]);
			if (jikokuTableBody.get(row).getEkiToriJyoho().isNoPassageAreaFlg() == true) {
				if (column % 2 == 0) {
					textView.setBackgroundColor(Color.parseColor("#ABABAB"));
				} else {
					textView.setBackgroundColor(Color.parseColor("#A3A3A3"));
				}
				View bottomView = view.findViewById(R.id.bottom_divider);
				if (bottomView != null)
					bottomView.setBackgroundColor(Color.parseColor("#9F9F9F"));

				View rightDivider = (View) tableBody.findViewById(R.id.right_divider);
				if (rightDivider != null) {
					if (column % 2 == 0) {
						rightDivider.setBackgroundColor(Color.parseColor("#ABABAB"));
					} else {
						rightDivider.setBackgroundColor(Color.parseColor("#A3A3A3"));
					}
				}
			} else {
				if (column % 2 == 0) {
					textView.setBackgroundColor(Color.parseColor("#ffffff"));
				} else {
					textView.setBackgroundColor(Color.parseColor("#F7F7F7"));
				}
				View bottomView = view.findViewById(R.id.bottom_divider);
				if (bottomView != null)
					bottomView.setBackgroundColor(Color.parseColor("#e5e5e5"));

				View rightDivider = (View) tableBody.findViewById(R.id.right_divider);
				if (rightDivider != null)
					rightDivider.setBackgroundColor(Color.parseColor("#e5e5e5"));
			}
		} else {
			return null;
		}
		return view;
	}

	/**
	 * Returns true unless the "lang" parameter is missing, empty or "0". When false, getFirstBody
	 * truncates long station names.
	 */
	private boolean getLang() {
		Object lang = paramsAll.get("lang");

		if (lang != null && !"".equals(lang) && !"0".equals(lang)) {
			return true;
		} else {
			return false;
		}
	}

	// 列車名用動的高さ設定
	private int getB03Height() {
		int count = 0;
		for (int j = 0; j < jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName().length; j++) {
			int d = jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName()[j].length();
			if (d > count) {
				count = d;
			}
		}

		// 表示列車名の文字数上限
		int txtSize = Integer.valueOf(context.getString(R.string.text_Size_B03_DT01900));
		if (count < txtSize) {
			// An empty longest name still reserves one character of height, so the header line
			// never collapses to the blank alone.
			if (count == 0) {
				count = 1;
			}
		} else {
			count = txtSize;
		}

		return (int) (context.getResources().getDimensionPixelSize(
				R.dimen.dt1900_train_name_cell_height) * count)
				+ context.getResources().getDimensionPixelSize(
						R.dimen.dt1900_train_name_cell_height_blank);
	}

	/**
	 * Column -1 is the station column, so its width is the sum of the name and type widths. This
	 * sum is also used to place popups just right of that column.
	 */
	@Override
	public int getWidth(int column) {
		if (column == -1) {
			return context.getResources().getDimensionPixelSize(
					R.dimen.dt1900_A01_tv1_width)
					+ context.getResources().getDimensionPixelSize(
							R.dimen.dt1900_A01_tv2_width);
		}
		return cellWidth;
	}

	@Override
	public int getHeight(int row) {
		// The header row is the train-name height, worked out as in getB03Height, plus cellHeight
		// for the ID line plus one more pixel. Every other row is cellHeight.
		if (row == -1) {

			int count = 0;
			for (int j = 0; j < jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName().length; j++) {
				int d = jikokuTableHeader.get(0).jikokuTableJyoho.getTrainName()[j].length();
				if (d > count) {
					count = d;
				}
			}

			int txtSize = Integer.valueOf(context
					.getString(R.string.text_Size_B03_DT01900));
			if (count < txtSize) {
				if (count == 0) {
					count = 1;
				}
			} else {
				count = txtSize;
			}

			return (int) (context.getResources().getDimensionPixelSize(
					R.dimen.dt1900_train_name_cell_height) * count)
					+ context.getResources().getDimensionPixelSize(
							R.dimen.dt1900_train_name_cell_height_blank)
					+ cellHeight + 1;
		}
		return cellHeight;
	}

	/**
	 * Runs the route lookup (JSE01901) for a station. If no route comes back, it shows message
	 * M0031. Otherwise, if no route dialog is open, it opens MyDialog2 beside the tapped cell. It
	 * then sets dialog2Flag, which MyDialog2.dismiss clears.
	 */
	private void getSenku(String ekiId, View lastTouchedView, JikokuTable j,
			String ekiName) {
		// JSE01901
		Map<String, String> paramsSenku = new HashMap<String, String>();
		paramsSenku.put("target", "JSE01901");
		paramsSenku.put("ekiid", ekiId);

		StringBuilder query = new StringBuilder();

		// HashMap iteration order is not fixed, so the two pairs may appear in either order. The
		// trailing "&" is then removed, which needs at least one pair; there are always two here.
		for (String key : paramsSenku.keySet()) {

			query.append(key);
			query.append("=");
			query.append(paramsSenku.get(key));
			query.append("&");
		}
		query.deleteCharAt(query.length() - 1);

		String response = "";

		response = CommonUtility.loadCsv(query.toString());
		JSE01901DTO JSE01901Jyoho = analyzeJSE01901Csv(response);
		ErrorJoho errorJoho = JSE01901Jyoho.errorJoho;
		// analyzeJSE01901Csv has already shown the error message, so a failure just ends here with
		// no further UI.
		if (!"0".equals(errorJoho.getErrCode())) {
			return;
		}

		senkuJyoho = new ArrayList<SenkuJyoho1901>();
		for (int i = 0; i < JSE01901Jyoho.count; i++) {
			senkuJyoho.add(JSE01901Jyoho.senkuJyoho1901.get(i));
		}

		if (senkuJyoho.size() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.Message_M0031));
			builder.setPositiveButton(context.getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {

			if (dialog2Flag == false) {
				MyDialog2 window2 = new MyDialog2(context, ekiId, R.style.dialog,
						senkuJyoho, j, ekiName, lastTouchedView);

				// The dialog has already shown itself in its constructor, so it is moved to its
				// final spot afterwards by changing its window attributes.
				window2.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
				WindowManager.LayoutParams lp = window2.getWindow().getAttributes();

				// タップされたセルの画面上の位置
				int[] location = new int[2];
				lastTouchedView.getLocationOnScreen(location);

				// The left edge sits just right of the first column. The top is the cell's screen
				// y, minus the dip2px of half the dialog height, minus the popup_height dimension,
				// so the arrow lines up with the tapped cell.
				lp.x = location[0] + getWidth(-1);
				lp.y = location[1] - CommonUtility.dip2px(context, window2.height / 2)
						- context.getResources().getDimensionPixelSize(R.dimen.dt1900_popup_height);
				window2.getWindow().setAttributes(lp);

			}
			dialog2Flag = true;
		}

	}

	// 路線取得分析
	private JSE01901DTO analyzeJSE01901Csv(String response) {
		JSE01901DTO jse01901Jyoho = null;
		String[] rows = response.split("\n");

		ErrorJoho errorJoho = new ErrorJoho(rows[1]);
		jse01901Jyoho = new JSE01901DTO();
		jse01901Jyoho.errorJoho = errorJoho;

		if (!"0".equals(errorJoho.getErrCode())) {
			CommonUtility.showErrorMessage(context, errorJoho.getErrMsg());
			return jse01901Jyoho;
		}

		jse01901Jyoho.count = Integer.valueOf(rows[2]);

		for (int i = 0; i < jse01901Jyoho.count; i++) {
			SenkuJyoho1901 senku = new SenkuJyoho1901();

			String[] cols = rows[i + 3].split(",", -1);

			senku.setSenkuId(cols[0]);
			senku.setSenkuName(cols[1]);
			senku.setSenkuHoumen(cols[2]);
			jse01901Jyoho.senkuJyoho1901.add(senku);
		}
		return jse01901Jyoho;
	}

	// 徒歩駅取得分析
	private JSE01902DTO analyzeJSE01902Csv(String response) {
		JSE01902DTO jse01902Jyoho = null;
		String[] rows = response.split("\n");

		ErrorJoho errorJoho = new ErrorJoho(rows[1]);
		jse01902Jyoho = new JSE01902DTO();
		jse01902Jyoho.errorJoho = errorJoho;

		if (!"0".equals(errorJoho.getErrCode())) {
			CommonUtility.showErrorMessage(context, errorJoho.getErrMsg());
			return jse01902Jyoho;
		}

		jse01902Jyoho.count = Integer.valueOf(rows[2]);

		for (int i = 0; i < jse01902Jyoho.count; i++) {
			WalkEki1902 walkEki = new WalkEki1902();

			String[] cols = rows[i + 3].split(",", -1);

			walkEki.setId(cols[0]);
			walkEki.setName(cols[1]);
			walkEki.setDistance(cols[2]);
			walkEki.setHyperEki(cols[3]);

			jse01902Jyoho.walkEki1902.add(walkEki);
		}
		return jse01902Jyoho;
	}

	// 路線選択のDialog
	public class MyDialog2 extends Dialog {
		private Context context;
		public int height = 0;
		private DT01900AddPopupListAdapter adapter;

		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		};

		public MyDialog2(Context context, String ekiId, int theme,
				List<SenkuJyoho1901> senkuSet, JikokuTable j, String ekiName, View lastTouchedView) {
			super(context, theme);
			this.context = context;
			setOnCancelListener(onCancelListener);

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = mInflater.inflate(R.layout.dt01900_popupwindow_2, null);

			RelativeLayout pop_layout = (RelativeLayout) layout
					.findViewById(R.id.dt01900_pop_layout_2);

			// Heights are in dp: 1 to 5 routes give 80 to 240 in steps of 40, and 6 or more give
			// 260. The default case also gives 260.
			switch (senkuSet.size()) {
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
			}

			pop_layout.getLayoutParams().height = CommonUtility.dip2px(context, height);

			float windowH;
			// 屏幕分辨率
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			windowH = dm.heightPixels;
			Log.v("windowH", String.valueOf(windowH));

			int[] location = new int[2];
			lastTouchedView.getLocationOnScreen(location);
			Log.v("location[1]", String.valueOf(location[1]));

			// temp is the space left from the tapped cell's top to the bottom of the screen. If it
			// is less than half the dialog height plus 15 dp, the arrow margin grows by the
			// shortfall so the arrow still points at the cell. For example, with height 160, the
			// usual margin is dip2px(65), and when temp falls short of dip2px(95), the gap is
			// added.
			int temp = (int) windowH - location[1];
			Log.v("tempH", String.valueOf(temp));

			int tempTop = CommonUtility.dip2px(context, height / 2 + 15);
			Log.v("tempTop", String.valueOf(tempTop));

			// 画面下端に近い場合は矢印の位置を下げる
			int top = 0;
			if (temp < tempTop) {
				top = (tempTop - temp)
						+ CommonUtility.dip2px(context, height / 2 - 15);
				Log.v("top", String.valueOf(top));
			} else {
				top = CommonUtility.dip2px(context, height / 2 - 15);
			}

			LinearLayout ll = (LinearLayout) layout
					.findViewById(R.id.dt01900_popup_window_arrow_ll);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll
					.getLayoutParams();
			lp.setMargins(0, top, 0, 0);
			ll.setLayoutParams(lp);
			setContentView(layout);

			// 駅名
			TextView popupEkiName = (TextView) layout
					.findViewById(R.id.dt01900_popup_ekiName_2);
			popupEkiName.setText(ekiName);

			String hyperEkiId = j.getEkiToriJyoho().getEkiId();
			ListView listView = (ListView) layout
					.findViewById(R.id.dt01900_popup_listview);
			adapter = new DT01900AddPopupListAdapter(context, senkuSet, paramsAll,
					startId, hyperEkiId, ekiId, addTableLayout, addTableLayout2,
					addEndContent, j, addEndTitle, senkuJyohoId,
					dt01900params, this);
			listView.setAdapter(adapter);
			this.show();

		}

		@Override
		public void dismiss() {
			super.dismiss();
			dialog2Flag = false;
			adapter.setClickFlag(false);
		}

		public void colseDialog() {
			dismiss();
		}

		@Override
		public boolean isShowing() {
			if (super.isShowing()) {
				return true;
			} else {
				return false;
			}
		}
	}

	// 徒歩駅リストのアダプタ
	public class DT01900PopupList2Adapter extends BaseAdapter {

		private LayoutInflater senkuHoumenInflater;
		private List<WalkEki1902> walkEkiList;
		private Dialog window3;
		private JikokuTable jikokuTable;
		private View paramViewEki;
		/**
		 * Set by the first row tap so that further taps before the dialog closes do nothing;
		 * MyDialog3.dismiss clears it.
		 */
		private boolean clickFlag;

		public void setClickFlag(boolean clickFlag) {
			this.clickFlag = clickFlag;
		}

		public DT01900PopupList2Adapter(List<WalkEki1902> walkEki, Dialog window3,
				JikokuTable j, View paramViewEki) {
			senkuHoumenInflater = LayoutInflater.from(context);
			this.walkEkiList = walkEki;
			this.window3 = window3;
			this.jikokuTable = j;

			// 先頭にタップされた駅自身を追加
			WalkEki1902 ek = new WalkEki1902();
			ek.setId(jikokuTable.ekiToriJyoho.getEkiId());
			ek.setName(jikokuTable.ekiToriJyoho.getEkiName());
			this.walkEkiList.add(0, ek);
			this.paramViewEki = paramViewEki;
		}

		@Override
		public int getCount() {
			return walkEkiList.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return walkEkiList.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewGroup viewGroup = (ViewGroup) senkuHoumenInflater.inflate(
					R.layout.dt01900_popup_listview_item2, null);
			TextView tvName = (TextView) viewGroup
					.findViewById(R.id.dt01900_listview_textView_name);
			TextView tvDistance = (TextView) viewGroup
					.findViewById(R.id.dt01900_listview_textView_distance);

			LinearLayout linearLayout = (LinearLayout) viewGroup
					.findViewById(R.id.dt01900_listview_layout);

			tvName.setText(walkEkiList.get(position).getName());
			if (walkEkiList.get(position).getDistance() != null) {
				tvDistance.setText("(" + context.getString(R.string.dt01900_walk)
						+ walkEkiList.get(position).getDistance()
						+ context.getString(R.string.dt01900_minute) + ")");
			}

			linearLayout.setOnClickListener(new myOnClickListener(
					walkEkiList.get(position), paramViewEki));

			return viewGroup;
		}

		public class myOnClickListener implements View.OnClickListener {
			private WalkEki1902 walkEki;
			private View paramViewEki;

			public myOnClickListener(WalkEki1902 walkEki, View viewEki) {
				this.walkEki = walkEki;
				this.paramViewEki = viewEki;

			}

			@Override
			public void onClick(View v) {

				// getSenku runs before the dismiss, and the tapped table cell is passed on, so the
				// route dialog is placed against the table cell and not against this popup.
				if (clickFlag == false) {
					getSenku(walkEki.getId(), paramViewEki, jikokuTable,
							walkEki.getName());
					window3.dismiss();
				}
				clickFlag = true;

			}

		}
	}

	// 徒歩駅選択のDialog
	public class MyDialog3 extends Dialog {
		public int height = 0;
		private DT01900PopupList2Adapter adapter;
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		};

		public MyDialog3(Context context, int theme, List<WalkEki1902> walkEki,
				JikokuTable j, View lastTouchedView) {
			super(context, theme);

			setOnCancelListener(onCancelListener);

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = mInflater.inflate(R.layout.dt01900_popupwindow_3, null);

			RelativeLayout pop_layout = (RelativeLayout) layout
					.findViewById(R.id.dt01900_pop_layout_3);

			// One is added to the walk-station count to cover the tapped station that the list
			// adapter puts first. For example, 2 walk stations give 3 rows and a height of 160 dp.
			switch (walkEki.size() + 1) {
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
			}

			pop_layout.getLayoutParams().height = CommonUtility.dip2px(context, height);
			float windowH;
			// 屏幕分辨率
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			windowH = dm.heightPixels;
			Log.v("windowH", String.valueOf(windowH));

			int[] location = new int[2];
			lastTouchedView.getLocationOnScreen(location);
			Log.v("location[1]", String.valueOf(location[1]));

			int temp = (int) windowH - location[1];
			Log.v("tempH", String.valueOf(temp));

			int tempTop = CommonUtility.dip2px(context, height / 2 + 15);
			Log.v("tempTop", String.valueOf(tempTop));

			// 画面下端に近い場合は矢印の位置を下げる
			int top = 0;
			// Same bottom-edge arrow adjustment as in MyDialog2.
			if (temp < tempTop) {
				top = (tempTop - temp)
						+ CommonUtility.dip2px(context, height / 2 - 15);
				Log.v("top", String.valueOf(top));
			} else {
				top = CommonUtility.dip2px(context, height / 2 - 15);
			}

			LinearLayout ll = (LinearLayout) layout
					.findViewById(R.id.dt01900_popup_window_arrow_ll);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll
					.getLayoutParams();
			lp.setMargins(0, top, 0, 0);
			ll.setLayoutParams(lp);

			setContentView(layout);

			ListView listView = (ListView) layout
					.findViewById(R.id.dt01900_popup_listview_3);
			adapter = new DT01900PopupList2Adapter(walkEki, this, j, lastTouchedView);
			listView.setAdapter(adapter);

			this.show();

		}

		@Override
		public void dismiss() {
			// Resets the list's click flag after closing, so the list responds to taps again.
			super.dismiss();
			adapter.setClickFlag(false);
		}

		public void colseDialog() {
			dismiss();
		}

		@Override
		public boolean isShowing() {
			if (super.isShowing()) {
				return true;
			} else {
				return false;
			}
		}
	}

	// 列車名表示のDialog
	public class MyDialogB03 extends Dialog {
		private Context context;
		DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		};

		public MyDialogB03(Context context, int theme, String name) {
			super(context, theme);
			this.context = context;
			setOnCancelListener(onCancelListener);

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = mInflater.inflate(R.layout.dt01900_popupwindow_b03, null);
			setContentView(layout);

			LinearLayout contentLayout = (LinearLayout) layout.findViewById(R.id.dt01900_layout);

			DisplayMetrics dm1 = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm1);
			int w = dm1.widthPixels;

			// For example, a 1080-pixel-wide screen gives a 810-pixel-wide content area.
			contentLayout.getLayoutParams().width = w * 3 / 4;

			TextView b03 = (TextView) findViewById(R.id.dt01900_popupContext);
			b03.setText(name);

			Button button = (Button) layout.findViewById(R.id.dt01900_button);

			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Closes through the outer windowB03 field. b03OnClickListener sets it once
					// this constructor returns, before any tap on the button can happen.
					windowB03.dismiss();
				}
			});
			this.show();

		}

		public void colseDialog() {
			dismiss();
		}

		@Override
		public boolean isShowing() {
			if (super.isShowing()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Listener on a station cell in the first column. It asks JSE01902 for nearby walk stations,
	 * then shows either the walk-station dialog or the route lookup for the station itself.
	 */
	public class myClickListener implements View.OnClickListener {

		private JikokuTable j;

		public myClickListener(JikokuTable j) {
			this.j = j;
		}

		@Override
		public void onClick(View v) {
			Map<String, String> paramsWalkEki = new HashMap<String, String>();
			paramsWalkEki.put("target", "JSE01902");
			paramsWalkEki.put("ekiid", j.ekiToriJyoho.getEkiId());

			StringBuilder query = new StringBuilder();

			for (String key : paramsWalkEki.keySet()) {

				query.append(key);
				query.append("=");
				query.append(paramsWalkEki.get(key));
				query.append("&");
			}
			query.deleteCharAt(query.length() - 1);

			String response = "";

			response = CommonUtility.loadCsv(query.toString());
			JSE01902DTO walkEkiJyoho = analyzeJSE01902Csv(response);
			ErrorJoho errorJoho = walkEkiJyoho.errorJoho;
			// analyzeJSE01902Csv has already shown the error message, so nothing more is done.
			if (!"0".equals(errorJoho.getErrCode())) {
				return;
			}

			// 徒歩駅がある場合は徒歩駅選択ダイアログを表示する
			if (walkEkiJyoho.walkEki1902.size() > 0) {
				window3 = new MyDialog3(context, R.style.dialog,
						walkEkiJyoho.walkEki1902, j, v);
				window3.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);
				WindowManager.LayoutParams lp = window3.getWindow().getAttributes();

				// タップされたセルの画面上の位置
				int[] location = new int[2];
				v.getLocationOnScreen(location);

				// Placed like the route dialog in getSenku: to the right of the first column, and
				// raised by half the dialog height plus the popup_height dimension.
				lp.x = location[0] + getWidth(-1);
				lp.y = location[1] - CommonUtility.dip2px(context, window3.height / 2)
						- context.getResources().getDimensionPixelSize(R.dimen.dt1900_popup_height);
				window3.getWindow().setAttributes(lp);
			} else {
				// 路線を表示する
				getSenku(j.ekiToriJyoho.getEkiId(), v, j, j.ekiToriJyoho.getEkiName());

			}

		}

	}

	public class b03OnClickListener implements View.OnClickListener {

		private String name;

		public b03OnClickListener(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			// The dialog shows itself as it is built; making it non-cancelable afterwards leaves
			// its button as the only way to close it.
			windowB03 = new MyDialogB03(context, R.style.dialog, name);
			windowB03.setCanceledOnTouchOutside(false);
			windowB03.setCancelable(false);
		}
	}

	/**
	 * BaseTableAdapter passes -1 for the header row and the first column. Code 0 is the corner, 1
	 * the header, 2 the first column and 3 a time cell, the four codes that getView handles.
	 */
	@Override
	public int getItemViewType(int row, int column) {
		if (row == -1 && column == -1)
			return 0;
		if (row == -1)
			return 1;
		if (column == -1)
			return 2;
		return 3;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

}

/*
 * Shows a vertical timetable for one route section, with trains as columns and station or
 * information rows as rows, parsed from a server CSV. init reads the Intent query into the pre*
 * fields. Worker threads then run an optional initial-date lookup, the use-date load and the
 * timetable search in that order, chained by CountDownLatches. handler900 parses the result on the
 * main thread and builds TableAdapter plus, when footer rows exist, TableAdapter2, kept in step by
 * AdapterObserver for zoom and scroll. Marks live in cusRowIds and cusColIds, each navigation
 * pushes the current search onto backDataList, and onStop parks all state in GlobalVariable for a
 * recreated screen.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RouteAreaJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TimetableDisplayPos;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.AutoFitTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.EllipsizingTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupList;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.OnWheelChangedListener;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.WheelView;
import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.AbstractWheelTextAdapter;

/**
 * 画面ID : DT00900<br>
 * 機能   : 縦型時刻表<br>
 * 時刻表画面
 * Vertical timetable screen. Columns are trains and rows are station entries (EkiToriJoho); each
 * cell's behaviour is picked by the row's type code.
 * This screen shows a timetable grid in synchronized fixed-header tables, plus wheel and menu
 * pickers.
 */
public class DT00900 extends BaseActivity implements
		View.OnTouchListener, TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {
	private static final float INITIAL_SCALE = 1.0F;
	public static final int MAX_FOCUS_COLUMN_COUNT = 5;
	public static final int MAX_FOCUS_ROW_COUNT = 5;
	private static final int MSG_WHAT_HIDE_ZOOM_CONTROL = 0;
	private static final int MSG_WHAT_RESET_COUNT_TOUCH = 2;
	private static final int MSG_WHAT_SHOW_ZOOM_CONTROL = 1;
	private static final int SEEK_MAX_VALUE = 100;
	/** ログタグの指定文字列 */
	public final static String TAG = DT00900.class.getName();
	/**
	 * Latest parsed timetable response, replaced on every handler900 message including error ones.
	 * The comment dialogs, onResume, onPause and the bookmark handler read its routeAreaJoho.
	 * analyzeJSE00900Csv does not fill routeAreaJoho when the response carries an error, so those
	 * readers check it for null first.
	 */
	private JSE00900DTO jse00900dto;
	/**
	 * Latest parsed use-date response, written by callback001 or restored by getGV. handler900
	 * passes it to setBtnRiyohi and saveSearchData maps a type id to its name through it. The
	 * search waits on latch, which callback001 releases only after storing this, so the search
	 * normally starts with a fresh value.
	 */
	private JSEC0001DTO jse0001dto;
	/**
	 * Set by onActivityResult for request 100. The next onResume then clears setFlg, so onStop
	 * goes back to parking state in GlobalVariable.
	 */
	private boolean aResultFlg;
	private DT00900ResourceSet mResourceSet;
	/**
	 * Raised just before DT00901 is opened. The next non-undo TableAdapter construction copies the
	 * station list into ekiToriJohosCustmize and lowers the flag again, so the snapshot is taken
	 * from the first table built after the customize screen was requested.
	 */
	private boolean custmizeSetFlg = false;
	/** ViewOnTouchListener */
	private ViewOnTouchListener lock = null;
	/**
	 * When true, TableAdapter stops adding rows that match preEkiId or preDestEkiId to cusRowIds.
	 * Every route switch, back-search, view or language change sets it, so only the first load of
	 * a screen marks the boarding and destination stations automatically.
	 */
	private boolean customFlg = false;
	private TextView btnCustmizeText;
	private ImageButton btnBackSearch;
	private ImageButton btnCustmize;
	private Button btnMenu;
	private Button btnRiyohi;
	private Button btnUnkoJoho;
	private Button btnUpDown;
	private ImageButton btntLanguage;
	private LinearLayout controlArea;
	/**
	 * Marked train ids, taken from the second "|" field of a B03 cell. For example a cell
	 * "1234M|T001" contributes "T001". Columns whose id is listed get the selected background.
	 */
	private List<String> cusColIds;
	/**
	 * Marked station keys of the form station id, "-", dep/arr label (for example "S01-発"). Long
	 * presses on A01 name cells add or remove keys, TableAdapter reconciles them with each new
	 * table, and matching rows are drawn with the selected background. saveSearchData and
	 * saveRiyoHistory join them with "|" into preEkiMark.
	 */
	private List<String> cusRowIds;
	private TableFixHeaders fixedTable;
	private TableFixHeaders fixedTable2;
	private Handler handlerLongTouch;
	/**
	 * One-shot guard against starting two screens from quick repeated taps. Taps that navigate set
	 * it and return early while it is set; onResume and the date dialog's dismiss listener clear
	 * it again.
	 */
	private boolean lockFlg;
	private View.OnClickListener mNoteslistener;
	/**
	 * True when the screen was opened with ekimark, or once a load finishes while the params hold
	 * trainmark. While set, TableAdapter neither adds preTrainId to cusColIds nor copies 発/着
	 * sibling rows into cusRowIds.
	 */
	private boolean markFlg;
	private float param1Pointer;
	/**
	 * Raw Intent query string. Several handlers test it only with contains("trainmark") or
	 * contains("ekimark"), so any occurrence of those words in the string counts.
	 */
	private String params;
	/**
	 * Either an eight-character yyyyMMdd date or the id of a use-date type written as a number of
	 * any other length. Query building, the date button and back-search all branch on length 8 to
	 * tell the two apart.
	 */
	private String preDate;
	private String preDestEkiId;
	private String preEkiId;
	private String preEkiMark;
	private String preLang;
	private String preModifyDate;
	private Map<String, String> preParamsMap;
	private String preRiyoTime;
	private String preSenkuid;
	private String preTime;
	private String preTrainId;
	private String preTrainMark;
	private String preTrainName;
	/**
	 * Display mode sent as view. It is "0" or "1", or empty to let the server choose. btnCustmize
	 * flips it, DT00901 can return a new value, and saveRiyoHistory records "1" when it is empty.
	 */
	private String preView;
	private PopupProcessBar progressDialog;
	private float progressPointer;
	private boolean refeshFlg;
	/**
	 * Set in onResume when that resume follows a stop that parked state; the next onResume with
	 * this flag set runs reInit and clears it.
	 */
	private boolean restartFlg;
	private RelativeLayout rlCustomize;
	/**
	 * With customFlg, makes TableAdapter drop marked station keys missing from the list chosen by
	 * preView. The customize button and language changes set it; route switches and back-search
	 * clear it.
	 */
	private boolean saveFlg;
	private float scaleSave;
	/**
	 * Requests that the next table restores scrollX1, scrollY1 and scaleSave instead of jumping to
	 * the current time. The back button and getGV set it, and both table builders clear it once
	 * used.
	 */
	private boolean scrollFlg;
	private int scrollX1;
	private int scrollY1;
	private RelativeLayout seekBg;
	private SeekBar seekThumb;
	private RiyohiJoho selectedRiyohiJoho;
	/**
	 * True while DT00901 is open. It keeps onStop from parking state and onResume from running its
	 * restore steps until onActivityResult raises aResultFlg.
	 */
	private boolean setFlg;
	private boolean showProgressBar;
	private RelativeLayout subHeader;
	private EllipsizingTextView tvComment;
	private boolean tvCommentVisibleFlg;
	private AutoFitTextView tvRouteArea;
	/**
	 * True when the screen was rebuilt from GlobalVariable. It makes bindInitEvents redraw from
	 * the parked DTO without a search, makes handler900 keep the parked layout indices, and makes
	 * the next TableAdapter skip mark reconciliation. That constructor, an error response or the
	 * restore handler lowers it again.
	 */
	private boolean undoFlg;
	/**
	 * Set by the customize button, DT00901 and language changes, and read alongside markFlg. While
	 * true, TableAdapter neither re-adds preTrainId nor copies sibling 発/着 marks.
	 */
	private boolean upDownFlg;
	/**
	 * Use-date type id chosen last, -1 until one is known. It is parsed from any
	 * non-eight-character preDate returned by JSEC0003 or taken from a back-search entry.
	 */
	private int preRiyohiTypeId = -1;
	/**
	 * Index into the type wheel, and into the date wheel, of the last confirmed choice. The value
	 * -1 means none yet, so the dialog falls back to the 指定日 entry and the date matching the
	 * button text.
	 */
	private int selectedRiyohiType = -1;
	private int selectedRiyohi = -1;
	/**
	 * Both latches start at count 0, so the first await returns at once. Each route switch
	 * replaces both with count 1: the date load waits for executeGetInitDate and the search waits
	 * for callback001, which keeps the three requests in order even though each runs on its own
	 * thread.
	 */
	private CountDownLatch initDateLatch = new CountDownLatch(0);
	private CountDownLatch latch = new CountDownLatch(0);
	/**
	 * Stack of earlier searches for the back-search button. Each entry is a map holding one
	 * "brief" query string; saveSearchData pushes, backSearch pops the last one and getSearchData
	 * enables the button only while the list is non-empty.
	 */
	private List<Map> backDataList = new ArrayList<>();
	/**
	 * Index of the B03 train-number row in the station list, or -1 when there is none or the table
	 * has no trains. Both adapters use it to read each column's train id.
	 */
	private int trainRow = -1;
	private List<EkiToriJoho> ekiToriJohosCustmize = new ArrayList<>();
	/**
	 * Index of the last column-header row before the first footer row, or -1 when there is none.
	 * Rows up to it are stacked into the fixed header of the first table.
	 */
	private int lastHeader = -1;
	/**
	 * Index of the first footer row, or -1. Rows from it to the end go to the second table;
	 * without footer rows that table is hidden.
	 */
	private int firstBottom = -1;
	/**
	 * Length of the longest train number, counted in characters of the first B03 field and capped
	 * at textSizeB03DT0900. It multiplies the B03 unit height, so a long number makes the whole
	 * header taller.
	 */
	private int maxB03Count = 0;
	/**
	 * Index of the first C01 image row, or -1 when there is none.
	 */
	private int c01Num = -1;
	/**
	 * Largest summed image height of any train's C01 cell, in decoded pixels.
	 * TableAdapter.getHeight doubles it and applies the zoom to size the C01 body row.
	 */
	private int maxImageCount = 0;
	/**
	 * Image path to decoded height, stored as a string, so getImagesH decodes each file's bounds
	 * once per screen and restores the values through GlobalVariable.
	 */
	private Map<String, String> cache = new HashMap<>();
	/**
	 * Set when setBtnRiyohi moves an empty date back one day because the hour is 0 to 3. The next
	 * handler900 run then skips the scroll to the current time once and clears it.
	 */
	private boolean beforeDayMoveFlg = false;
	/**
	 * Date chosen by setBtnRiyohi when preDate was empty. handler900 adopts it as preDate and
	 * empties it afterwards.
	 */
	private String iniDate = "";
	private boolean seekBarStatus = true;
	/**
	 * Counts nearby ACTION_DOWN events for double-tap detection in onTouch. A message 250 ms after
	 * each down resets it together with preX and preY to -1.
	 */
	private int countTouch = 0;
	private float preX = -1.0F;
	private float preY = -1.0F;
	/**
	 * Seek bar maximum last reported by the table. setPos scales the touch position by it, and
	 * onPositionCurrent only calls setMax when the value changes.
	 */
	private int allMax = 0;
	/**
	 * Route section for which the notice message was last requested. getPopupMessage skips the
	 * request while preSenkuid equals it, so a notice is shown at most once per route switch.
	 */
	private String beforeSenkuid = "";
	/**
	 * Result of CommonUtility.isInbound(). It selects the inbound menu items, offers all five
	 * languages instead of two, and disables the menu's language toggle.
	 */
	private boolean inboundFlg = false;
	private PopupList selectLanguageDialog = null;
	/**
	 * Language codes offered by the dialog, where the position equals the code. Non-inbound mode
	 * shows only the first two, and getLangName turns each code into its label.
	 */
	private String[] langCodeList = new String[] { "0","1","2","3","4" };
	/** MenuAdapter */
	private MenuAdapter menuAdapter;
	/** TableAdapter */
	private TableAdapter tableAdapter1;
	/** TableAdapter2 */
	private TableAdapter2 tableAdapter2;
	/** AdapterObserver */
	private AdapterObserver observer = null;
	/** Callback */
	Handler handler_c001 = new Handler();
	/**
	 * Runs on the thread that delivers the JSEC0001 result. It parses there, then posts the wheel
	 * update to handler_c001's thread. latch is counted down only after updateDateWheel, so a
	 * search waiting on latch sees any preDate that updateDateWheel replaced with today's date.
	 */
	CommonUtility.Callback callback001 = new CommonUtility.Callback() {
		@Override
		public void invoke(String jsonString) {
			jse0001dto = analyzeJSEC0001Csv(jsonString);
			handler_c001.post(new Runnable() {
				@Override
				public void run() {
					updateDateWheel(jse0001dto);
					latch.countDown();
				}
			});
		}
	};

	/** 縦軸時刻表検索の結果をhandler900へ渡すコールバック */
	CommonUtility.Callback callback900 = new CommonUtility.Callback() {
		// Hands the raw JSE00900 text to handler900 in a Message, so parsing and every view change
		// happen on handler900's thread rather than the loader's.
		@Override
		public void invoke(String obj) {
			Message message = new Message();
			message.obj = obj;
			handler900.sendMessage(message);
		}
	};

	// 運行情報の取得結果をボタンに表示する
	Handler handlerUnko = new Handler(){
		// Receives the operation-info request result. arg1 0 means the request failed and leaves
		// the button unclickable. Otherwise the third character of the response text picks the
		// label: "1" shows the exists text in red, "0" the none text in black, and any other value
		// the failure text.
		@Override
		public void handleMessage(Message msg){
			Log.v(TAG, "invoke handlerUnko");
			btnUnkoJoho.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			if(msg.arg1 == 0){
				btnUnkoJoho.setText(getString(R.string.dt00900_unkojoho_failed));
				btnUnkoJoho.setTextColor(Color.BLACK);
				btnUnkoJoho.setClickable(false);
				return;
			}
			String status = ((String) msg.obj).substring(2, 3);
			if("1".equals(status)){
				btnUnkoJoho.setText(getString(R.string.dt00900_unkojoho_exist));
				btnUnkoJoho.setTextColor(Color.RED);
				btnUnkoJoho.setClickable(true);
			}else if("0".equals(status)){
				btnUnkoJoho.setText(getString(R.string.dt00900_unkojoho_not_exist));
				btnUnkoJoho.setTextColor(Color.BLACK);
				btnUnkoJoho.setClickable(true);
			}else{
				btnUnkoJoho.setText(getString(R.string.dt00900_unkojoho_failed));
				btnUnkoJoho.setTextColor(Color.BLACK);
				btnUnkoJoho.setClickable(false);
			}
		}
	};

	/**
	 * Main builder, run for every JSE00900 search result. It parses the CSV, shows an error or the
	 * route header and comment, computes the layout indices, installs one or two adapters with
	 * shared zoom and scroll handling, chooses the first scroll position, dismisses the progress
	 * popup and appends a usage-history record.
	 */
	Handler handler900 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			JSE00900DTO dto = analyzeJSE00900Csv(result);
			jse00900dto = dto;
			ErrorJoho errorJoho = dto.errorJoho;
			// On an error the tables, customize and operation buttons are hidden and the menu is
			// disabled. The progress popup is dismissed and undoFlg cleared, and the method
			// returns before reading routeAreaJoho.
			if (errorJoho.isError()) {
				//エラーの場合アラートを表示
				AlertDialog.Builder builder = new AlertDialog.Builder(DT00900.this);
				builder.setMessage(errorJoho.getErrMsg());
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
				builder.create().show();

				btnUpDown.setEnabled(false);
				btnUpDown.setBackgroundResource(R.drawable.black_button_selector);
				btnMenu.setEnabled(false);
				btnCustmize.setVisibility(View.GONE);
				btnUnkoJoho.setVisibility(View.GONE);
				tvComment.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageNotes)).setImageResource(R.drawable.header_note_off);
				fixedTable.setVisibility(View.GONE);
				if(fixedTable2 != null){
					fixedTable2.setVisibility(View.GONE);
				}

				if (progressDialog != null && showProgressBar && !isFinishing()) {
					progressDialog.dismiss();
					progressDialog = null;
					showProgressBar = false;
				}
				undoFlg = false;
				return;
			} else {
				btnUpDown.setEnabled(true);
				btnUpDown.setBackgroundResource(R.drawable.black_button_selector);
				btnMenu.setEnabled(true);
				btnMenu.setBackgroundResource(R.drawable.dt00605_selectitem);
				btnCustmize.setVisibility(View.VISIBLE);
				btnUnkoJoho.setVisibility(View.VISIBLE);
				fixedTable.setVisibility(View.VISIBLE);
				if(fixedTable2 != null){
					fixedTable2.setVisibility(View.VISIBLE);
				}

			}
			// Stored before setBtnRiyohi runs later in this method, because that call compares
			// preModifyDate with the chosen date to decide whether the date button is highlighted.
			preModifyDate = dto.routeAreaJoho.getModifyDate();

			// "%0a" is the newline escape used throughout the CSV fields, so multi-line route
			// names are unescaped before display.
			tvRouteArea.setText(dto.routeAreaJoho.getRouteAreaName().replace("%0a", "\n"));
			final String strComment = CommonUtility.halfToFull(dto.routeAreaJoho.getComment());
			// Records whether the comment bar was open before this load, so setGV can park that
			// state.
			if(tvComment.getVisibility() == View.VISIBLE) {
				tvCommentVisibleFlg = true;
			}else{
				tvCommentVisibleFlg = false;
			}
			// The one-line preview cuts long text to 42 characters plus "…", then cuts at the
			// first newline. For example "AB%0aCD" becomes "AB\nCD" and is shown as "AB…"; a
			// 50-character comment without newlines shows characters 0 to 41 and "…".
			if (strComment != null && !"".equals(strComment)) {
			tvComment.setMaxLines(1);
				((ImageView)findViewById(R.id.imageNotes)).setImageResource(R.drawable.header_note_on);
				final String changeStr= strComment.replace("%0a", "\n") ;
				String changeStr2 = null;
				if(changeStr != null && changeStr.length() > 43){
					changeStr2 = changeStr.substring(0,42) + "…";
				} else {
					changeStr2 = changeStr;
				}

				if(changeStr2 != null && changeStr2.contains("\n")){
					changeStr2 = changeStr2.substring(0, changeStr2.indexOf("\n")) + "…";
				}

				tvComment.setText(changeStr2);
				// The full dialog opens only when the preview was shortened, that is longer than
				// 43 characters or multi-line, or when the view itself ellipsized the text; a
				// short comment ignores taps.
				tvComment.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if((changeStr != null && (changeStr.length() > 43 || changeStr.contains("\n")))||tvComment.isEllipsized()) {
							LayoutInflater inflater = LayoutInflater.from(DT00900.this);
							View view = inflater.inflate( R.layout.comment_dialog_1, null );
							final AlertDialog dialog = new AlertDialog.Builder( DT00900.this ).setCustomTitle( view ).create();
							TextView tvComment = (TextView)view.findViewById(R.id.dt00900_tvComment);
							TextView tvTemp = (TextView)findViewById(R.id.head_title);
							TextView tvTitle = (TextView)view.findViewById(R.id.dt00900_tvTitle);
							tvComment.setTextSize(TypedValue.COMPLEX_UNIT_PX ,tvTemp.getTextSize());
							tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX ,tvTemp.getTextSize());
							Button btnClose = (Button)view.findViewById(R.id.dt00900_btnClose);
							TextView tvUrl = (TextView)view.findViewById(R.id.dt00900_tvUrl);
							TextView tvEkidori = (TextView)view.findViewById(R.id.dt00900_tvEkidori);
							LinearLayout linearComment = (LinearLayout)view.findViewById(R.id.linearComment);

							// The comment-and-link text is split on "|". A segment containing
							// "url=" such as "{url=U}Label" splits on "}" into "{url=U" and
							// "Label", giving link U shown as Label. A segment with "ekidori="
							// becomes a jump to that route section, and any other segment is plain
							// text with "%0a" turned into newlines.
							String strFullComment = jse00900dto.routeAreaJoho.getCommentAndLink();
							if(CommonUtility.isNotEmpty(strFullComment)){
								String[] strLines = strFullComment.split("\\|");
								for(int i = 0 ; i < strLines.length ; i++){
									if(strLines[i].indexOf("url=") != -1 ){
										String[] temp = strLines[i].split("\\}");
										temp[0] = temp[0].replace("{url=","");
										final String urlStr = temp[0];
										TextView textview = new TextView(DT00900.this);
										textview.setTextSize(TypedValue.COMPLEX_UNIT_PX , tvTemp.getTextSize());
										textview.setText(temp[1]);
										textview.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Uri uri = Uri.parse(urlStr);
												Intent webIntent =new Intent(Intent.ACTION_VIEW, uri);
												startActivity(webIntent);
											}
										});
										textview.setGravity(tvUrl.getGravity());
										textview.setTextColor(tvUrl.getTextColors());
										textview.setPaintFlags(tvUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
										linearComment.addView(textview);
									} else if(strLines[i].indexOf("ekidori=") != -1 ){
										String[] temp = strLines[i].split("\\}");
										temp[0] = temp[0].replace("{ekidori=","");
										final String senkuId = temp[0];
										TextView textview = new TextView(DT00900.this);
										textview.setTextSize(TypedValue.COMPLEX_UNIT_PX , tvTemp.getTextSize());
										textview.setText(temp[1]);
										textview.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Saves the current search for back-search before
												// preSenkuid changes, clears all marks and sets both
												// latches to 1. startGetInitDate(old id),
												// startGetDate and the search then run in order, and
												// the previous route id lets the server map the
												// current date.
												saveSearchData();
												String searchId = preSenkuid;
												preTrainId = "";
												preSenkuid = senkuId;
												cusColIds.clear();
												cusRowIds.clear();
												customFlg = true;
												upDownFlg = false;
												saveFlg = false;
												if(params.contains("trainmark")) {
													markFlg = false;
												}
												initDateLatch = new CountDownLatch(1);
												latch = new CountDownLatch(1);
												startGetInitDate(searchId);
												startGetDate();
												startSearchVerticalTimetable();
												getSearchData();
												dialog.dismiss();
											}
										});
										textview.setGravity(tvEkidori.getGravity());
										textview.setTextColor(tvEkidori.getTextColors());
										textview.setPaintFlags(tvEkidori.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
										linearComment.addView(textview);
									}else {
										String tempStr = strLines[i].replace("%0a", "\n");
										TextView textview = new TextView(DT00900.this);
										textview.setTextSize(TypedValue.COMPLEX_UNIT_PX , tvTemp.getTextSize());
										textview.setText(tempStr);
										textview.setGravity(tvComment.getGravity());
										textview.setTextColor(tvComment.getTextColors());
										linearComment.addView(textview);
									}
								}
							} else {
								tvEkidori.setVisibility(View.GONE);
								tvUrl.setVisibility(View.GONE);
							}
							tvComment.setText(changeStr);
							btnClose.setOnClickListener( new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();
							Rect rectgle = new Rect();
							Window window = getWindow();
							window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
							WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
							// The dialog is widened to four fifths of the visible window width,
							// and it can be closed only with its close button.
							wmlp.width = rectgle.width() * 4/5;  //ウィンドウの幅指定
							dialog.getWindow().setAttributes(wmlp);
							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
						}
					}
				});
			} else {
				tvComment.setVisibility(View.GONE);
				((ImageView)findViewById(R.id.imageNotes)).setImageResource(R.drawable.header_note_off);
			}

			// Refreshes the date button with the use-date data loaded before this search, and sets
			// iniDate when preDate is still empty.
			setBtnRiyohi(jse0001dto);

			// Adopts the default date picked by setBtnRiyohi only when no date was given, and then
			// clears iniDate so a later load does not reuse it.
			if((preDate == null || "".equals(preDate)) && !"".equals(iniDate)){
				preDate = iniDate;
				iniDate = "";
			}

			List<EkiToriJoho> ekiToriJohos = dto.ekiToriJohos;
			// Layout indices are recomputed only for fresh searches. After a restore, the parked
			// lastHeader, firstBottom, maxB03Count, c01Num and maxImageCount stay in place, and
			// the first loop below finds the first C01 row.
			if(!undoFlg){
				trainRow = -1;
				lastHeader = -1;				// 列見出し最終行INDEX
				firstBottom = -1;				// フッター先頭行INDEX
				maxB03Count = 0;				// 列車番号の最大文字列
				c01Num = -1;
				maxImageCount = 0;

				// 列コードC01を探す
				for(int i = 0; i < ekiToriJohos.size(); i++) {
					String type = ekiToriJohos.get(i).getType();

					if("C01".equals(type)){
						c01Num = i;
						break;
					}
				}
				// For each train, getImagesH sums the heights of the newline-separated images in
				// its C01 cell, and the largest sum is kept. For example cells totalling 40 and
				// 100 pixels give 100. If no image has a height, half the A01 unit height is used,
				// so getHeight's doubling yields one A01 row.
				if(c01Num != -1) {				// C01列の画像の高さの最大値を求める
					for(int j = 0; j < dto.timetableJohos.size(); j++) {
						String[] timetable = dto.timetableJohos.get(j);
						int count = getImagesH(timetable[c01Num].replace("%0a", "\n"), DT00900.this);
						if(maxImageCount > count) {
							count = maxImageCount;
						}
						maxImageCount = count;
					}

					if(maxImageCount == 0) {
						maxImageCount = getResources().getDimensionPixelSize(R.dimen.unit_height_A01)/2;
					}
				}

				// 列コードH01(B03)を探す
				for(int i=0; i < ekiToriJohos.size(); i++) {						// 列車番号取得
					String type = ekiToriJohos.get(i).getType();

					// Only the first B03 row counts. When the table has no trains that row is
					// removed from the list itself, so neither adapter reserves header space for
					// train numbers.
					if("B03".equals(type)){			// 列車番号：[B03]
						if(dto.timetableJohos.size() == 0){
							trainRow = -1;
							ekiToriJohos.remove(i);
						}else{
							trainRow = i;
						}
						break;
					}
				}
				if(trainRow != -1) {
					// Measures the first "|" field of every train's B03 cell and keeps the
					// longest, capped at textSizeB03DT0900. For example with a cap of 4, cells
					// "12M|a" and "12345M|b" give 3 and 4, so maxB03Count is 4.
					for(int j = 0; j < dto.timetableJohos.size(); j++) {
						String b03Joho = dto.timetableJohos.get(j)[trainRow];
						String[] b03Johos = b03Joho.split("\\|");
						// 最大幅をチェックを行う
						int count = b03Johos[0].length();
						int maxCount = mResourceSet.textSizeB03DT0900;
						if(b03Johos[0].length() > maxCount) {
							b03Johos[0].substring(0, maxCount-1);
							count = maxCount;
						}
						if(maxB03Count > count) {
							count = maxB03Count;
						}
						maxB03Count = count;
					}
				}
				Log.v(TAG, "[B03]" + maxB03Count + "-" + trainRow);
				// 列見出し最終行INDEX・フッター先頭行INDEX取得
				int rowCount = ekiToriJohos.size();

				// Walks rows in order. lastHeader ends as the last header-flagged row before the
				// first footer row, and firstBottom stops at that footer row, so a header flag
				// after a footer row is never seen.
				for(int i = 0; i < rowCount; i++) {
					if(ekiToriJohos.get(i).isHeaderFlg()) {
						lastHeader = i;
					}else if(ekiToriJohos.get(i).isFootFlg()) {
						firstBottom = i;
						break;
					}
				}
			}

			// Each load gets a new observer, and only the tables added below are synchronized
			// through it.
			observer = new AdapterObserver();

			tableAdapter1 = new TableAdapter(DT00900.this, observer, dto, lastHeader, firstBottom, c01Num, maxImageCount, maxB03Count, mResourceSet);
			fixedTable.setAdapter(tableAdapter1);

			// 位置設定反映
			TimetableDisplayPos timetableDisplayPos = dto.timetableDisplayPos;
			// The display position is 1-based. Subtracting lastHeaderIndex plus 2 gives the body
			// row, which getView maps back to list index row - 1. For example row 5 with
			// lastHeaderIndex 2 gives body row 1, list index 4. The cell's text there becomes
			// preRiyoTime for the usage history.
			if(timetableDisplayPos != null){
				int y = Integer.parseInt(timetableDisplayPos.getRow()) - tableAdapter1.lastHeaderIndex - 2;
				int x = Integer.parseInt(timetableDisplayPos.getCol()) - 1;

				if(tableAdapter1.lastHeaderIndex + y + 1 < dto.ekiToriJohos.size() && tableAdapter1.lastHeaderIndex + y + 1 >= 0
						&& x >= 0 && x < dto.timetableJohos.size()){
					ViewGroup viewGroup = (ViewGroup)tableAdapter1.getView(Integer.parseInt(timetableDisplayPos.getRow()) - tableAdapter1.lastHeaderIndex - 2, Integer.parseInt(timetableDisplayPos.getCol()) - 1, null, null);
					TableItemHolder holder = (TableItemHolder) viewGroup.getTag();
					preRiyoTime = holder.textView1.getText();
				}
			}

			// Looked up again on every load. The second table is shown only when footer rows
			// exist, and it reuses the same observer.
			fixedTable2 = (TableFixHeaders) findViewById(R.id.dt00900_fixedTable2);
			if(firstBottom != -1){
				tableAdapter2 = new TableAdapter2(DT00900.this, observer, dto, lastHeader, firstBottom, tableAdapter1, mResourceSet);
				fixedTable2.setAdapter(tableAdapter2);
				fixedTable2.setVisibility(View.VISIBLE);
			}else{
				fixedTable2.setVisibility(View.GONE);
			}

			// Raised after the adapter was built, so this load still auto-adds preTrainId while
			// later reloads treat the Intent's train marks as already given.
			if(params.contains("trainmark")) {
				markFlg = true;
			}

			// Waits 500 ms so the table has been laid out and reports a real size before its
			// height-to-width ratio is handed to it.
			fixedTable.postDelayed(new Runnable() {

                @Override
                public void run() {
                	float wh = (float)fixedTable.getHeight()/(float)fixedTable.getWidth();
                	fixedTable.setWh(wh);
               }
            }, 500);

			// Multiplies the current zoom by the ratio of the current to previous finger span and
			// clamps it to the resource set's limits. For example zoom 1.0 with spans 300 then 360
			// gives 1.2. The result goes to both adapters, is saved for the next visit, and
			// redraws all tables.
			ScaleGestureDetector.SimpleOnScaleGestureListener listener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float scale = detector.getCurrentSpan() / detector.getPreviousSpan();
					scale = tableAdapter1.scale * scale;
					if (scale > mResourceSet.maxZoomScale) {
						scale = mResourceSet.maxZoomScale;
					} else if (scale < mResourceSet.minZoomScale){
						scale = mResourceSet.minZoomScale;
					}
					tableAdapter1.scale = scale;
					if (tableAdapter2 != null) {
						tableAdapter2.scale = scale;
					}
					saveLastZoomScale(scale);
					observer.notifyInvalid();

					return false;
				}
			};

			// The detector is attached to the main table only; the footer table follows through
			// the shared scale fields.
			ScaleGestureDetector detector = new ScaleGestureDetector(DT00900.this, listener);
			fixedTable.setScaleGestureDetector(detector);

			observer.add(fixedTable, tableAdapter1);
			if(firstBottom != -1){
				observer.add(fixedTable2, tableAdapter2);
			}
			// Scrolling the main table moves every other table to the same horizontal offset with
			// vertical offset 0, and scrolling the footer table passes its horizontal offset with
			// the main table's vertical offset. Both clear lock so no cell keeps its touch claim
			// during a scroll.
			fixedTable.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
				@Override
				public void onScroll(int l, int t) {
					lock = null;
					observer.scrollTo(fixedTable, fixedTable.getActualScrollX(), 0);
				}
			});
			fixedTable2.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
				@Override
				public void onScroll(int l, int t) {
					lock = null;
					observer.scrollTo(fixedTable2, fixedTable2.getActualScrollX(), fixedTable.getActualScrollY());
				}
			});
			
			// Both tables report long-press pointer positions to setPos so the seek bar can follow
			// the finger.
			fixedTable.setOnPointerSeekBar(DT00900.this);
			fixedTable2.setOnPointerSeekBar(DT00900.this);
			// The zoom saved on the last pinch is applied first; a restored scrollFlg below
			// replaces it with the zoom from the back-search or parked state.
			float scale = loadLastZoomScale();
			tableAdapter1.scale = scale;
			if (tableAdapter2 != null) {
				tableAdapter2.scale = scale;
			}

			// Starts the operation-info request for this route's line names; handlerUnko later
			// updates the button.
			requestUnkoJoho(dto);

			bindOtherEvents(dto);

			bindMenuEvents(dto);
			// Chooses the first scroll position. A restored scroll wins; a given train id or name,
			// or a date moved back one day, goes to the server's display position; otherwise the
			// table scrolls to the current time.
			boolean scrollFlg0 = true;
			if(scrollFlg){
				tableAdapter1.scale = scaleSave;
				tableAdapter1.notifyDataSetChanged();
				fixedTable.scrollTo(scrollX1, scrollY1);

				if (tableAdapter2 != null) {
					tableAdapter2.scale = scaleSave;
					tableAdapter2.notifyDataSetChanged();
					fixedTable2.scrollTo(scrollX1, scrollY1);
				}
				scrollFlg0 = false;
			}
			scrollFlg = false;
			if(CommonUtility.isNotEmpty(preTrainId) || CommonUtility.isNotEmpty(preTrainName)){
				scrollFlg0 = false;
			}
			if(beforeDayMoveFlg){
				beforeDayMoveFlg = false;
				scrollFlg0 = false;
			}
			if(scrollFlg0) {
				//カレント位置へ移動
				Date cDate = new Date();
				// Scrolls to the first train at or after the current time in the boarding or base
				// station's column; nothing happens when no such column exists.
				scrollTo(cDate, dto, tableAdapter1.lastHeaderIndex, false);
			}else{
				// 位置設定反映
				TimetableDisplayPos displayPos = dto.timetableDisplayPos;
				// Unlike the earlier use, both values are 1-based list indices here. They are
				// turned into 0-based train and station indices, and an empty row or column means
				// 0.
				if(displayPos != null){
					int y = 0, x = 0;
					if(!CommonUtility.isEmpty(displayPos.getRow())) {
						y = Integer.parseInt(displayPos.getRow()) - 1;
					}
					if(!CommonUtility.isEmpty(displayPos.getCol())) {
						x = Integer.parseInt(displayPos.getCol()) - 1;
					}
					if(y < dto.ekiToriJohos.size() && x < dto.timetableJohos.size()) {
						scrollTo(x, y, tableAdapter1.lastHeaderIndex);
					}
				}
			}

			// The table is ready, so the progress popup is dismissed and one usage-history line is
			// appended for this search.
			refeshFlg = false;
			if (progressDialog != null && showProgressBar && !isFinishing()) {
				progressDialog.dismiss();
				progressDialog = null;
				showProgressBar = false;
			}

			saveRiyoHistory();
		};
	};

	/**
	 * Claims the whole touch for the first cell that receives ACTION_DOWN by storing itself in the
	 * activity's lock field. A down on any other cell is consumed, so its click or long click
	 * cannot fire, until the owner sees ACTION_UP or a scroll or long-press handler clears lock.
	 * All other events return false, so normal click handling still runs.
	 */
	class ViewOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			if (lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
				// 処理せずに終了
				return true;
			}
			if (lock == null && action == MotionEvent.ACTION_DOWN) {
				lock = this;
			}
			if (lock != null && lock == this && action == MotionEvent.ACTION_UP) {
				lock = null;
			}
			return false;
		}
	}

	/**
	 * Keeps its own items array; getCount and getItem read it, so setData can swap the menu
	 * contents and refresh without building a new adapter.
	 */
	class MenuAdapter extends ArrayAdapter<String> {
		public String[] datas;

		public MenuAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
			super(context, resource, textViewResourceId, objects);
			datas = objects;
		}

		@Override
		public int getCount() {
			return datas.length;
		}

		public void setData(String[] datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public String getItem(int position) {
			return datas[position];
		}
	}

	/**
	 * View holder for timetable cells, stored in the cell's tag so recycled cells are rebound
	 * without repeated findViewById calls.
	 */
	static class TableItemHolder {
		LinearLayout parentView;
		TableCellTextView textView1;

		public TableItemHolder(View view) {
			parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_parent);
			textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_textview1);
		}
	}

	/**
	 * View holder for station-name cells, with the name in the first text view and the dep/arr
	 * label in the second.
	 */
	static class TableFirstItemHolder {
		LinearLayout parentView;
		TableCellTextView textView1;
		TableCellTextView textView2;

		public TableFirstItemHolder(View view) {
			parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_parent);
			textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_first_textview1);
			textView2 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_first_textview2);
		}
	}

	// Adaper
	class TableAdapter extends BaseTableAdapter {
		/**
		 * Adapter for the main table. Rows come from the station list, columns are trains, and
		 * each train's String[] holds one cell per station row. Row -1 stacks rows 0 to
		 * lastHeaderIndex into one fixed header, body row r maps to list index lastHeaderIndex + 1
		 * + r, and column -1 is the station-name column.
		 */
		private Context context;
		private AdapterObserver observer;

		private List<EkiToriJoho> ekiToriJohos;
		private List<String[]> timetableJohos;
		private List<String[]> colors;
		private DT00900ResourceSet resourceSet;

		public int selectedRow = -1;
		public int selectedColumn = -1;
		/**
		 * Last B03 list index drawn by createTimetableView; getTrainJoho reads the train array at
		 * this index.
		 */
		private int trainIdRow = -1;
		private int lastHeaderIndex = -1;
		private int firstBottomIndex = -1;

		/**
		 * Zoom factor applied to every width, height and text size. The activity writes it on
		 * pinch, restore and load, then calls notifyDataSetChanged.
		 */
		public float scale = 1;

		private int maxImageCount;
		private int c01Row;
		private int maxB03Count;
		/**
		 * Counts list rows whose id matched preEkiId while marks were added in the constructor.
		 * The A01 long press uses a count below 2 to also drop the 発/着 keys of the boarding
		 * station.
		 */
		private int ekiCount;

		/**
		 * Stores the table data and, unless the screen is being restored, reconciles the marks
		 * with the new table: it adds the requested train and stations, copies marks to sibling
		 * dep/arr rows, drops keys absent from the table, prunes for the customize view and
		 * removes duplicates. After a restore it only lowers undoFlg.
		 */
		public TableAdapter(Context context, AdapterObserver observer, JSE00900DTO dto, int lastHeaderIndex, int firstBottomIndex,
							int c01Row, int maxImageCount, int maxB03Count, DT00900ResourceSet resourceSet) {
			this.context = context;
			this.observer = observer;
			this.ekiToriJohos = dto.ekiToriJohos;
			this.timetableJohos = dto.timetableJohos;
			this.colors = dto.colors;
			this.lastHeaderIndex = lastHeaderIndex;
			this.firstBottomIndex = firstBottomIndex;
			this.maxImageCount = maxImageCount;
			this.c01Row = c01Row;
			this.maxImageCount = maxImageCount;
			this.maxB03Count = maxB03Count;
			Log.v(TAG, "init TableAdapter");
			Log.v(TAG, "[lastHeaderIndex] " + lastHeaderIndex);
			Log.v(TAG, "[firstBottomIndex] " + firstBottomIndex);

			// Undo以外の場合
			if (!undoFlg) {
				// 前回選択した列IDがリストにない場合は追加する（上下切替・駅マーク時は除く）
				for (int i = 0; i < timetableJohos.size(); i++) {
					// Adds the previous train id only when some column actually carries it in the
					// second "|" field of its B03 cell. Train-number arrays that are too short,
					// null or empty are skipped, and nothing is added during direction or mark
					// flows.
					if (trainRow != -1) {
						// セルは「|」区切りで、2番目が列ID
						String colId = "";
						if(timetableJohos.get(i) != null && timetableJohos.get(i).length > trainRow){
							if(timetableJohos.get(i)[trainRow] != null){
								if(timetableJohos.get(i)[trainRow].length() != 0){
									String[] stringList = timetableJohos.get(i)[trainRow].split("\\|");
									if(stringList.length > 1){
										colId = stringList[1];
									}
								}
							}
						}

						// IDをリストに格納
						if(cusColIds != null){
							if(!cusColIds.contains(colId)){
								if (!upDownFlg  && !markFlg && preTrainId != null && preTrainId.equals(colId)) {
									cusColIds.add(colId);
								}
							}
						}
					}
				}

				// 前回の駅IDに一致する行IDを追加する
				for(int i = 0; i < ekiToriJohos.size(); i++){
					// Station ids are matched with contains, so preEkiId or preDestEkiId holding
					// several "|"-joined ids marks every listed station. Each match adds a key
					// such as "S01-発", and only when not customizing and not coming from a
					// station-mark screen.
					EkiToriJoho ekiToriJoho = ekiToriJohos.get(i);
					if(cusRowIds != null){
						if(!containsMarkStationId(cusRowIds, ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())){
							// カスタマイズ中でなく、駅マーク画面から来ていない場合
							if (!customFlg && !params.contains("ekimark")) {
								if(preDestEkiId != null && ekiToriJoho.getId() != null && preDestEkiId.contains(ekiToriJoho.getId())){
									// IDをリストに格納
									cusRowIds.add(ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv());
								}
								if(preEkiId != null && ekiToriJoho.getId() != null && preEkiId.contains(ekiToriJoho.getId())){
									ekiCount++;
									// IDをリストに格納
									cusRowIds.add(ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv());
								}
							}
						}
					}
				}


				// 上下切替・駅マーク時以外
				if (!upDownFlg && !markFlg) {
					// If either the 発 or the 着 key of a station is marked, this row's key is added
					// as well, so both dep/arr rows of a marked station are highlighted.
					// Duplicates this creates are removed at the end.
					for(int i = 0; i < ekiToriJohos.size(); i++){
						EkiToriJoho ekiToriJoho = ekiToriJohos.get(i);

						// 発・着いずれかの駅IDが登録済みなら、この行のIDも追加する
						if (containsMarkStationId(cusRowIds, ekiToriJoho.getId() + "-発")//発車
							|| containsMarkStationId(cusRowIds, ekiToriJoho.getId() + "-着")) //到着
						{
							// IDをリストに格納
							cusRowIds.add(ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv());
						}


					}
				}

				// 表に存在しない行IDを削除対象として集める
				List<String> stationIdCacheDeleteList = new ArrayList<String>();
				// Collects marked keys that match no row of the new table, for example after
				// switching to a route without that station, and removes them below.
				for(String id : cusRowIds){
					int count = 0;
					for(int i = 0; i < ekiToriJohos.size(); i++){
						EkiToriJoho ekiToriJoho = ekiToriJohos.get(i);
						if(compareMarkStationId(id, ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())){
							count = 1;
						}
					}
					if(count == 0){
						stationIdCacheDeleteList.add(id);
					}
				}

				// 削除
				for(String id : stationIdCacheDeleteList){
					cusRowIds.remove(id);
				}

				// カスタマイズ用の駅リストを保持する
				if (custmizeSetFlg) {
					// Keeps the station list of the first table built after DT00901 was requested,
					// for later pruning in the customized view.
					ekiToriJohosCustmize =  dto.ekiToriJohos;
					custmizeSetFlg = false;
				}

				// カスタマイズ画面
				if (customFlg && saveFlg) {
					// Which station list marks are checked against depends on the view: with no
					// explicit view, the server's customize flag "0" means the current table and
					// otherwise the saved snapshot; view "1" uses the current table and view "0"
					// the snapshot.
					if (CommonUtility.isEmpty(preView)) {
						// 表の駅リストと比べる
						if("0".equals(dto.routeAreaJoho.getCustomize())){
							for(int i = 0; i < cusRowIds.size(); i++){
								int same = -1;
								for(int j = 0; j < ekiToriJohos.size(); j++){
									EkiToriJoho ekiToriJoho = ekiToriJohos.get(j);
									if (compareMarkStationId(cusRowIds.get(i), ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
										same = i;
									}
								}

								// 一致しないIDは削除する
								if(same == -1){
									cusRowIds.remove(i);
								}
							}
						}
						// 保存済みの駅リストで比べる
						else if(ekiToriJohosCustmize.size() != 0){
							for(int i = 0; i < cusRowIds.size(); i++){
								int same = -1;
								for(int j = 0; j < ekiToriJohosCustmize.size(); j++){
									EkiToriJoho ekiToriJoho = ekiToriJohosCustmize.get(j);
									if (compareMarkStationId(cusRowIds.get(i), ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
										same = i;
									}
								}

								if(same == -1){
									cusRowIds.remove(i);
								}
							}
						}
					} else {
						if("1".equals(preView)){
							// 表の駅リストと比べる
							for(int i = 0; i < cusRowIds.size(); i++){
								int same = -1;
								for(int j = 0; j < ekiToriJohos.size(); j++){
									EkiToriJoho ekiToriJoho = ekiToriJohos.get(j);
									if (compareMarkStationId(cusRowIds.get(i), ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
										same = i;
									}
								}

								// 一致しないIDは削除する
								if(same == -1){
									cusRowIds.remove(i);
								}
							}

						} else{
							// 保存済みの駅リストで比べる
							if(ekiToriJohosCustmize.size() != 0){
								for(int i = 0; i < cusRowIds.size(); i++){
									int same = -1;
									for(int j = 0; j < ekiToriJohosCustmize.size(); j++){
										EkiToriJoho ekiToriJoho = ekiToriJohosCustmize.get(j);
										if (compareMarkStationId(cusRowIds.get(i), ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
											same = i;
										}
									}

									// 一致しないIDは削除する
									if(same == -1){
										cusRowIds.remove(i);
									}
								}
							}
						}
					}
				}

				// Deduplicates through a HashSet, so the order of the marked keys is not kept.
				removeDuplicate(cusRowIds);
			} else {
				undoFlg = false;
			}

			this.resourceSet = resourceSet;
		}

		/**
		 * Body rows are the rows between the header block and the footer rows: firstBottomIndex -
		 * (lastHeaderIndex + 1). For example 20 rows with lastHeaderIndex 2 and firstBottomIndex
		 * 17 give 14; with no footer the count is 20 - 3 = 17.
		 */
		@Override
		public int getRowCount() {
			if (ekiToriJohos != null) {
				if (firstBottomIndex != -1) {
					return ekiToriJohos.size() - (ekiToriJohos.size() - firstBottomIndex) - (lastHeaderIndex + 1);
				} else {
					return ekiToriJohos.size() - (lastHeaderIndex + 1);
				}
			}
			return 0;
		}

		/**
		 * One column per train; an empty or null list gives 0 columns.
		 */
		@Override
		public int getColumnCount() {
			if (timetableJohos != null && timetableJohos.size() > 0) {
				return timetableJohos.size();
			}
			return 0;
		}

		/**
		 * Dispatches on getItemViewType: 0 corner, 1 column header, 2 station name, 3 timetable
		 * cell. Any other value throws, which cannot happen with getItemViewType as written.
		 */
		@Override
		public View getView(int row, int column, View convertView, ViewGroup parent) {
			final int itemViewType = getItemViewType(row, column);

			switch (itemViewType) {
				case 0:
					return getFirstHeader(row, column, convertView, parent);
				case 1:
					return getHeader(row, column, convertView, parent);
				case 2:
					return getFirstBody(row, column, convertView, parent);
				case 3:
					return getBody(row, column, convertView, parent);
				default:
					throw new RuntimeException("wtf?");
			}
		}

		/**
		 * Corner cell: one vertical layout holding a name cell for each header row. A B03 row
		 * takes the train-number block height plus the next row's unit height, and a B05 row takes
		 * zero height. Without header rows an empty View stands in. A recycled corner is only
		 * rebound, so its child heights stay as built.
		 */
		private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
			if (lastHeaderIndex == -1) {
				return (convertView != null) ? convertView : new View(context);
			} else {
				if (convertView == null) {
					LinearLayout view = new LinearLayout(context);
					int height = getHeight(-1);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, height);

					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);

					for (int i = 0; i <= lastHeaderIndex; i++) {
						TableFirstItemHolder holder;
						View child =
								getLayoutInflater().inflate(R.layout.dt00900_item_table_first, parent, false);

						holder = new TableFirstItemHolder(child);
						child.setTag(holder);

						int pixel = 0;
						if ("B03".equals(ekiToriJohos.get(i).getType())) {
							pixel = getHeight(-3) + (int) (getPixel(i + 1) * scale);
							System.out.println("b03:" + pixel);
						}
						else if ("B05".equals(ekiToriJohos.get(i).getType())) {
							pixel = 0;
						}
						else {
							pixel = (int) (getPixel(i) * scale);
						}

						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, pixel);
						params2.height = pixel;
						params2.weight = 1f;

						child.setLayoutParams(params2);

						createToriView(child, i, column);
						view.addView(child);
					}
					return view;
				} else {
					LinearLayout view = (LinearLayout) convertView;
					int childCount = view.getChildCount();
					for (int i = 0; i < childCount; i++) {
						createToriView(view.getChildAt(i), i, column);
					}
					return view;
				}
			}
		}

		/**
		 * Column header: one train's cells for header rows 0 to lastHeaderIndex, stacked
		 * vertically, with the B03 row sized to the train-number block. Without header rows a new
		 * empty View is returned every time.
		 */
		private View getHeader(int row, int column, View convertView, ViewGroup parent) {
			if (lastHeaderIndex == -1) {
				return new View(context);
			} else {
				if (convertView == null) {
					int height = getHeight(-1);
					LinearLayout view = new LinearLayout(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, height);
					view.setOrientation(LinearLayout.VERTICAL);
					view.setLayoutParams(params);

					for (int i = 0; i <= lastHeaderIndex; i++) {
						View child = getLayoutInflater().inflate(R.layout.dt00900_item_table, parent, false);
						TableItemHolder holder = new TableItemHolder(child);

						int pixel = 0;
						if ("B03".equals(ekiToriJohos.get(i).getType())) {
							pixel = getHeight(-3);
						} else {
							pixel = (int) (getPixel(i) * scale);
						}

						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, pixel);
						params2.height =   pixel;
						params2.weight = 1f;

						child.setLayoutParams(params2);
						child.setTag(holder);
						createTimetableView(child, i, column);
						view.addView(child);
					}
					return view;
				} else {
					LinearLayout view = (LinearLayout) convertView;
					int childCount = view.getChildCount();
					for (int i = 0; i < childCount; i++) {
						createTimetableView(view.getChildAt(i), i, column);
					}
					return view;
				}
			}
		}

		/**
		 * Station-name cell of body row r, bound to list index lastHeaderIndex + 1 + r.
		 */
		private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView =
						getLayoutInflater().inflate(R.layout.dt00900_item_table_first, parent, false);
				convertView.setTag(new TableFirstItemHolder(convertView));
			}

			createToriView(convertView, (lastHeaderIndex + 1) + row, column);

			return convertView;
		}

		/**
		 * Timetable cell of body row r, bound to list index lastHeaderIndex + 1 + r.
		 */
		private View getBody(int row, int column, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.dt00900_item_table, parent, false);
				convertView.setTag(new TableItemHolder(convertView));
			}

			createTimetableView(convertView, (lastHeaderIndex + 1) + row, column);

			return convertView;
		}

        /**
         * Cells are recycled, so every listener, text, colour and width is reset before the row's
         * own values are applied. An A01 row gets the touch claim, a tap that opens DT00700 for
         * that station, and a long press that toggles the station mark.
         */
        private void createToriView(View arg2, final int row, final int column) {
            TableFirstItemHolder holder = (TableFirstItemHolder) arg2.getTag();
            TableCellTextView itemView1 = holder.textView1;
            itemView1.setVisibility(View.VISIBLE);
            itemView1.setText("");
            itemView1.setLang(preLang);
            itemView1.setClickable(false);
            itemView1.setLongClickable(false);
            itemView1.setOnTouchListener(null);
            itemView1.setScale(scale);
            itemView1.setColor("#000000");
            itemView1.getLayoutParams().width = (int) (resourceSet.unitWidthA01Tv1 * scale);
            final EkiToriJoho joho = ekiToriJohos.get(row);

            if ("A01".equals(joho.getType())) {
                itemView1.setClickable(true);
                itemView1.setLongClickable(true);
                itemView1.setOnTouchListener(new ViewOnTouchListener());
                itemView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets lockFlg before building the Intent, so a second tap before onResume
                        // clears it does nothing.
                        if (!lockFlg) {
                            lockFlg = true;
                        } else {
                            return;
                        }
                        String date;
                        final StringBuilder param1 = new StringBuilder();
                        date = preDate;
                        // Falls back to today's date when preDate is empty or a use-date type id.
                        // The time part is characters 8 to 11 of the current timestamp string, so
                        // the station screen opens at the current time.
                        if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
                            date = CommonUtility.getCurrentFormatDateYMD2();
                        }
                        date = date + CommonUtility.getCurrentFormatDateYMDHM().substring(8, 12);
                        param1.append("gamenid").append("=").append("DT00700");
                        param1.append("&");
                        param1.append("ekiid").append("=").append(joho.getId());
                        param1.append("&");
                        param1.append("time").append("=").append(date);
                        Log.v(TAG, "[params]" + param1.toString());

                        Intent intent = new Intent();
                        intent.setClass(DT00900.this, DT00700.class);
                        intent.putExtra("params", param1.toString());
                        DT00900.this.startActivity(intent);
                    }
                });
                // Unmarking removes this row's key. The station's 発 and 着 keys are also removed
                // when no other row of the same station has a different non-empty dep/arr label,
                // or when it is the only matched boarding station. Marking is capped at five keys
                // and shows Message_M0028 beyond that. Either way preEkiMark is rebuilt.
                itemView1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on A01");
                        fixedTable.removeShowkBarHandler();
                        DT00900.this.lock = null;
                        if (containsMarkStationId(cusRowIds, joho.getId() + "-" + joho.getDepArv())) {//マーク済
                            // remove
                            DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-" + joho.getDepArv());
                            boolean b = false;
                            for (int i = 0; i < ekiToriJohos.size(); i++) {
                                EkiToriJoho toriJoho = ekiToriJohos.get(i);
                                if (toriJoho.getId() != null) {
                                    if (toriJoho.getId().equals(joho.getId())) {
                                        if (joho.getDepArv().length() != 0 && toriJoho.getDepArv().length() != 0) {
                                            if (!joho.getDepArv().equals(toriJoho.getDepArv())) {
                                                b = true;
                                            }
                                        }
                                    }
                                }
                            }
                            if (!b) {
                                DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-発");
                                DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-着");
                            }

//                            マークはずす時、その駅は唯一近く駅
                            if (ekiCount < 2) {
                                if (preEkiId.contains(joho.getId())) {
                                    if (joho.getDepArv().length() != 0) {
                                        DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-発");
                                        DT00900.this.removeMarkStationId(cusRowIds, joho.getId() + "-着");
                                    }
                                }
                            }
                            observer.notifyInvalid();

                        } else {
//                            add
                            if (cusRowIds.size() < 5) {
                                cusRowIds.add(joho.getId() + "-" + joho.getDepArv());
                                observer.notifyInvalid();
                            } else {
                                CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0028);
                            }
                        }
                        preEkiMark = CommonUtility.connect("|", cusRowIds);
                        return true;
                    }
                });

            }

            String name = joho.getName();
            // Outside language "1" a name longer than seven characters shows its first six plus
            // "…".
            if (!"1".equals(preLang) && name.length() > 7) {
                name = name.substring(0, 6) + "…";
            }
            itemView1.setText(name);
            itemView1.setTextSize(getTextSize(row, column));
            // Underlines the name of the sort base station.
            if (ekiToriJohos.get(row).isSortBaseEkiFlg()) {
                itemView1.setUnLineflag(true);
            } else {
                itemView1.setUnLineflag(false);
            }
            TableCellTextView itemview2 = holder.textView2;
            itemview2.getLayoutParams().width = (int) (resourceSet.unitWidthA01Tv2 * scale);
            itemview2.setText(joho.getDepArv());
            itemview2.setTextSize(getTextSize(row, column));
            // Rows in a no-passage area use the darker cell background for both the name and the
            // dep/arr label.
            if (joho.isNoPassageAreaFlg()) {
                itemview2.setBackgroundResource(R.drawable.dt00900_table_button_4);
                itemView1.setBackgroundResource(R.drawable.dt00900_table_button_4);
            } else {
                itemview2.setBackgroundResource(R.drawable.dt00900_table_button_1);
                itemView1.setBackgroundResource(R.drawable.dt00900_table_button_1);
            }

        }

		/**
		 * Binds one timetable cell. Backgrounds are applied in order: column parity, the train's
		 * background colour, gray for no-passage rows, then the selected drawable for a marked
		 * train or station. The row's type code chooses the text and the tap, long-press or dialog
		 * behaviour.
		 */
		@SuppressLint("InflateParams")
		private void createTimetableView(View convertView, final int row, final int column) {
			final String[] timetableJohos = this.timetableJohos.get(column);
			final EkiToriJoho ekiToriJoho = ekiToriJohos.get(row);
			final String[] color = colors.get(column);

			TableItemHolder holder = (TableItemHolder) convertView.getTag();

			TableCellTextView textView1 = holder.textView1;
			textView1.setText("");
			textView1.setImagePath("");
			textView1.setFlag("");
			textView1.setLang(preLang); 			// 言語情報
			textView1.setVisibility(View.VISIBLE);
			textView1.setClickable(false);
			textView1.setLongClickable(false);
			textView1.setOnTouchListener(null);
			textView1.setScale(scale);
			// Alternates the two stripe drawables by column, even columns first.
			int evenodd = column % 2;
			textView1.setBackgroundResource(evenodd == 0 ? R.drawable.table_button_2 : R.drawable.table_button_3);
			if("A01".equals(ekiToriJoho.getType()) || "B17".equals(ekiToriJoho.getType())) {
				textView1.setTextSize((int) (Float.parseFloat(DT00900.this.getResources().getString(R.string.textSize_A01_B17)) * scale));
			} else {
				textView1.setTextSize(getTextSize(row, column));
			}
			textView1.setColor("#000000");								// デフォルト文字色
			// colors holds one array per train: field 0 is the text colour and field 1 the
			// background colour, both hex without "#". For example "ff0000" becomes "#ff0000".
			if(color.length > 0 && CommonUtility.isNotEmpty(color[0])) {
				textView1.setColor("#" + color[0]);
			}
			if(color.length > 1 && CommonUtility.isNotEmpty(color[1])) {
				textView1.setBackgroundColor(Color.parseColor("#" + color[1]));
			}
			if (ekiToriJoho.isNoPassageAreaFlg()) {
                if (evenodd == 0) {
                    textView1.setBackgroundColor(Color.parseColor("#ABABAB"));
                } else {
                    textView1.setBackgroundColor(Color.parseColor("#A3A3A3"));
                }
            }

			// A darker bottom divider is used when isBorderDark holds for this row and the next,
			// and always in no-passage rows; the last row never looks past the end of the list.
			boolean markDown = false;
			if(row + 1 < ekiToriJohos.size()) {
				EkiToriJoho nextEkiToriJoho = ekiToriJohos.get(row + 1);
				markDown = isBorderDark(ekiToriJoho, nextEkiToriJoho);
			}
			if(markDown) {
				holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
			} else {
				holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider);
			}
			if (ekiToriJoho.isNoPassageAreaFlg()) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            }

			// 顧客が選択した列車の列を点灯
			if(trainRow != -1 && timetableJohos != null
					&& timetableJohos.length > trainRow) {

				// Highlights the whole column when the train id, the second "|" field of the B03
				// cell, is marked; a null or single-field cell is left as is.
				String trainId = timetableJohos[trainRow];
				if(trainId == null) {
					//何もしません。
				} else {
					String[] split = trainId.split("\\|");
					if(split.length > 1
							&& cusColIds.contains(split[1])) {
						textView1.setBackgroundResource(R.drawable.table_button_selected);
					}
				}
			}
			// Highlights the whole row when its station key is marked, which overrides every
			// earlier background.
			if(containsMarkStationId(cusRowIds, ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
				textView1.setBackgroundResource(R.drawable.table_button_selected);
			}

			// 列車ID行 B03
			if("B03".equals(ekiToriJoho.getType())) {
				// Remembers this row for getTrainJoho. The text is the first "|" field, and one
				// longer than textSizeB03DT0900 is cut to that length minus one plus "...". For
				// example with a cap of 4, "12345M" shows "123...".
				trainIdRow = row;
				textView1.setFlag("1");
				textView1.setClickable(true);
				textView1.setLongClickable(true);

				String text = timetableJohos[row].split("\\|")[0];
				if(text.length() > resourceSet.textSizeB03DT0900) {
					text = text.substring(0, resourceSet.textSizeB03DT0900 - 1) + "...";
				}
				textView1.setText(text);

                textView1.setOnTouchListener(new ViewOnTouchListener());

                // 列車詳細画面へ遷移
                textView1.setOnClickListener(new OnClickListener() {

                    // Opens DT00800 for the train id in the second field. The date is added only
                    // when preDate is an eight-character date, not a use-date type id.
                    @Override
                    public void onClick(View v) {
                        if (!lockFlg) {
                            lockFlg = true;
                            String type = "800";
                            String trainId = timetableJohos[row];
                            StringBuilder parans = new StringBuilder();
                            parans.append("gamenid").append("=")
                                    .append("DT00" + type);
                            parans.append("&")
                                      .append("trainid")
                                      .append("=")
                                      .append(trainId.split("\\|")[1]);
                            if(CommonUtility.isNotEmpty(preDate) && preDate.length() == 8 ) {
                                    parans.append("&")
                                              .append("date").append("=").append(preDate);
                            }
                            Log.v(TAG, "[params]" + parans.toString());
                            Intent intent = new Intent();
                            intent.setClass(DT00900.this, DT00800.class);
                            intent.putExtra("params", parans.toString());
                            startActivity(intent);
                        }
                        
                    }
                });

				// Toggles the train mark, capped at five with Message_M0027. lock is cleared and
				// the long-press timer of the seek bar is removed first, so the finger that stays
				// down neither blocks other cells nor opens the seek bar.
				textView1.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Log.v(TAG, "invoke onLongClick() on B03");
						fixedTable.removeShowkBarHandler();
						lock = null;
						String trainId = timetableJohos[row].split("\\|")[1];
						if(!cusColIds.contains(trainId)) {
							if(cusColIds.size() < 5) {
								cusColIds.add(trainId);
								observer.notifyInvalid();
							} else {
								CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0027);
							}
						} else {
							cusColIds.remove(trainId);
							observer.notifyInvalid();
						}
						preTrainMark = CommonUtility.connect("|", cusColIds);
						return true;
					}
				});

				// Train-number rows paint the whole cell's parent white or light gray by column
				// instead of a divider.
				int typeColor = Color.parseColor(evenodd == 0 ? "#ffffff" : "#f7f7f7");
				holder.parentView.setBackgroundColor(typeColor);
			} else if("B05".equals(ekiToriJoho.getType())) {
				// B05 斜体表示
				textView1.setItalic("1");
				// B05 text is shown unchanged in italics.
				textView1.setText(timetableJohos[row]);
			} else if("B08".equals(ekiToriJoho.getType())) {
				// B08 コメント付きの場合はタップでコメントを表示
				final String[] arr = timetableJohos[row].split("\\|");
				// A B08 cell "text|note" shows the text, and a tap shows the note with "%0a"
				// turned into newlines; a cell without "|" is plain text.
				if(arr.length == 1) {
					textView1.setText(arr[0]);
				} else {
					textView1.setClickable(true);
					textView1.setText(arr[0]);
					textView1.setOnTouchListener(new ViewOnTouchListener());
					textView1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CommonUtility.showErrorMessage(DT00900.this, arr[1].replace("%0a", "\n"));
						}
					});
				}
			} else if ("B11".equals(ekiToriJoho.getType())
					|| "B12".equals(ekiToriJoho.getType())) {
				// B11 and B12 cells are "|" fields. With exactly seven fields and a non-empty
				// field 5, a tap offers fields 1 and 4, leading to route field 2 with train 3 or
				// route field 5 with train 6. Otherwise, with a non-empty field 2, a tap jumps
				// straight to route field 2 and train 3.
				String[] arr = timetableJohos[row].split("\\|");
				if (arr.length == 7 && CommonUtility.isNotEmpty(arr[5])) {
					textView1.setClickable(true);
					textView1.setText(arr[0]);
					textView1.setOnTouchListener(new ViewOnTouchListener());
					textView1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.Builder dialog = new AlertDialog.Builder(
									DT00900.this);
							dialog.setSingleChoiceItems(new String[] {
									arr[1], arr[4] }, 0,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
                                            // The current search is saved before preSenkuid
                                            // changes, so back-search returns here. The old id
                                            // goes to startGetInitDate, and the latches set to 1
                                            // make the initial-date, use-date and timetable
                                            // requests run in order.
                                            saveSearchData();
                                            String oldSenkuId = preSenkuid;
                                            if (which == 0) {
												preTrainId = arr[3];
												preSenkuid = arr[2];
											} else {
												preTrainId = arr[6];
												preSenkuid = arr[5];
											}
                                            checkValid(true, preSenkuid);
                                            cusRowIds.clear();
                                            cusColIds.clear();
                                            customFlg = true;
                                            upDownFlg = false;
                                            saveFlg = false;
                                            if (params.contains("trainmark")) {
                                                markFlg = false;
                                            }

                                            initDateLatch = new CountDownLatch(1);
                                            latch = new CountDownLatch(1);
                                            startGetInitDate(oldSenkuId);
                                            startGetDate();
                                            startSearchVerticalTimetable();
                                            getSearchData();
											dialog.dismiss();
										}
									}).create().show();
						}
					});
				} else if (arr.length != 7 && arr.length > 2
						&& CommonUtility.isNotEmpty(arr[2])) {
					textView1.setClickable(true);
					textView1.setText(arr[0]);
					textView1.setOnTouchListener(new ViewOnTouchListener());
					textView1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
                            saveSearchData();
                            String oldSenkuId = preSenkuid;
                            preTrainId = arr[3];
                            preSenkuid = arr[2];
                            checkValid(true, preSenkuid);
                            cusColIds.clear();
                            cusRowIds.clear();
                            customFlg = true;
                            upDownFlg = false;
                            saveFlg = false;
                            if (params.contains("trainmark")) {
                                markFlg = false;
                            }
                            initDateLatch = new CountDownLatch(1);
                            latch = new CountDownLatch(1);
                            startGetInitDate(oldSenkuId);
                            startGetDate();
                            startSearchVerticalTimetable();
                            getSearchData();
						}
					});
				}
			} 
			//B16
			else if("B16".equals(ekiToriJoho.getType())) {
				// A B16 cell "text|note" with exactly two fields and a non-empty note shows the
				// note on tap; any other shape shows only the first field.
				String[] arr = timetableJohos[row].split("\\|");
				if(arr.length == 2 && CommonUtility.isNotEmpty(arr[1])) {
					textView1.setText(arr[0]);
					textView1.setOnTouchListener(new ViewOnTouchListener());
					textView1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtility.showErrorMessage(DT00900.this, arr[1].replace("%0a", "\n"));
						}
					});
				} else {
					textView1.setText(arr[0]);
				}

			//B13,B14 始発駅・終着駅
			} else if("B13".equals(ekiToriJoho.getType())
					|| "B14".equals(ekiToriJoho.getType())) {
				//B13,B14
				textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));
				// A B13 or B14 cell "name%0aextra" whose name has five or more characters shows
				// the first three, "…", a newline and the extra part. For example "ABCDE%0a10"
				// shows "ABC…" over "10", and a tap opens a dialog with the full name. Shorter
				// names are shown whole.
				String temp = timetableJohos[row].split("%0a")[0];
				if(temp.length() >= 5) {
					textView1.setClickable(true);
					textView1.setText(temp.substring(0, 3) + "…" + "\n" + timetableJohos[row].split("%0a")[1]);
					textView1.setOnTouchListener(new ViewOnTouchListener());
					textView1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LayoutInflater layoutInflater = LayoutInflater.from(DT00900.this);
							final View rootView = layoutInflater.inflate(R.layout.comment_dialog, null);
							final AlertDialog dialog = new AlertDialog.Builder(DT00900.this)
							.setCustomTitle(rootView).create();

							TextView tvTitle = (TextView)rootView.findViewById(R.id.dt00900_tvTitle);
							if("B13".equals(ekiToriJoho.getType())) {
								tvTitle.setText("始発駅");
							} else {
								tvTitle.setText("終着駅");
							}

							TextView tvComment = (TextView)rootView.findViewById(R.id.dt00900_tvComment);
							tvComment.setGravity(Gravity.CENTER);

							Button btnClose = (Button)rootView.findViewById(R.id.dt00900_btnClose);

							TextView tvUrl = (TextView)rootView.findViewById(R.id.dt00900_tvUrl);
							TextView tvEkidori = (TextView)rootView.findViewById(R.id.dt00900_tvEkidori);

							LinearLayout linearComment = (LinearLayout)rootView.findViewById(R.id.linearComment);
							// The dialog adds the route's links from the first "%0a" line of the
							// comment-and-link text only, with the same url, ekidori and
							// plain-text segments as the header comment dialog.
							if(null != jse00900dto 
									&& null != jse00900dto.routeAreaJoho 
									&& CommonUtility.isNotEmpty(jse00900dto.routeAreaJoho.getCommentAndLink())) {

								String commentLink = jse00900dto.routeAreaJoho.getCommentAndLink();
								commentLink = commentLink.split("%0a")[0];
								String[] arrCommentUrl = commentLink.split("\\|");

								for (int i = 0; i < arrCommentUrl.length; i++) {

									int indexOfUrl = arrCommentUrl[i].indexOf("url=");
									int indexOfEkidori = arrCommentUrl[i].indexOf("ekidori=");
									if(-1 != indexOfUrl) {
										final String urlStr = arrCommentUrl[i].split("\\}")[0].replace("{url=", "");

										TextView tv = new TextView(DT00900.this);
										tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvComment.getTextSize());
										tv.setText(arrCommentUrl[i].split("\\}")[1]);

										tv.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Uri uri = Uri.parse(urlStr);
												Intent intent = new Intent(Intent.ACTION_VIEW, uri);
												startActivity(intent);
											}
										});

										tv.setGravity(tvUrl.getGravity());
										tv.setTextColor(tvUrl.getTextColors());
										tv.setPaintFlags(tvUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
										linearComment.addView(tv);

									} else if(-1 != indexOfEkidori) {
										final String senkuId = arrCommentUrl[i].split("\\}")[0].replace("{ekidori=", "");

										TextView tv = new TextView(DT00900.this);
										tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvComment.getTextSize());
										tv.setText(arrCommentUrl[i].split("\\}")[1]);

										tv.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
                                                saveSearchData();
                                                String oldSenkuId = preSenkuid;
                                                preTrainId = "";
                                                preSenkuid = senkuId;
                                                cusColIds.clear();
                                                cusRowIds.clear();
                                                customFlg = true;
                                                upDownFlg = false;
                                                saveFlg = false;
                                                if (params.contains("trainmark")) {
                                                    markFlg = false;
                                                }

                                                initDateLatch = new CountDownLatch(1);
                                                latch = new CountDownLatch(1);
                                                startGetInitDate(oldSenkuId);
                                                startGetDate();
												startSearchVerticalTimetable();
												getSearchData();
												dialog.dismiss();
											}
										});

										tv.setGravity(tvEkidori.getGravity());
										tv.setTextColor(tvEkidori.getTextColors());
										tv.setPaintFlags(tvEkidori.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
										linearComment.addView(tv);

									} else {
										String comment = arrCommentUrl[i].replace("%0a", "\n");
										TextView tv = new TextView(DT00900.this);
										tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvComment.getTextSize());
										tv.setText(comment);
										tv.setGravity(tvComment.getGravity());
										tv.setTextColor(tvComment.getTextColors());
										linearComment.addView(tv);
									}
								}
							} else {
								tvEkidori.setVisibility(View.GONE);
								tvUrl.setVisibility(View.GONE);
							}

							// The dialog body shows the full name before "%0a".
							tvComment.setText(timetableJohos[row].split("%0a")[0]);
							btnClose.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
							dialog.show();

							Rect frame = new Rect();
							getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);

							WindowManager.LayoutParams params = dialog.getWindow()
									.getAttributes();
							params.width = frame.width() * 4 / 5;
							dialog.getWindow().setAttributes(params);

							dialog.setCanceledOnTouchOutside(false);
							dialog.setCancelable(false);
						}
					});
				} else {
					textView1.setText(timetableJohos[row].replace("%0a", "\n"));
				}
			} else if("A01".equals(ekiToriJoho.getType())) {
				//A01
				textView1.setText(timetableJohos[row]);
				// Empty cells and the pass-through markers レ, ＝, ||, ・ and ┐ are not clickable;
				// real times are.
				if(!CommonUtility.isNotEmpty(timetableJohos[row])
						|| "レ".equals(timetableJohos[row])
						|| "＝".equals(timetableJohos[row])
						|| "||".equals(timetableJohos[row])
						|| "・".equals(timetableJohos[row])
						|| "┐".equals(timetableJohos[row])){
					textView1.setClickable(false);
				} else {
					textView1.setClickable(true);
					// A GestureDetector tells a confirmed single tap from a double tap. A single
					// tap opens DT00700 at this station and time, and a double tap toggles full
					// screen.
					GestureDetector.SimpleOnGestureListener gesture = new GestureDetector.SimpleOnGestureListener(){
						@Override
						public boolean onSingleTapConfirmed(MotionEvent e) {
							if(!lockFlg) {
                                lockFlg = true;

								EkiToriJoho ekiToriJoho = ekiToriJohos.get(row);
								String date = preDate;
								if(CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
									date = CommonUtility.getCurrentFormatDateYMD2();
								}

								// Three-digit times are padded. For example "905" becomes "0905"
								// after the date, giving a yyyyMMddHHmm value; four-digit times
								// are appended as they are.
								if(!CommonUtility.isEmpty(timetableJohos[row])) {
									if(timetableJohos[row].length() == 3) {
										date += "0" + timetableJohos[row];
									} else {
										date += timetableJohos[row];
									}
								}

								String type = "700";
								StringBuilder parans = new StringBuilder();
								parans.append("gamenid").append("=")
								.append("DT00" + type);
								parans.append("&")
								.append("ekiid").append("=").append(ekiToriJoho.getId());
								parans.append("&")
								.append("time").append("=").append(date);

								Log.v(TAG, "[params]" + parans.toString());
								Intent intent = new Intent();
								intent.setClass(DT00900.this, DT00700.class);
								intent.putExtra("params", parans.toString());
								startActivity(intent);
							}

							return super.onSingleTapConfirmed(e);
						}

						@Override
						public boolean onDoubleTap(MotionEvent e) {
							toggleScreen();
							return super.onDoubleTap(e);
						}
					};
					final GestureDetector gestureDetector = new GestureDetector(DT00900.this, gesture);
					textView1.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return gestureDetector.onTouchEvent(event);
						}
					});
				}
			} else if("C01".equals(ekiToriJoho.getType())) {
				// C01 cells hold newline-separated image paths, drawn at the current zoom.
				textView1.setImagePath(timetableJohos[row].replace("%0a", "\n"));
				textView1.setImageScale(scale);
			} else {
				// Any other row shows the raw cell text, and the very first list row uses the
				// larger B13 text size.
				textView1.setText(timetableJohos[row]);
				if( row == 0){
					textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));
				}
			}
		}

        /**
         * The name column is as wide as the name and dep/arr views together; every train column
         * has the same unit width. Both are scaled by the zoom.
         */
        @Override
        public int getWidth(int column) {
            // コラム幅を判定する
            if (column == -1) {
                return (int) ((resourceSet.unitWidthA01Tv1 + resourceSet.unitWidthA01Tv2) * scale);
            } else {
                return (int) (resourceSet.unitWidth * scale);
            }
        }

        private int getB03Height() {
            return resourceSet.unitHeightB03;
        }

        /**
         * Row -3 is the train-number block: unit B03 height times zoom times maxB03Count plus the
         * blank height times zoom, rounded up. For example 10 × 1.5 × 4 + 6 × 1.5 = 69. Row -1 is
         * the header total, the C01 body row uses maxImageCount × 2 × zoom, and other body rows
         * use their type's unit height.
         */
        @Override
        public int getHeight(int row) {

            if (row == -3) {
                // B03の高さ（最大件数分）と余白
                double a = (getB03Height() * scale) * maxB03Count;
                double b = resourceSet.unitHeightB03Blank * scale;


                return (int) (Math.ceil(a + b));
            }

            if (row == -1 && lastHeaderIndex != -1) {

                // ヘッダの高さを行の増加に合わせて増加させる
                int b03Height = 0;
                int pixel = 0;
                // Sums unscaled unit heights of non-B03 header rows and scales the sum once, so
                // the header matches the children built in getHeader; the B03 block is added
                // already scaled.
                for (int i = 0; i <= lastHeaderIndex; i++) {
                    if ("B03".equals(ekiToriJohos.get(i).getType())) {
                        b03Height = getHeight(-3);
                    } else {
                        pixel = pixel + getPixel(i);
                    }
                }
                return (int) (pixel * scale + b03Height);
            }

            // C01行は画像数に応じた高さにする
            if (c01Row != -1 && c01Row - lastHeaderIndex - 1 == row) {
                return (int) (maxImageCount * 2 * scale);
            }
            return (int) (getPixel(row + lastHeaderIndex + 1) * scale);
        }

        /**
         * Maps a list row's type code to its unscaled unit height from the resource set; B03 uses
         * the single-line height and any unknown code gives 0.
         */
        private int getPixel(int row) {
            // 項目種別ごとの高さを返す
            return "C01".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightC01:
                    "B19".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB19 :
                    "B18".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB18:
                            "B17".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB17:
                                    "B16".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB16:
                                            "B15".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB15:
                                                    "B14".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB14:
                                                            "B13".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB13:
                                                                    "B12".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB12:
                                                                            "B11".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB11:
                                                                                    "B09".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB09:
                                                                                            "B08".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB08:
                                                                                                    "B07".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB07:
                                                                                                            "B06".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB06:
                                                                                                                    "B05".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB05:
                                                                                                                            "B04".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB04:
                                                                                                                                    "B03".equals(ekiToriJohos.get(row).getType()) ? getB03Height():
                                                                                                                                            "B02".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB02:
                                                                                                                                                    "B01".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightB01:
                                                                                                                                                            "A01".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightA01:
                                                                                                                                                                    "A00".equals(ekiToriJohos.get(row).getType()) ? resourceSet.unitHeightA00 : 0;

        }

        /**
         * One text size for every cell, scaled by zoom; the row and column arguments are not used.
         */
        public int getTextSize(int row, int column) {
            return (int) (resourceSet.textSize * scale);
        }

        public String[] getTrainJoho() {
            return timetableJohos.get(trainIdRow);
        }

        /**
         * Type 0 is the corner, 1 a column header, 2 a station name and 3 a timetable cell.
         */
        @Override
        public int getItemViewType(int row, int column) {
            // 0：左上 1：上 2：左 3：右下

            return row == -1 && column == -1 ? 0:
                    row == -1 ? 1:
                    column == -1? 2: 3;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }
	}

    /**
     * 从firstBottomIndex行开始显示的表格Adapter
     */
    class TableAdapter2 extends BaseTableAdapter {

        /**
         * Adapter for the footer table. getRowCount is 0, so only row -1 is drawn, and for each
         * column that header stacks every list row from firstBottomIndex to the end. Column -1
         * gives the station names, so this table scrolls only horizontally with the main one.
         */
        private Context context;

        private List<EkiToriJoho> ekiToriJohos;
        // 时刻表中用的
        private List<String[]> timetableJohos;
        private List<String[]> colors;

        private AdapterObserver observer;

        private int lastHeaderIndex = -1;

        /**
         * 从头部向下索引行数
         */
        private int firstBottomIndex = -1;

        public int selectedRow = -1;

        public int selectedColumn = -1;

        public float scale = 1;

        private DT00900ResourceSet resourceSet;

        /**
         * Keeps the same DTO lists and indices as the main adapter but performs no mark
         * reconciliation, so it simply reads cusRowIds and cusColIds as the main adapter left
         * them.
         */
        public TableAdapter2(Context activity, AdapterObserver observer, JSE00900DTO dto, int lastHeaderIndex, int firstBottomIndex, TableAdapter adapter, DT00900ResourceSet resourceSet) {
            context = activity;
            this.observer = observer;

            this.ekiToriJohos = dto.ekiToriJohos;
            this.timetableJohos = dto.timetableJohos;
            this.colors = dto.colors;
            this.lastHeaderIndex = lastHeaderIndex;
            this.firstBottomIndex = firstBottomIndex;
            this.resourceSet = resourceSet;
            Log.v(TAG, "init TableAdapter");
            Log.v(TAG, "[lastHeaderIndex] " + this.lastHeaderIndex);
            Log.v(TAG, "[firstBottomIndex] " + this.firstBottomIndex);

        }

        /**
         * One column per train; an empty or null list gives 0.
         */
        @Override
        public int getColumnCount() {
            if (timetableJohos == null || timetableJohos.size() <= 0) {
                return 0;
            }

            return timetableJohos.size();
        }

        /**
         * Type 0 (column -1) builds the footer name column; every other position builds a footer
         * train column.
         */
        @Override
        public View getView(int row, int column, View converView, ViewGroup parent) {

            int type = getItemViewType(row, column);

            View itemView = null;

            if (type == 0) {
                itemView = getFirstHeader(row, column, converView, parent);
            } else {
                itemView = getHeader(row, column, converView, parent);
            }

            return itemView;

        }

        /**
         * 创建第一行
         */
        private View getFirstHeader(int row, int column, View converView, ViewGroup parent) {

            // Builds a vertical stack of name cells, one per footer row, each sized to its unit
            // height times zoom.
            View itemView = null;

            if (converView == null) {

                LinearLayout layout = new LinearLayout(context);

                int rowHeight = getHeight(-1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(params);

                for (int i = firstBottomIndex; i < ekiToriJohos.size(); i++) {
                    LayoutInflater inflater = getLayoutInflater();
                    itemView = inflater.inflate(R.layout.dt00900_item_table_first, parent, false);

                    TableFirstItemHolder tableItemHolder = new TableFirstItemHolder(itemView);

                    itemView.setTag(tableItemHolder);

                    int viewHeight = (int) (getPixel(i) * scale);
                    LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
                    params2.height = viewHeight;
                    itemView.setLayoutParams(params2);

                    createToriView(itemView, i, column);

                    layout.addView(itemView);
                }

                itemView = layout;

            } else {

                // A reused view already has one child per row. Child i is redrawn from
                // ekiToriJohos.get(firstBottomIndex + i), the same row it was built for, and
                // child heights are not reset when scale changes.
                LinearLayout layout = (LinearLayout) converView;
                int childrenCount = layout.getChildCount();

                for (int i = 0; i < childrenCount; i++) {

                    View view = layout.getChildAt(i);

                    createToriView(view, firstBottomIndex + i, column);
                }

                itemView = converView;

            }

            return itemView;
        }

        /**
         * 创建时刻表列
         */
        private View getHeader(int row, int column, View converView, ViewGroup parent) {

            // Always builds a fresh stack of footer cells for this train, so recycled views are
            // ignored and heights follow the current zoom.
            int rowHeight = getHeight(-1);

            LinearLayout layout = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, rowHeight);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(params);

            for (int i = firstBottomIndex; i < ekiToriJohos.size(); i++) {
                LayoutInflater inflater = getLayoutInflater();
                View itemView = inflater.inflate(R.layout.dt00900_item_table, parent, false);

                TableItemHolder tableItemHolder = new TableItemHolder(itemView);

                itemView.setTag(tableItemHolder);

                int viewHeight = (int) (getPixel(i) * scale);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
                params2.height = viewHeight;
                itemView.setLayoutParams(params2);

                createTimetableView(itemView, i, column);

                layout.addView(itemView);
            }

            return layout;
        }


        /**
         * Same binding as the main name cells, except that a long press toggles only the row's own
         * key (capped at five) and keeps no sort-base underline.
         */
        private void createToriView(View convertView, int row, int column) {

            TableFirstItemHolder itemHolder = (TableFirstItemHolder) convertView.getTag();

            TableCellTextView textView1 = itemHolder.textView1;
            textView1.setLang(preLang);
            textView1.setVisibility(View.VISIBLE);
            textView1.setText("");
            textView1.setClickable(false);
            textView1.setLongClickable(false);
            textView1.setOnTouchListener(null);
            textView1.setScale(scale);
            textView1.setColor("#000000");
            textView1.getLayoutParams().width = (int) (resourceSet.unitWidthA01Tv1 * scale);

            final EkiToriJoho joho = ekiToriJohos.get(row);

            if ("A01".equals(joho.getType())) {

                textView1.setClickable(true);
                textView1.setLongClickable(true);
                textView1.setOnTouchListener(new ViewOnTouchListener());
                textView1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (!lockFlg) {
                            lockFlg = true;
                            String time = "";
                            if (!CommonUtility.isEmpty(preDate) && preDate.length() == 8) {
                                time = preDate;
                            } else {
                                time = CommonUtility.getCurrentFormatDateYMD2();
                            }
                            time += CommonUtility.getCurrentFormatDateYMDHM().substring(8, 12);

                            StringBuilder sb = new StringBuilder();
                            sb.append("gamenid");
                            sb.append("=");
                            sb.append("DT00700");
                            sb.append("&");
                            sb.append("ekiid");
                            sb.append("=");
                            sb.append(joho.getId());
                            sb.append("&");
                            sb.append("time");
                            sb.append("=");
                            sb.append(time);

                            Log.v(TAG, "[params]" + sb.toString());

                            Intent intent = new Intent();
                            intent.setClass(DT00900.this, DT00700.class);
                            intent.putExtra("params", sb.toString());
                            startActivity(intent);
                        }
                    }
                });
                textView1.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on A01");
                        lock = null;
                        if (!containsMarkStationId(cusRowIds, joho.getId() + "-" + joho.getDepArv())) {
                            if (cusRowIds.size() < 5) {
                                cusRowIds.add(joho.getId() + "-" + joho.getDepArv());
                                observer.notifyInvalid();
                            } else {
                                CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0028);
                            }
                        } else {
                            removeMarkStationId(cusRowIds, joho.getId() + "-" + joho.getDepArv());
                            observer.notifyInvalid();
                        }
                        preEkiMark = CommonUtility.connect("|", cusRowIds);

                        return true;
                    }
                });
            }

            final String text = joho.getName();
            textView1.setText("1".equals(preLang) ? text
                    : text.length() > 7 ? text.substring(0, 6) + "\u2026" : text);
            textView1.setTextSize(getTextSize(row, column));


            TableCellTextView textView21 = itemHolder.textView2;
            textView21.getLayoutParams().width = (int) (resourceSet.unitWidthA01Tv2 * scale);
            textView21.setText(joho.getDepArv());
            textView21.setTextSize(getTextSize(row, column));

            if (joho.isNoPassageAreaFlg()) {
                textView21.setBackgroundResource(R.drawable.dt00900_table_button_4);
                textView1.setBackgroundResource(R.drawable.dt00900_table_button_4);
            } else {
                textView21.setBackgroundResource(R.drawable.dt00900_table_button_1);
                textView1.setBackgroundResource(R.drawable.dt00900_table_button_1);
            }

        }

        /**
         * One text size for every footer cell, scaled by zoom.
         */
        private int getTextSize(int x, int y) {
            return (int) (resourceSet.textSize * scale);
        }

        /**
         * Same width rule as the main table, so footer columns line up with the main ones.
         */
        @Override
        public int getWidth(int x) {
            if (x == -1) {
                return (int) ((resourceSet.unitWidthA01Tv1 + resourceSet.unitWidthA01Tv2) * scale);
            } else {
                return (int) (resourceSet.unitWidth * scale);
            }
        }

        /**
         * The argument is not used: the height is the sum of every footer row's unit height,
         * scaled once. For example two footer rows of 20 and 30 at zoom 2 give 100.
         */
        @Override
        public int getHeight(int y) {
            int ret = 0;
            int bottomDividerIndex = ekiToriJohos.size() - firstBottomIndex;
            for (int index = 0; index < bottomDividerIndex; index++) {
                ret += getPixel(firstBottomIndex + index);
            }
            return (int) (ret * scale);
        }

        /**
         * Binds one footer cell with the same colour, divider and highlight precedence as the main
         * table. A01 times use a plain click without double-tap handling, and the chooser for
         * seven-field B11/B12 cells switches to route fields 2 or 5 with trains 3 or 6.
         */
        private void createTimetableView(View view, final int row, final int col) {

            final String[] joho = timetableJohos.get(col);
            boolean hasGone = false;
            final EkiToriJoho tori = ekiToriJohos.get(row);
            String[] colorValues = colors.get(col);

            final TableItemHolder holder = (TableItemHolder) view.getTag();
            TableCellTextView textView1 = holder.textView1;

            textView1.setText("");

            textView1.setLang(preLang);
            textView1.setImagePath("");
            textView1.setFlag("");

            textView1.setVisibility(View.VISIBLE);

            textView1.setClickable(false);
            textView1.setLongClickable(false);
            textView1.setOnTouchListener(null);
            textView1.setScale(scale);

            if (col % 2 == 0) {
                textView1.setBackgroundResource(R.drawable.table_button_2);
            } else {
                textView1.setBackgroundResource(R.drawable.table_button_3);
            }
            if ("A01".equals(tori.getType()) || "B17".equals(tori.getType())) {
                textView1.setTextSize((int) (Float.parseFloat(getResources().getString(R.string.textSize_A01_B17)) * scale));
            } else {
                textView1.setTextSize(getTextSize(row, col));
            }
            textView1.setColor("#000000");
            if (colorValues.length > 0 && CommonUtility.isNotEmpty(colorValues[0])) {
                textView1.setColor("#" + colorValues[0]);
            }
            if (colorValues.length > 1 && CommonUtility.isNotEmpty(colorValues[1])) {
                textView1.setBackgroundColor(Color.parseColor("#" + colorValues[1]));
            }
            if (tori.isNoPassageAreaFlg()) {
                if (col % 2 == 0) {
                    textView1.setBackgroundColor(Color.parseColor("#ABABAB"));
                } else {
                    textView1.setBackgroundColor(Color.parseColor("#A3A3A3"));
                }
            }


            if (row + 1 < ekiToriJohos.size()) {
                EkiToriJoho tmp = ekiToriJohos.get(row + 1);
                hasGone = isBorderDark(tori, tmp);
            }

            if (hasGone) {
                holder.parentView
                        .setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            } else {
                holder.parentView
                        .setBackgroundResource(R.drawable.dt00900_table_bottom_divider);
            }
            if (tori.isNoPassageAreaFlg()) {
                holder.parentView
                        .setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            }

            // Highlights the column when its train id, the second "|" field of the B03 cell, is
            // marked.
            if (trainRow != -1) {
                if (joho != null && joho.length > trainRow) {
                    String str = joho[trainRow];
                    if (str != null) {
                        String[] params = str.split("\\|");
                        if (params.length > 1) {
                            String params1 = params[1];
                            if (cusColIds.contains(params1)) {
                                textView1.setBackgroundResource(R.drawable.table_button_selected);
                            }
                        }
                    }
                }
            }
            if (containsMarkStationId(cusRowIds, tori.getId() + "-" + tori.getDepArv())) {
                textView1.setBackgroundResource(R.drawable.table_button_selected);
            }

            // choose the type of text then according set value
            if ("B03".equals(tori.getType())) {
                // Same train-number text and tap as the main table; a long press toggles the train
                // mark without removing the seek bar's long-press timer.
                textView1.setFlag("1");

                textView1.setClickable(true);
                textView1.setLongClickable(true);
                String str = joho[row];
                String[] params = str.split("\\|");
                String text = params[0];
                int textSize = resourceSet.textSizeB03DT0900;
                text = text.length() > textSize ? (text.substring(0, textSize - 1) + "...") : text;

                textView1.setText(text);
                textView1.setOnTouchListener(new ViewOnTouchListener());

                textView1.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View v) {
                        if (!lockFlg) {
                            lockFlg = true;
                            String[] params = joho[row].split("\\|");
                            String text = params[1];
                            StringBuilder sb = new StringBuilder();
                            sb.append("gamenid").append("=").append("DT00800").append("&")
                                    .append("trainid").append("=").append(text);
                            if (CommonUtility.isNotEmpty(preDate) && preDate.length() == 8) {
                                sb.append("&").append("date").append("=").append(preDate);
                            }
                            Log.v(TAG, "[params]" + sb.toString());
                            Intent intent = new Intent();
                            intent.setClass(DT00900.this, DT00800.class);
                            intent.putExtra("params", sb.toString());
                            startActivity(intent);
                        }
                    }
                });


                textView1.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.v(TAG, "invoke onLongClick() on B03");
                        lock = null;
                        String str = joho[row];
                        String[] params = str.split("\\|");
                        String trainId = params[1];
                        if (cusColIds.contains(trainId)) {
                            cusColIds.remove(trainId);
                            observer.notifyInvalid();
                        } else {
                            if (cusColIds.size() < 5) {
                                cusColIds.add(trainId);
                                observer.notifyInvalid();
                            } else {
                                CommonUtility.showErrorMessage(DT00900.this,
                                        R.string.Message_M0027);
                            }
                        }
                        preTrainMark = CommonUtility.connect("|", cusColIds);
                        return true;
                    }
                });

            } else if ("B08".equals(tori.getType())) {
                // A B08 cell "text|note" shows the note on tap; without "|" it is plain text.
                String str = joho[row];
                final String[] params = str.split("\\|");
                if (params.length == 1) {
                    textView1.setText(params[0]);
                } else {
                    textView1.setClickable(true);

                    textView1.setText(params[0]);

                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            CommonUtility.showErrorMessage(DT00900.this, params[1].replace("%0a", "\n"));
                        }
                    });
                }
            } else if ("B11".equals(tori.getType()) || "B12".equals(tori.getType())) {
                String str = joho[row];
                final String[] params = str.split("\\|");
                // Seven fields with a non-empty field 5 offer a choice between fields 1 and 4;
                // otherwise a non-empty field 2 jumps straight to that route with train field 3.
                if (params.length == 7 && CommonUtility.isNotEmpty(params[5])) {
                    textView1.setClickable(true);
                    textView1.setText(params[0]);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    final String[] list = params;
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            new AlertDialog.Builder(DT00900.this)
                                    .setSingleChoiceItems(new String[]{list[1], list[4]}, 0,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int item) {
                                                    saveSearchData();
                                                    String temp = preSenkuid;
                                                    if (item == 0) {
                                                        preTrainId = list[3];
                                                        preSenkuid = params[2];
                                                    } else {
                                                        preTrainId = list[6];
                                                        preSenkuid = params[5];
                                                    }
                                                    checkValid(true, preSenkuid);
                                                    cusRowIds.clear();
                                                    cusColIds.clear();
                                                    customFlg = true;
                                                    upDownFlg = false;
                                                    saveFlg = false;
                                                    if (DT00900.this.params.contains("trainmark")) {
                                                        markFlg = false;
                                                    }
                                                    initDateLatch = new CountDownLatch(1);
                                                    latch = new CountDownLatch(1);

                                                    startGetInitDate(temp);
                                                    startGetDate();
                                                    startSearchVerticalTimetable();
                                                    getSearchData();

                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                        }
                    });
                } else if (params.length != 7 && params.length > 2 && CommonUtility.isNotEmpty(params[2])) {
                    textView1.setClickable(true);
                    textView1.setText(params[0]);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            saveSearchData();
                            String temp = preSenkuid;
                            preTrainId = params[3];
                            preSenkuid = params[2];
                            checkValid(true, preSenkuid);
                            cusColIds.clear();
                            cusRowIds.clear();
                            customFlg = true;
                            upDownFlg = false;
                            saveFlg = false;
                            if (DT00900.this.params.contains("trainmark")) {
                                markFlg = false;
                            }
                            initDateLatch = new CountDownLatch(1);
                            latch = new CountDownLatch(1);

                            startGetInitDate(temp);
                            startGetDate();
                            startSearchVerticalTimetable();
                            getSearchData();
                        }
                    });
                }
            } else if ("B16".equals(tori.getType())) {
                // Exactly two fields with a non-empty note makes the cell show the note on tap;
                // otherwise only the first field is shown.
                String str = joho[row];
                final String[] params = str.split("\\|");
                if (params.length == 2 && CommonUtility.isNotEmpty(params[1])) {
                    textView1.setText(params[0]);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            CommonUtility.showErrorMessage(DT00900.this,
                                    params[1].replace("%0a", "\n"));
                        }
                    });
                } else {
                    textView1.setText(params[0]);
                }
            } else if ("B13".equals(tori.getType()) || "B14".equals(tori.getType())) {
                // Long names of five or more characters are shortened to three plus "…" with the
                // second "%0a" part below, and a tap opens the full-name dialog with the route
                // links.
                textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));
                String str = joho[row];
                String[] params = str.split("%0a");
                String text = params[0];
                if (text.length() >= 5) {
                    textView1.setClickable(true);
                    textView1.setText(text.substring(0, 3) + "…" + "\n"
                            + joho[row].split("%0a")[1]);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View layout = LayoutInflater.from(
                                    DT00900.this).inflate(
                                    R.layout.comment_dialog, null);
                            final AlertDialog alert = new AlertDialog.Builder(
                                    DT00900.this).setCustomTitle(
                                    layout).create();
                            TextView tvTitle = (TextView) layout
                                    .findViewById(R.id.dt00900_tvTitle);
                            if ("B13".equals(tori.getType())) {
                                tvTitle.setText("始発駅");
                            } else {
                                tvTitle.setText("終着駅");
                            }
                            TextView tv = (TextView) layout
                                    .findViewById(R.id.dt00900_tvComment);
                            tv.setGravity(Gravity.CENTER);
                            Button btnClose = (Button) layout.findViewById(R.id.dt00900_btnClose);
                            TextView tvUrl = (TextView) layout.findViewById(R.id.dt00900_tvUrl);
                            TextView tvEkidori = (TextView) layout.findViewById(R.id.dt00900_tvEkidori);
                            if (jse00900dto != null && jse00900dto.routeAreaJoho != null && CommonUtility.isNotEmpty(jse00900dto.routeAreaJoho.getCommentAndLink())) {
                                String[] comAndUrls = jse00900dto.routeAreaJoho
                                        .getCommentAndLink().split("%0a");
                                String[] comAndUrl = comAndUrls[0].split("\\|");
                                LinearLayout linearComment = (LinearLayout) layout.findViewById(R.id.linearComment);
                                for (int j = 0; j < comAndUrl.length; j++) {
                                    if (comAndUrl[j].indexOf("url=") != -1) {
                                        final String[] urlJoho = comAndUrl[j].split("\\}");
                                        final String urlStr = urlJoho[0].replace("{url=", "");
                                        TextView textView = new TextView(DT00900.this);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
                                        textView.setText(urlJoho[1]);
                                        textView.setOnClickListener(new android.view.View.OnClickListener() {
                                            public void onClick(View v) {
                                                Uri uri = Uri.parse(urlStr);
                                                Intent intent = new Intent(
                                                        Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                            }
                                        });
                                        textView.setGravity(tvUrl.getGravity());
                                        textView.setTextColor(tvUrl.getTextColors());
                                        textView.setPaintFlags(tvUrl.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                        linearComment.addView(textView);
                                    } else if (comAndUrl[j].indexOf("ekidori=") != -1) {
                                        final String[] urlJoho = comAndUrl[j].split("\\}");
                                        final String senkuId = urlJoho[0].replace("{ekidori=", "");
                                        TextView textView = new TextView(DT00900.this);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
                                        textView.setText(urlJoho[1]);
                                        textView.setOnClickListener(new android.view.View.OnClickListener() {
                                            public void onClick(View v) {
                                                saveSearchData();
                                                String temp = preSenkuid;
                                                preTrainId = "";
                                                preSenkuid = senkuId;
                                                cusColIds.clear();
                                                cusRowIds.clear();
                                                customFlg = true;
                                                upDownFlg = false;
                                                saveFlg = false;
                                                if (DT00900.this.params.contains("trainmark")) {
                                                    markFlg = false;
                                                }
                                                initDateLatch = new CountDownLatch(1);
                                                latch = new CountDownLatch(1);

                                                startGetInitDate(temp);
                                                startGetDate();
                                                startSearchVerticalTimetable();
                                                getSearchData();

                                                alert.dismiss();
                                            }
                                        });
                                        textView.setGravity(tvEkidori.getGravity());
                                        textView.setTextColor(tvEkidori
                                                .getTextColors());
                                        textView.setPaintFlags(tvEkidori
                                                .getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                                        linearComment.addView(textView);
                                    } else {
                                        String text = comAndUrl[j].replace("%0a", "\n");
                                        TextView textView = new TextView(DT00900.this);
                                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
                                        textView.setText(text);
                                        textView.setGravity(tv.getGravity());
                                        textView.setTextColor(tv.getTextColors());
                                        linearComment.addView(textView);
                                    }
                                }
                            } else {
                                tvUrl
                                        .setVisibility(View.GONE);
                                tvEkidori.setVisibility(View.GONE);
                            }


                            tv.setText(joho[row]
                                    .split("%0a")[0]);
                            btnClose.setOnClickListener(new android.view.View.OnClickListener() {
                                public void onClick(View v) {
                                    alert.dismiss();
                                }
                            });
                            alert.show();

                            Rect frame = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                            WindowManager.LayoutParams params = alert.getWindow().getAttributes();

                            params.width = frame.width() * 4 / 5;
                            alert.getWindow().setAttributes(params);

                            alert.setCanceledOnTouchOutside(false); // 触摸对话框外部时不消失
                            alert.setCancelable(false);
                        }
                    });
                } else {
                    textView1.setText(joho[row].replace("%0a", "\n"));
                }
            } else if ("A01".equals(tori.getType())) {

                tori.isSortBaseEkiFlg();
                textView1.setText(joho[row]);

                // Only real times get a tap, which opens DT00700 with the date plus a four-digit
                // time; three-digit times are padded with a leading zero.
                if (CommonUtility.isNotEmpty(joho[row])
                        && !"レ".equals(joho[row])
                        && !"＝".equals(joho[row])
                        && !"||".equals(joho[row])
                        && !"・".equals(joho[row])
                        && !"┐".equals(joho[row])) {
                    textView1.setClickable(true);
                    textView1.setOnTouchListener(new ViewOnTouchListener());
                    textView1.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View v) {
                            if (!lockFlg) {
                                lockFlg = true;
                                EkiToriJoho ekiToriJoho = ekiToriJohos.get(row);
                                String date = preDate;
                                if (CommonUtility.isEmpty(preDate) || preDate.length() != 8) {
                                    date =  CommonUtility.getCurrentFormatDateYMD2();
                                }
                                String timeStr = date;
                                if (!CommonUtility.isEmpty(joho[row])) {
                                    if (joho[row].length() == 3) {
                                        timeStr = date + "0" + joho[row];
                                    } else {
                                        timeStr = date + joho[row];
                                    }
                                }
                                StringBuilder sb = new StringBuilder();
                                sb.append("gamenid").append("=").append("DT00700").append("&")
                                        .append("ekiid").append("=").append(ekiToriJoho.getId()).append("&")
                                        .append("time").append("=").append(timeStr);
                                Log.v(TAG, "[params]" + sb.toString());

                                Intent intent = new Intent();
                                intent.setClass(DT00900.this, DT00700.class);
                                intent.putExtra("params", sb.toString());
                                startActivity(intent);
                            }
                        }
                    });
                } else {
                    textView1.setClickable(false);
                }
            } else if ("C01".equals(tori.getType())) {
                // Newline-separated image paths drawn at the current zoom.
                textView1.setImagePath(joho[row].replace("%0a", "\n"));
                textView1.setImageScale(scale);
            } else {
                // Other rows show raw text, with the larger B13 size on list row 0.
                textView1.setText(joho[row]);
                if (row == 0) {
                    textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));
                }
            }

        }

		// 行の種別に応じた単位高さ
		private int getPixel(int i) {
			// Same type-to-height table as the main adapter's getPixel, with B03 always one unit
			// high.
			String type = ekiToriJohos.get(i).getType();
			if ("C01".equals(type)) {
				return resourceSet.unitHeightC01;
			} else if ("B19".equals(type)) {
				return resourceSet.unitHeightB19;
			} else if ("B18".equals(type)) {
				return resourceSet.unitHeightB18;
			} else if ("B17".equals(type)) {
				return resourceSet.unitHeightB17;
			} else if ("B16".equals(type)) {
				return resourceSet.unitHeightB16;
			} else if ("B15".equals(type)) {
				return resourceSet.unitHeightB15;
			} else if ("B14".equals(type)) {
				return resourceSet.unitHeightB14;
			} else if ("B13".equals(type)) {
				return resourceSet.unitHeightB13;
			} else if ("B12".equals(type)) {
				return resourceSet.unitHeightB12;
			} else if ("B11".equals(type)) {
				return resourceSet.unitHeightB11;
			} else if ("B09".equals(type)) {
				return resourceSet.unitHeightB09;
			} else if ("B08".equals(type)) {
				return resourceSet.unitHeightB08;
			} else if ("B07".equals(type)) {
				return resourceSet.unitHeightB07;
			} else if ("B06".equals(type)) {
				return resourceSet.unitHeightB06;
			} else if ("B05".equals(type)) {
				return resourceSet.unitHeightB05;
			} else if ("B04".equals(type)) {
				return resourceSet.unitHeightB04;
			} else if ("B03".equals(type)) {
				return resourceSet.unitHeightB03;
			} else if ("B02".equals(type)) {
				return resourceSet.unitHeightB02;
			} else if ("B01".equals(type)) {
				return resourceSet.unitHeightB01;
			} else if ("A01".equals(type)) {
				return resourceSet.unitHeightA01;
			} else if ("A00".equals(type)) {
				return resourceSet.unitHeightA00;
			}
			return 0;
		}

		/**
		 * Column -1 is type 0, the name column; every other column is type 1.
		 */
		@Override
		public int getItemViewType(int row, int column) {
			return column == -1 ? 0 : 1;
		}

		/**
		 * No body rows: all footer content is drawn inside the single header row.
		 */
		@Override
		public int getRowCount() {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}

    /**
     * Keeps each table with its adapter so one call can refresh all adapters or scroll all tables
     * together.
     */
    class AdapterObserver {
        private List<BaseTableAdapter> tableAdapters = new ArrayList<BaseTableAdapter>();
        private List<TableFixHeaders> tableFixHeaders = new ArrayList<TableFixHeaders>();

        public void add(TableFixHeaders tableFixHeader,
                        BaseTableAdapter tableAdapter) {
            tableFixHeaders.add(tableFixHeader);
            tableAdapters.add(tableAdapter);
        }

        /**
         * Refreshes every registered adapter, used after zoom and mark changes so both tables
         * redraw.
         */
        public void notifyInvalid() {
            for (BaseTableAdapter adapter : tableAdapters) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Turns off responseScrollChanged on every table before moving the others, so their own
         * scroll listeners do not fire back and start a loop; the source table is not moved, and
         * all tables listen again afterwards.
         */
        public void scrollTo(TableFixHeaders tableFixHeader, int x, int y) {
            for (TableFixHeaders fixHeader : tableFixHeaders) {
                fixHeader.responseScrollChanged = false;
            }
            for (TableFixHeaders fixHeader : tableFixHeaders) {
                if (tableFixHeader != fixHeader) {
                    fixHeader.scrollTo(x, y);
                }
            }
            for (TableFixHeaders fixHeader : tableFixHeaders) {
                fixHeader.responseScrollChanged = true;
            }
        }
    }

    /**
     * Wheel adapter over any objects shown by toString(). Each item may have an RGB triple, and
     * datas and textColors are public so the type wheel's listener can swap the date list in
     * place.
     */
    class WheelViewAdpater extends AbstractWheelTextAdapter {

        public Object[] datas;
        public List<Integer[]> textColors;
        public int type;

        protected WheelViewAdpater(Context context, Object[] datas,
                                   List<Integer[]> textColors) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            this.textColors = textColors;
        }

        protected WheelViewAdpater(Context context, Object[] datas) {
            super(context, R.layout.dialog_item, 0);
            this.datas = datas;
            textColors = null;
        }

        @Override
        public int getItemsCount() {
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return datas[index].toString();
        }

        /**
         * Without colours every item is black; otherwise the triple at the position plus alpha
         * gives the colour, for example {255,0,0} with alpha 255 is opaque red.
         */
        public int getItemColor(int position, int alpha) {
            if (textColors == null) {
                return Color.BLACK;
            }
            Integer[] colors = textColors.get(position);
            return Color.argb(alpha, colors[0], colors[1], colors[2]);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            TextView text = (TextView) view.findViewById(R.id.text1);
            text.setTextColor(getItemColor(index, 255));
            text.setText(getItemText(index));
            return view;
        }
    }

	/**
	 * The handler resets the double-tap counters when onTouch's delayed message arrives. Whether
	 * to start fresh or restore depends on dt00900flg, and the resource set is created after init,
	 * but handler900 and the adapters use it only from main-thread messages handled after onCreate
	 * returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.dt00900);
		
		handlerLongTouch = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(msg.what ==2){
					countTouch =0;
					preX = -1;
					preY = -1;
				}
			}
		};
		
		// dt00900flg decides between a fresh start from the Intent and restoring the state that
		// onStop parked in GlobalVariable. Only a screen the system recreates (savedInstanceState)
		// restores it; one opened by an Intent clears the flag, as DT00100ImageAdapter does.
		if(savedInstanceState == null){
			dt00900flg = false;
		}
		if(!dt00900flg){
			init();
						
		}else{
			Log.v("DT00900", "recover");
			getGV();
			clearGV();
			
		}
		mResourceSet = new DT00900ResourceSet(this);
	}
	
	/**
	 * Parks state in GlobalVariable when the screen stops, unless DT00901 is open or a restart is
	 * already pending.
	 */
	@Override
	protected void onStop() {
		if( setFlg == false && restartFlg == false){
		dt00900flg = true;
		setGV();
		}
		super.onStop();
	}
	
	/**
	 * Copies every field the screen needs into GlobalVariable by reference, so the lists are
	 * shared with the parked state. Scroll and zoom are saved only once a table exists, and
	 * undoFlg is always stored as true, so a restored screen redraws without a new search.
	 */
	private void setGV(){//保存全局变量
		GlobalVariable.preParamsMap = preParamsMap;
		GlobalVariable.preSenkuid = preSenkuid;
		GlobalVariable.preDate = preDate;
		GlobalVariable.preView = preView;
		GlobalVariable.preTrainId = preTrainId;
		GlobalVariable.preTrainName = preTrainName;
		GlobalVariable.preEkiId = preEkiId;
		GlobalVariable.preTime = preTime;
		GlobalVariable.preLang = preLang;
		GlobalVariable.preTrainMark = preTrainMark;
		GlobalVariable.preEkiMark = preEkiMark;
		GlobalVariable.preDestEkiId = preDestEkiId;
		
		GlobalVariable.preRiyohiTypeId = preRiyohiTypeId;
		GlobalVariable.preRiyoTime = preRiyoTime;
		GlobalVariable.selectedRiyohiType = selectedRiyohiType;
		GlobalVariable.selectedRiyohi = selectedRiyohi;
		GlobalVariable.selectedRiyohiJoho = selectedRiyohiJoho;
		
		GlobalVariable.jse00900dto = jse00900dto;
		GlobalVariable.jse0001dto = jse0001dto;
		GlobalVariable.cusRowIds = cusRowIds;
		GlobalVariable.cusColIds = cusColIds;
		GlobalVariable.refeshFlg = refeshFlg;
		GlobalVariable.lockFlg = lockFlg;
		GlobalVariable.preModifyDate = preModifyDate;
		GlobalVariable.customFlg = customFlg;
		GlobalVariable.params = params;
		
		if(tableAdapter1 != null){
			GlobalVariable.scrollX1 = fixedTable.getActualScrollX();//横軸
			GlobalVariable.scrollY1 = fixedTable.getActualScrollY();
			GlobalVariable.scrollFlg = true;
			GlobalVariable.scaleSave = tableAdapter1.scale;
		}
		

		GlobalVariable.backDataList = backDataList;
		GlobalVariable.tvCommentVisibleFlg = tvCommentVisibleFlg;//备注
		GlobalVariable.upDownFlg = upDownFlg;
		GlobalVariable.saveFlg = saveFlg;
		GlobalVariable.custmizeSetFlg = custmizeSetFlg;
		GlobalVariable.markFlg = markFlg;
		GlobalVariable.trainRow = trainRow;
		GlobalVariable.ekiToriJohosCustmize = ekiToriJohosCustmize;
		GlobalVariable.undoFlg = !undoFlg?true:true;
		
		GlobalVariable.lastHeader = lastHeader;
		GlobalVariable.firstBottom = firstBottom;
		GlobalVariable.maxB03Count = maxB03Count;
		GlobalVariable.c01Num = c01Num;
		GlobalVariable.maxImageCount = maxImageCount;
		GlobalVariable.cache = cache;
		
	}
	
	/**
	 * Reverse of setGV; it reads cusRowIds and cusColIds without null checks, so it relies on
	 * setGV having stored them.
	 */
	private void getGV(){//取出全局变量
		preParamsMap = GlobalVariable.preParamsMap;
		preSenkuid = GlobalVariable.preSenkuid;
		preDate = GlobalVariable.preDate;
		preView = GlobalVariable.preView;
		preTrainId = GlobalVariable.preTrainId;
		preTrainName = GlobalVariable.preTrainName;
		preEkiId = GlobalVariable.preEkiId;
		preTime = GlobalVariable.preTime;
		preLang = GlobalVariable.preLang;
		preTrainMark = GlobalVariable.preTrainMark;
		preEkiMark = GlobalVariable.preEkiMark;
		preDestEkiId = GlobalVariable.preDestEkiId;
		
		preRiyohiTypeId = GlobalVariable.preRiyohiTypeId;
		preRiyoTime = GlobalVariable.preRiyoTime;
		selectedRiyohiType = GlobalVariable.selectedRiyohiType;
		selectedRiyohi = GlobalVariable.selectedRiyohi;
		selectedRiyohiJoho = GlobalVariable.selectedRiyohiJoho;
		
		jse00900dto = GlobalVariable.jse00900dto;
		jse0001dto = GlobalVariable.jse0001dto;
		cusRowIds = GlobalVariable.cusRowIds;
		cusColIds = GlobalVariable.cusColIds;
		Log.v("cusRowIds", cusRowIds.toString());
		Log.v("cusColIds", cusColIds.toString());
		refeshFlg = GlobalVariable.refeshFlg;
		lockFlg = GlobalVariable.lockFlg;
		preModifyDate = GlobalVariable.preModifyDate;
		customFlg = GlobalVariable.customFlg;
		params = GlobalVariable.params;
		scrollX1 = GlobalVariable.scrollX1;//横軸
		scrollY1 = GlobalVariable.scrollY1;
		scrollFlg = GlobalVariable.scrollFlg;
		
		scaleSave = GlobalVariable.scaleSave;
		
		backDataList = GlobalVariable.backDataList;
		tvCommentVisibleFlg = GlobalVariable.tvCommentVisibleFlg;//备注
		upDownFlg = GlobalVariable.upDownFlg;
		saveFlg = GlobalVariable.saveFlg;
		custmizeSetFlg = GlobalVariable.custmizeSetFlg;
		markFlg = GlobalVariable.markFlg;
		trainRow = GlobalVariable.trainRow;
		ekiToriJohosCustmize = GlobalVariable.ekiToriJohosCustmize;
		undoFlg = GlobalVariable.undoFlg;
		
		lastHeader = GlobalVariable.lastHeader;
		firstBottom = GlobalVariable.firstBottom;
		maxB03Count = GlobalVariable.maxB03Count;
		c01Num = GlobalVariable.c01Num;
		maxImageCount = GlobalVariable.maxImageCount;
		cache = GlobalVariable.cache;
	}
	
	/**
	 * Empties GlobalVariable after a restore so a later plain start does not pick up stale state;
	 * the ints go back to 0, except trainRow, which is -1.
	 */
	private void clearGV(){//清除全局变量
		GlobalVariable.preParamsMap = null;
		GlobalVariable.preSenkuid = null;
		GlobalVariable.preDate = null;
		GlobalVariable.preView = null;
		GlobalVariable.preTrainId = null;
		GlobalVariable.preTrainName = null;
		GlobalVariable.preEkiId = null;
		GlobalVariable.preTime = null;
		GlobalVariable.preLang = null;
		GlobalVariable.preTrainMark = null;
		GlobalVariable.preEkiMark = null;
		GlobalVariable.preDestEkiId = null;
		
		GlobalVariable.preRiyohiTypeId = 0;
		GlobalVariable.preRiyoTime = null;
		GlobalVariable.selectedRiyohiType = 0;
		GlobalVariable.selectedRiyohi = 0;
		GlobalVariable.selectedRiyohiJoho = null;
		
		GlobalVariable.jse00900dto = null;
		GlobalVariable.jse0001dto = null;
		GlobalVariable.cusRowIds = null;
		GlobalVariable.cusColIds = null;
		GlobalVariable.refeshFlg = false;
		GlobalVariable.lockFlg = false;
		GlobalVariable.preModifyDate = null;
		GlobalVariable.customFlg = false;
		GlobalVariable.params = null;
		GlobalVariable.scrollX1 = 0;
		GlobalVariable.scrollY1 = 0;
		GlobalVariable.scrollFlg = false;
		GlobalVariable.scaleSave = 0;
		
		
		GlobalVariable.backDataList = null;
		GlobalVariable.tvCommentVisibleFlg = false;//备注
		GlobalVariable.upDownFlg = false;
		GlobalVariable.saveFlg = false;
		GlobalVariable.custmizeSetFlg = false;
		GlobalVariable.markFlg = false;
		GlobalVariable.trainRow = -1;
		GlobalVariable.ekiToriJohosCustmize = null;
		GlobalVariable.undoFlg = false;

		GlobalVariable.lastHeader = 0;
		GlobalVariable.firstBottom = 0;
		GlobalVariable.maxB03Count = 0;
		GlobalVariable.c01Num = 0;
		GlobalVariable.maxImageCount = 0;
		GlobalVariable.cache = null;
	}

	/**
	 * After a stop that parked state, this resume sets restartFlg, and reInit runs at the start of
	 * the next resume with the flag set. Returning from DT00901 clears setFlg, lockFlg is cleared
	 * so taps work again, and the comment preview is rebuilt with the same truncation as
	 * handler900.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		inboundFlg = CommonUtility.isInbound();
		Log.v("DT00900", "onResume");
		
		if(setFlg == false){
			if(restartFlg){
				reInit();
				restartFlg = false;
			}
			if(dt00900flg){
				restartFlg = true;
				dt00900flg = false;
				
			}
		}
		
		if(aResultFlg){
			setFlg = false;
			aResultFlg = false;
		}
		
		lockFlg = false;
		
		String comment = "";
		if(jse00900dto != null && jse00900dto.routeAreaJoho != null){
			comment = CommonUtility.halfToFull(jse00900dto.routeAreaJoho.getComment());
		}
		if(tvComment != null && comment != null && !"".equals(comment)){
			tvComment.setMaxLines(1);
			((ImageView)findViewById(R.id.imageNotes)).setImageResource(R.drawable.header_note_on);
			comment = comment.replace("%0a", "\n");
			if(comment != null && comment.length()>43){
				comment = comment.substring(0,42)+"…";
			}
			if(comment != null && comment.contains("\n")){
				comment = comment.substring(0,comment.indexOf("\n"))+"…";
			}
			
			tvComment.setText(comment);
		}
		
	}

	/**
	 * Double-tap detection on the table and seek bar. An ACTION_DOWN within 70 px of the previous
	 * one counts, and the first down always counts because getDistance returns 0 while preX is -1.
	 * For example downs at (100,100) then (120,110) within 250 ms reach 2, toggle full screen and
	 * consume the event; a move after that is consumed too.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			float tempX = event.getX();
			float tempY = event.getY();
			double dis = getDistance(preX, preY, tempX, tempY);
			if(dis < 70){
				countTouch++;
			}
			preX = tempX;
			preY = tempY;
			if(countTouch == 2){
				toggleScreen();
				return true;
			}
			
			
			Message msg = new Message();
			msg.what = 2;
			// Resets the counter 250 ms after each down, which bounds the time allowed between the
			// two taps.
			handlerLongTouch.sendMessageDelayed(msg, 250);
			break;
			
		case MotionEvent.ACTION_MOVE:
			if(countTouch>=2){
				return true;
			}
			break;

		default:
			break;
		}
		
		if(countTouch > 2){
			countTouch = 0;
		}
		return false;
	}

	/**
	 * Called by the table with its scroll position. The maximum is set only when it changes, and
	 * the progress is posted to the seek bar's queue.
	 */
	@Override
	public void onPositionCurrent(final int x,int allMax) {
		if(allMax != this.allMax){
			seekThumb.setMax(allMax);
			this.allMax = allMax;
		}
		seekThumb.post(new Runnable() {
			@Override
			public void run() {
				seekThumb.setProgress(x);
			}
		});
	}

	/**
	 * Turns a pointer x into seek progress. The x is made relative to the seek bar background,
	 * clamped to 0..width, and scaled by allMax. For example a background at x 100 with width 400,
	 * allMax 1000 and pointer 200 give 100 × 1000 / 400 = 250. Nothing happens before the
	 * background has a width.
	 */
	@Override
	public void setPos(int param0, int param1) {
		if(seekBg.getWidth() == 0) return;
		param1Pointer = param0 - seekBg.getX();
		
		if(param1Pointer < 0){
			param1Pointer = 0;
		}
		if(param1Pointer > seekBg.getWidth()){
			param1Pointer = seekBg.getWidth();
		}
		progressPointer = (param1Pointer * allMax)/seekBg.getWidth();
		seekThumb.post(new Runnable() {
			@Override
			public void run() {
				seekThumb.setProgress(Math.round(progressPointer));
			}
		}); 
	}

	/**
	 * Rebinds views and listeners and restarts loading with the state already in the fields,
	 * without reading the Intent.
	 */
	private void reInit(){
		Log.v("DT00900", "reInit");
		super.checkValid(true, preSenkuid);
		initComponents();
		bindInitEvents();
		fixedTable.setPositionCurrent(this);
	}
	
	/**
	 * Fresh start. It reads the Intent query, keeps only the first "|" part of senkuid, and falls
	 * back to the stored boarding station when ekiid is missing. Outside inbound mode any lang
	 * other than "0" or "1" becomes "1". The trainmark and ekimark lists fill the mark lists, and
	 * ekimark sets markFlg. Views are bound and loading started last, because they need these
	 * fields.
	 */
	private void init(){
		// リクエストパラメタ
		cusRowIds = new ArrayList();
		cusColIds = new ArrayList();
		setBtnNotesVisibility(View.VISIBLE);
		setBtnLanguageVisibility(View.VISIBLE);
		inboundFlg = CommonUtility.isInbound();
		Intent intent = getIntent();
		params = intent.getStringExtra("params"); //一覧表に入る時の設定情報を保存する
		preParamsMap = CommonUtility.getParamtersMap(params); //map型データに変換
		preSenkuid = preParamsMap.get("senkuid");
		if(!CommonUtility.isEmpty(preSenkuid)){
			preSenkuid = preSenkuid.split("\\|")[0];
		}else{
			preSenkuid = "";
		}
		super.checkValid(true, preSenkuid); // 対象エリアに変更する必要のあるときに判定する。
		preDate = preParamsMap.get("date");
		preView = preParamsMap.get("view");
		preTrainId = preParamsMap.get("trainid");

		preTrainName = preParamsMap.get("trainname");
			preEkiId = preParamsMap.get("ekiid");
			if(!CommonUtility.isEmpty(preEkiId)){
				preEkiId.split("\\|");
			}else{
				String ekiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, "kiJyonEkiId");
				if(ekiId != null){
					preEkiId = ekiId;
				}else{
					preEkiId = "";
				}
			}
		
		

		preDestEkiId = preParamsMap.get("dest_ekiid");
		if(!CommonUtility.isEmpty(preDestEkiId)){
			preDestEkiId.split("\\|");
		}else{
			preDestEkiId = "";
		}

		preLang = preParamsMap.get("lang");
		if (CommonUtility.isNotEmpty(preLang)&& !inboundFlg) {
			if(!preLang.equals("0") &&!preLang.equals("1")){
				preLang = "1";
			}
		}
		preTrainMark = preParamsMap.get("trainmark");
		preEkiMark = preParamsMap.get("ekimark");
		if(CommonUtility.isNotEmpty(preTrainMark)){
			for(String s:preTrainMark.split("\\|")){
				cusColIds.add(s);
			}
		}
		if(CommonUtility.isNotEmpty(preEkiMark)){
			for(String s:preEkiMark.split("\\|")){
				cusRowIds.add(s);
			}
			markFlg = true;
		}
		initComponents();
		bindInitEvents();
		fixedTable.setPositionCurrent(this);
	}

    /**
     * Binds the screen's views, the long-press seek bar and its listener; loading is started by
     * bindInitEvents, not here.
     */
    private void initComponents() {
        // ヘッダーの初期化
        setHeaderTitle(R.string.dt00900_title);

        // サブヘッダーの初期化
        this.subHeader = (RelativeLayout) findViewById(R.id.dt00900_subHeader);

        this.tvRouteArea = (AutoFitTextView) findViewById(R.id.dt00900_tvRouteArea);

        //時刻表・上下行切換ボタンの初期化
        this.btnUpDown = (Button) findViewById(R.id.dt00900_btnUp);

        // 操作エリアの初期化
        this.controlArea = (LinearLayout) findViewById(R.id.dt00900_controlArea);

        // 利用費ボタンの初期化
        this.btnRiyohi = (Button) findViewById(R.id.dt00900_btnRiyohi);

        // メニューボタンの初期化
        this.btnMenu = (Button) findViewById(R.id.dt00900_btnMenu);

        // カスタマイズボタンの初期化
        this.rlCustomize = (RelativeLayout) findViewById(R.id.rlCustomize);

        this.btnCustmize = (ImageButton) findViewById(R.id.dt00900_btnCustmize);
        this.btnCustmizeText = (TextView) findViewById(R.id.dt00900_btnCustmize_Text);

        // コメントの初期化
        this.tvComment = (EllipsizingTextView) findViewById(R.id.dt00900_tvComment);

        // 運行情報ボタンの初期化
        this.btnUnkoJoho = (Button) findViewById(R.id.dt00900_btnUnkojoho);

        // 時刻表の初期化
        this.fixedTable = (TableFixHeaders) findViewById(R.id.dt00900_fixedTable);
        this.fixedTable.setOnTouchListener(this);
        fixedTable.setOnLongClickListener(new TableFixHeaders.OnLongListener() {
            @Override
            public void onLongClick(float rawX, float rawY) {
                // The long-press seek bar appears only when there is a range, and not over the
                // name column or the header block.
                if (seekThumb.getMax() == 0)
                    return;

                int width = tableAdapter1.getWidth(-1);
                int height = tableAdapter1.getHeight(-1);

                // ヘッダー部分の長押しは無視する
                if (rawX < width) {
                    return;
                }

                if (rawY < height) {
                    return;
                }

                seekBg.setVisibility(View.VISIBLE);
                float seekbarHeight = CommonUtility.getPixelsFromDP(60, DT00900.this);//60dp
                seekBg.setY(rawY - seekbarHeight);

                // Places the seek bar 60 dp above the finger and shifts it left so the thumb sits
                // under the finger. For example progress 30 of 100 with a 500 px bar gives 150, so
                // the bar starts 150 px left of the touch.
                int percentSeek = seekThumb.getProgress() * 100 / seekThumb.getMax();

                int seekbarWidth = getResources().getDimensionPixelSize(R.dimen.dt00900_seekbar_width);
                float posX = Math.round(seekbarWidth * percentSeek / 100);

                seekBg.setX(rawX - posX);
            }

            @Override
            public void onLongClickEnd() {
                seekBg.setVisibility(View.GONE);
                fixedTable.setStatus(true);
            }
        });

        // 検索に戻るボタンの初期化
        this.btnBackSearch = (ImageButton) findViewById(R.id.dt00900_btnBackSearch);
        this.seekThumb = (SeekBar) findViewById(R.id.seekThumb);
        this.seekBg = (RelativeLayout) findViewById(R.id.seekBg);

        // Starts with a range of 0 to 100; onPositionCurrent replaces it with the table's own
        // range.
        seekThumb.setMax(100); //0-100
        seekThumb.setOnTouchListener(this);
        // Dragging the thumb scrolls the table only while the long-press bar is visible; starting
        // and stopping a drag cancel and restart the table's hide timer.
        seekThumb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                fixedTable.removeHidekBarHandler();
                seekBarStatus = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                seekBarStatus = false;
                if (seekBg.getVisibility() == View.VISIBLE) {
                    fixedTable.setSeekBarScroll(progress);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                fixedTable.resetHideSeekBarHandler();
                seekBarStatus = true;
                fixedTable.setStatus(true);
            }
        });

        // 言語切替ボタンの初期化
        this.btntLanguage = (ImageButton) findViewById(R.id.dt00900_btnLang);

    }

    /**
     * Full display size from the system resources, not the activity window.
     */
    public int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

	/**
	 * 初回表示イベントバインド。
	 */
	private void bindInitEvents() {
		// A fresh start sets latch to 1 and starts the date load and the search, which waits for
		// the date. A restore skips the network and, after 100 ms, redraws from the parked DTO
		// with the parked layout indices, following the same steps as handler900.
		if (!undoFlg) {
			latch = new CountDownLatch(1);
			startGetDate();
			startSearchVerticalTimetable();
		} else {
			if (progressDialog == null) {
				progressDialog = new PopupProcessBar(this);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
				showProgressBar = true;
			}
			refeshFlg = true;
			// Created on the calling thread, so the delayed rebuild runs on the main thread after
			// the views have been bound.
			new Handler() {
				public void handleMessage(Message msg) {
					startGetDate();
					ErrorJoho eJoho = jse00900dto.errorJoho;
					if (eJoho.isError()) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(
								DT00900.this);
						dialog.setMessage(eJoho.getErrMsg());
						dialog.setIcon(android.R.drawable.ic_dialog_alert);
						dialog.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
									}

								});
						dialog.create().show();
						btnUpDown.setEnabled(false);
						btnUpDown
								.setBackgroundResource(R.drawable.black_button_selector);
						btnMenu.setEnabled(false);
						btnCustmize.setVisibility(View.GONE);
						btnUnkoJoho.setVisibility(View.GONE);
						tvComment.setVisibility(View.GONE);
						((ImageView) findViewById(R.id.imageNotes))
								.setImageResource(R.drawable.header_note_off);
						fixedTable.setVisibility(View.GONE);
						if (fixedTable2 != null) {
							fixedTable2.setVisibility(View.GONE);
						}
						if (progressDialog != null && showProgressBar
								&& !isFinishing()) {
							progressDialog.dismiss();
							progressDialog = null;
							showProgressBar = false;
						}
						undoFlg = false;
						return;
					}
					btnUpDown.setEnabled(true);
					btnUpDown
							.setBackgroundResource(R.drawable.black_button_selector);
					btnMenu.setEnabled(true);
					btnMenu.setBackgroundResource(R.drawable.dt00605_selectitem);
					btnCustmize.setVisibility(View.VISIBLE);
					btnUnkoJoho.setVisibility(View.VISIBLE);
					fixedTable.setVisibility(View.VISIBLE);
					if (fixedTable2 != null) {
						fixedTable2.setVisibility(View.VISIBLE);
					}
					// 時刻表データの更新日時
					preModifyDate = jse00900dto.routeAreaJoho.getModifyDate();
					// 路線エリア名
					tvRouteArea.setText(jse00900dto.routeAreaJoho
							.getRouteAreaName().replace("%0a", "\n"));
					// 備考、URLと駅取
					String strComment = CommonUtility.halfToFull(jse00900dto.routeAreaJoho
							.getComment());
					if (tvComment.getVisibility() == View.VISIBLE) {
						tvCommentVisibleFlg = true;
					} else {
						tvCommentVisibleFlg = false;
					}
					if (strComment != null && !"".equals(strComment)) {
						tvComment.setMaxLines(1);
						((ImageView) findViewById(R.id.imageNotes))
								.setImageResource(R.drawable.header_note_on);
						final String strComment2 = strComment.replace("%0a",
								"\n");
						if (strComment2 != null && strComment2.length() > 43) {
							strComment = strComment2.substring(0, 42) + "…";
						} else {
							strComment = strComment2;
						}
						if (strComment != null && strComment.contains("\n")) {
							strComment = strComment.substring(0,
									strComment.indexOf("\n"));
							strComment += "…";
						}
						tvComment.setText(strComment);
						tvComment.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (strComment2 != null
										&& (strComment2.length() > 43
										|| strComment2.contains("\n"))
										|| tvComment.isEllipsized()) {
									// 備考Dialog出力
									final LayoutInflater inflater = LayoutInflater
											.from(DT00900.this);
									final View view = inflater.inflate(
											R.layout.comment_dialog_1, null);

									final AlertDialog dialog = new AlertDialog.Builder(
											DT00900.this)
											.setCustomTitle(view).create();
									final TextView tv = (TextView) view
											.findViewById(R.id.dt00900_tvComment);
									final TextView mTitle = (TextView) findViewById(
											R.id.head_title);
									TextView tvTitle = (TextView) view
											.findViewById(R.id.dt00900_tvTitle);

									// 時刻表画面の上の路線名フォントサイズを取得して備考画面のフォントサイズを設定
									tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											mTitle.getTextSize());
									tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
											mTitle.getTextSize());
									Button btnClose = (Button) view
											.findViewById(R.id.dt00900_btnClose);
									TextView tvUrl = (TextView) view.findViewById(R.id.dt00900_tvUrl);
									TextView tvEkidori = (TextView) view.findViewById(R.id.dt00900_tvEkidori);

									LinearLayout linearComment = (LinearLayout) view.findViewById(R.id.linearComment);
									String commentAndLink = jse00900dto.routeAreaJoho.getCommentAndLink();
									if (CommonUtility.isNotEmpty(commentAndLink)) {
										String [] arrComment = commentAndLink.split("\\|");

										for (int i = 0; i < arrComment.length; i++) {
											String text = arrComment[i];
											if (text.indexOf("url=") != -1) {
												String [] arrText = text.split("\\}");
												final String urlStr = arrText[0].replace("{url=", "");
												TextView tvNoteName = new TextView(DT00900.this);
												tvNoteName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
														mTitle.getTextSize());
												tvNoteName.setText(arrText[1]);
												tvNoteName.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View view) {
														Uri uri = Uri.parse(urlStr);
														Intent intent = new Intent(Intent.ACTION_VIEW, uri);
														startActivity(intent);
													}
												});
												tvNoteName.setGravity(tvUrl.getGravity());
												tvNoteName.setTextColor(tvUrl.getTextColors());
												tvNoteName.setPaintFlags(tvUrl.getPaintFlags()
														| Paint.UNDERLINE_TEXT_FLAG);
												linearComment.addView(tvNoteName);
											} else if (text.indexOf("ekidori=") != -1) {
												String [] arrText = text.split("\\}");
												final String strEki = arrText[0].replace("{ekidori=", "");
												TextView tvNoteName = new TextView(DT00900.this);
												tvNoteName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
														mTitle.getTextSize());
												tvNoteName.setText(arrText[1]);
												tvNoteName.setOnClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {

														saveSearchData();

														String oldSenkuid = preSenkuid;
														preTrainId = "";
														preSenkuid = strEki;
														cusColIds.clear();
														cusRowIds.clear();
														customFlg = true;
														// 時刻表Search
														upDownFlg = false;
														saveFlg = false;
														if (params.contains("trainmark")) {
															markFlg = false;
														}
														initDateLatch = new CountDownLatch(
																1);
														latch = new CountDownLatch(
																1);
														startGetInitDate(oldSenkuid);
														startGetDate();
														startSearchVerticalTimetable();
														getSearchData();
														dialog.dismiss();
													}
												});

												tvNoteName.setGravity(tvEkidori.getGravity());
												tvNoteName.setTextColor(tvEkidori.getTextColors());
												tvNoteName.setPaintFlags(tvEkidori.getPaintFlags()
														| Paint.UNDERLINE_TEXT_FLAG);
												linearComment.addView(tvNoteName);
											} else {
												String strNote = text.replace("%0a", "\n");
												TextView tvNoteName = new TextView(DT00900.this);
												tvNoteName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
														mTitle.getTextSize());
												tvNoteName.setText(strNote);
												tvNoteName.setGravity(tv.getGravity());
												tvNoteName.setTextColor(tv.getTextColors());
												linearComment.addView(tvNoteName);
											}
										}
									} else {
										tvUrl.setVisibility(View.GONE);
										tvEkidori.setVisibility(View.GONE);
									}

									tv.setText(strComment2);
									btnClose.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									dialog.show();

									// ダイアログのサイズを設定する
									Rect rect2 = new Rect();
									getWindow().getDecorView()
											.getWindowVisibleDisplayFrame(rect2);
									WindowManager.LayoutParams attrs = dialog.getWindow()
											.getAttributes();
									attrs.width = rect2.width() * 4 / 5;
									dialog.getWindow().setAttributes(attrs);
									dialog.setCanceledOnTouchOutside(false);
									dialog.setCancelable(false);
								}
							}
						});
					} else {
						tvComment.setVisibility(View.GONE);
						((ImageView) findViewById(R.id.imageNotes))
								.setImageResource(R.drawable.header_note_off);
					}
					// The restored path builds the adapters from the parked layout indices,
					// because handler900's index computation does not run here.
					observer = new AdapterObserver();//adapter 2組で共通のオブザーバを使う
					// 第1時刻表TableFixHeaders
					tableAdapter1 = new TableAdapter(DT00900.this, observer,
                            jse00900dto, lastHeader, firstBottom, c01Num, maxImageCount, maxB03Count, mResourceSet);
					fixedTable.setAdapter(tableAdapter1);
					TimetableDisplayPos tdp = jse00900dto.timetableDisplayPos;
					if (tdp != null) {
						int row = (Integer.parseInt(tdp.getRow()) - tableAdapter1.lastHeaderIndex - 2);
						int col = (Integer.parseInt(tdp.getCol()) - 1);
						if (((row + tableAdapter1.lastHeaderIndex + 1 < jse00900dto.ekiToriJohos.size())
								&&(row + tableAdapter1.lastHeaderIndex + 1 >= 0))
								&& col >= 0 && col < jse00900dto.timetableJohos.size()) {

							ViewGroup v = (ViewGroup) tableAdapter1
									.getView(Integer.parseInt(tdp.getRow())
											- tableAdapter1.lastHeaderIndex - 2,
											Integer.parseInt(tdp.getCol()) - 1,
											null, null);
							TableItemHolder ih = (TableItemHolder) v.getTag();
							preRiyoTime = ih.textView1.getText();
						}
					}
					// 第2時刻表TableFixHeaders
					fixedTable2 = (TableFixHeaders) findViewById(R.id.dt00900_fixedTable2);
					if (firstBottom != -1) {
						tableAdapter2 = new TableAdapter2(DT00900.this, observer,
                                jse00900dto, lastHeader, firstBottom, tableAdapter1, mResourceSet);
						fixedTable2.setAdapter(tableAdapter2);
						fixedTable2.setVisibility(View.VISIBLE);
					} else {
						fixedTable2.setVisibility(View.GONE);
					}


					if (params.contains("trainmark")) {
						markFlg = true;
					}

					// 描画後に時刻表の縦横比を設定する
					fixedTable.postDelayed(new Runnable() {

						@Override
						public void run() {
							float wh = (float)fixedTable.getHeight()/(float)fixedTable.getWidth();
							fixedTable.setWh(wh);
						}
					}, 500L);

					// 縮小・拡大
					final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(
							DT00900.this,
							new ScaleGestureDetector.SimpleOnScaleGestureListener() {
								public boolean onScale(
										ScaleGestureDetector detector) {
									float scale = 0;
									scale = detector.getCurrentSpan()
											/ detector.getPreviousSpan();
									scale *= tableAdapter1.scale;
									// 倍率を最大・最小の範囲内に収める
									if (scale > mResourceSet.maxZoomScale) {
										scale = mResourceSet.maxZoomScale;
									}else if(scale < mResourceSet.minZoomScale){
                                        scale = mResourceSet.minZoomScale;
                                    }
									tableAdapter1.scale = scale;
									if (tableAdapter2 != null) {
										tableAdapter2.scale = scale;
									}
									saveLastZoomScale(scale);
									observer.notifyInvalid();
									return false;
								}
							});
					fixedTable.setScaleGestureDetector(scaleDetector);

					// 同期TableFixHeaders
					observer.add(fixedTable, tableAdapter1);
					if (firstBottom != -1) {
						observer.add(fixedTable2, tableAdapter2);
					}
					// 時刻表スクロールリスナー登録（複数時刻表のスクロールを一致させる）
					fixedTable
							.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
								@Override
								public void onScroll(int l, int t) {
									// 複数Tvの同期スクロールを制御
									lock = null;
									observer.scrollTo(fixedTable,
											fixedTable.getActualScrollX(),
											0);
								}
							});
					fixedTable2
							.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
								@Override
								public void onScroll(int l, int t) {
									// 複数Tvの同期スクロールを制御
									lock = null;
									observer.scrollTo(fixedTable2,
											fixedTable2.getActualScrollX(),
											fixedTable.getActualScrollY());
								}
							});
					// ポインタースクローリング
					fixedTable.setOnPointerSeekBar(DT00900.this);
					fixedTable2.setOnPointerSeekBar(DT00900.this);
					// 前回保存したZoom値を読み取り
					float loadLastZoomScale = loadLastZoomScale();
					tableAdapter1.scale = loadLastZoomScale;
					if (tableAdapter2 != null) {
						tableAdapter2.scale = loadLastZoomScale;
					}
					// 運行情報取得
					requestUnkoJoho(jse00900dto);
					// その他イベントバインド
					bindOtherEvents(jse00900dto);
					// メニューイベントバインド
					bindMenuEvents(jse00900dto);

					// 保存したスクロール位置の復元
					boolean restored = scrollFlg;
					// Unlike handler900, no restored scroll and no train id means scroll to the
					// current time, with a fallback to the display position when no station column
					// is found. A train id means the display position, and a restored scroll means
					// no further jump.
					if (scrollFlg) {
						tableAdapter1.scale = scaleSave;
						tableAdapter1.notifyDataSetChanged();
						fixedTable.scrollTo(scrollX1, scrollY1);
						if (tableAdapter2 != null) {
							tableAdapter2.scale = scaleSave;
							tableAdapter2.notifyDataSetChanged();
							fixedTable2.scrollTo(scrollX1, scrollY1);
						}
					}
					scrollFlg = false;
					boolean scrollToPos;
					if (!restored && !CommonUtility.isNotEmpty(preTrainId)) {
						// 現在時刻へスクロールできない場合は表示位置へスクロール
						scrollToPos = !scrollTo(new Date(), jse00900dto,
								tableAdapter1.lastHeaderIndex, false);
					} else {
						scrollToPos = !restored;
					}
					// 表示位置へのスクロール
					if (scrollToPos) {
						TimetableDisplayPos tdp2 = jse00900dto.timetableDisplayPos;
						if (tdp2 != null) {
							int row = 0, col = 0;
							if (!CommonUtility.isEmpty(tdp2.getRow())) {
								row = Integer.parseInt(tdp2.getRow()) - 1;
							}
							if (!CommonUtility.isEmpty(tdp2.getCol())) {
								col = Integer.parseInt(tdp2.getCol()) - 1;
							}

							if (row < jse00900dto.ekiToriJohos.size()
									&& col < jse00900dto.timetableJohos.size()) {
								scrollTo(col, row, tableAdapter1.lastHeaderIndex);
							}
						}
					}
					// The table is ready, so the progress popup is dismissed and the usage history
					// records this view.
					refeshFlg = false;
					if (progressDialog != null && showProgressBar
							&& !isFinishing()) {
						progressDialog.dismiss();
						progressDialog = null;
						showProgressBar = false;
					}
					saveRiyoHistory();
				}
			}.sendMessageDelayed(new Message(), 100L);
		}
		// Back-search restores the previous entry's scroll and zoom after it loads.
		btnBackSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollFlg = true;
				backSearch();
				getSearchData();
			}
		});
		// Enables the back-search button only when backDataList has entries.
		getSearchData();
	}

	/**
	 * Binds the buttons that depend on the loaded route. Direction switches to the opposite route,
	 * keeps station marks but clears train marks, and chains the three loads with fresh latches.
	 */
	private void bindOtherEvents(final JSE00900DTO dto){
		final RouteAreaJoho routeAreaJoho = dto.routeAreaJoho;
		//上下に行くボタンたちへの遷移、名前の設定
		btnUpDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSearchData();
				String oldPreSenkuidUpDown = preSenkuid;
				preSenkuid = routeAreaJoho.getOppositeRouteId();
				checkValid(true, preSenkuid);
				cusColIds.clear();
				upDownFlg = false;
				customFlg = true;
				saveFlg = false;
				if(params.contains("trainmark")){
					markFlg = false;
				}
				initDateLatch = new CountDownLatch(1);
				latch = new CountDownLatch(1);
				startGetInitDate(oldPreSenkuidUpDown);
				startGetDate();
				startSearchVerticalTimetable();
				getSearchData();
			}
		});

		// With no opposite route name the direction button shows "-" in gray and ignores taps.
		if (CommonUtility.isEmpty(routeAreaJoho.getOppositeRouteName())) {
			btnUpDown.setBackgroundResource(R.drawable.black_button_selector);
			btnUpDown.setTextColor(Color.parseColor("#CAC9C0"));
			btnUpDown.setText("-");
			btnUpDown.setClickable(false);
		} else {
			btnUpDown.setBackgroundResource(R.drawable.black_button_selector);
			btnUpDown.setTextColor(Color.parseColor("#ffffff"));
			btnUpDown.setText(routeAreaJoho.getOppositeRouteName()
					+ getString(R.string.dt00900_btnUDB_txt));
			btnUpDown.setClickable(true);
		}

		// Without an explicit view the route's customize flag is first inverted and then flipped
		// back, so the first press requests the view equal to that flag. Afterwards each press
		// alternates between "0" and "1", and only the timetable is searched again.
		btnCustmize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSearchData();
				if (CommonUtility.isEmpty(preView)) {
					if ("0".equals(routeAreaJoho.getCustomize())) {
						preView = "1";
					} else {
						preView = "0";
					}
				}
				preView=("0".equals(preView)) ? "1" : "0";
				customFlg = true;
				upDownFlg = true;
				saveFlg = true;
				startSearchVerticalTimetable();
				getSearchData();
			}
		});
		Log.v("Customize", routeAreaJoho.getCustomize());
		// The label follows the explicit view when there is one, and otherwise the route's
		// customize flag.
		if (CommonUtility.isEmpty(preView)) {
			if ("0".equals(routeAreaJoho.getCustomize())) {
				btnCustmizeText.setText(getString(R.string.dt00900_btnCustmize_normal));
			}
			if ("1".equals(routeAreaJoho.getCustomize())) {
				btnCustmizeText.setText(getString(R.string.dt00900_btnCustmize_custmaize));
			}
		} else {
			if ("1".equals(preView)) {
				btnCustmizeText.setText(getString(R.string.dt00900_btnCustmize_normal));
			}
			if ("0".equals(preView)) {
				btnCustmizeText.setText(getString(R.string.dt00900_btnCustmize_custmaize));
			}
		}

		// 運行情報
		btnUnkoJoho.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(lockFlg){
					return;
				}else{
					lockFlg = true;
				}
				final List<String> unkoJohos = dto.unkoJohos;
				StringBuilder sb = new StringBuilder();
				final int unkoCount=unkoJohos.size();
				for(int i=0;i<unkoCount;i++){
					sb.append(unkoJohos.get(i));
					if(i!=unkoCount-1){
						sb.append("|");
					}
				}
				StringBuilder params= new StringBuilder();
				if (CommonUtility.isNotEmpty(sb.toString())) {
					params.append("gamenid").append("=DT01100");
					params.append("&");
					params.append("linename").append("=").append(sb.toString());
				}
				Log.v(TAG, "[params]" + params.toString());
				Intent intent = new Intent();
				intent.setClass(DT00900.this, DT01100.class);
				intent.putExtra("params", params.toString());
				startActivity(intent);
			}
		});
	}

	/**
	 * The menu is rebuilt on every press. Item 0 opens DT01900 with the current search, 1 scrolls
	 * to the current time, 2 opens DT00901 for result 100, and 3 toggles between the two languages
	 * outside inbound mode.
	 */
	private void bindMenuEvents(final JSE00900DTO dto){
		findViewById(R.id.dt00900_vwDisplayOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				btnMenu.performClick();
			}
		});
		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final RouteAreaJoho routeAreaJoho = dto.routeAreaJoho;
				int resId =  R.array.dt00900_menu_items;
				if (inboundFlg) {
					resId = R.array.dt00900_menu_items_inbound;
				}
				final String datas[] = getResources().getStringArray(resId);
				menuAdapter = new MenuAdapter(DT00900.this,
						R.layout.time_menu_item, android.R.id.text1,datas);
				LayoutInflater mInflater = LayoutInflater.from(DT00900.this);
				View popupWindow = mInflater.inflate(R.layout.time_menu, null);
				ListView acLv = (ListView) popupWindow.findViewById(android.R.id.list);
				acLv.setFocusable(true);
				acLv.setAdapter(menuAdapter);
				final PopupWindow menWin = new PopupWindow(popupWindow,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				menWin.setFocusable(true);
				menWin.setOutsideTouchable(true);
				menWin.setBackgroundDrawable(new BitmapDrawable());
				acLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long id) {
						Log.v(TAG, "onItemClick on menWin, position is"
								+ position);

						// 選択された項目ごとの処理
						switch (position) {
						case 0:
							StringBuilder params = new StringBuilder();
							params.append("gamenid").append("=DT01900");
							params.append("&");
							params.append("senkuid").append("=").append(preSenkuid);
							params.append("&");
							params.append("date").append("=").append(preDate);
							params.append("&");
							params.append("view").append("=").append("0");
							if (CommonUtility.isNotEmpty(preTrainId)) {
								params.append("&");
								params.append("trainid").append("=")
										.append(preTrainId);
							}
							if (CommonUtility.isNotEmpty(preEkiId)) {
								params.append("&");
								params.append("ekiid").append("=")
										.append(preEkiId);
							} else {
								String ekiId = CommonUtility.getStrProperty(DT00900.this, R.string.file_activity_dt00300_settings,
										"kiJyonEkiId");
								if (CommonUtility.isNotEmpty(ekiId)) {
									params.append("&");
									params.append("ekiid").append("=").append(ekiId);
								}
							}
							if (CommonUtility.isNotEmpty(preTime)) {
								params.append("&");
								params.append("time").append("=")
										.append(preTime);
							}
							params.append("&");
							params.append("lang").append("=").append(preLang);
							Log.v(TAG, "[params]" + params.toString());
							Intent intent = new Intent();
							intent.setClass(DT00900.this, DT01900.class);
							intent.putExtra("params", params.toString());
							startActivity(intent);
							break;
						case 1:
							if (tableAdapter1 != null) {
								if (tvComment.getVisibility() == View.VISIBLE) {
									tvCommentVisibleFlg = true;
								} else {
									tvCommentVisibleFlg = false;
								}
								final Date now = new java.util.Date();

								// findA01 true means the base station column is used, or else the
								// first A01 row, instead of the boarding station.
								scrollTo(now, dto, tableAdapter1.lastHeaderIndex, true);
							}

							break;
						case 2:{
							StringBuilder params1 = new StringBuilder();
							params1.append("gamenid").append("=DT00901");
							params1.append("&");
							params1.append("senkuid").append("=").append(preSenkuid);
							params1.append("&");
							params1.append("date").append("=").append(preDate);
							Log.v(TAG, "[params]" + params1.toString());
							saveSearchData();
							// setFlg keeps onStop from parking state while DT00901 is open, and
							// custmizeSetFlg makes the next table snapshot the station list.
							setFlg = true;
							customFlg = true;
							upDownFlg = true;
							saveFlg = false;
							custmizeSetFlg = true;
							Intent intentExecute = new Intent();
							intentExecute.setClass(DT00900.this, DT00901.class);
							intentExecute.putExtra("params", params1.toString());
							startActivityForResult (intentExecute,100);
						}
						break;
						case 3:
							if (!inboundFlg) {
								saveSearchData();
								// Switches to "0" when the fourth menu label is the Japanese text,
								// and to "1" otherwise.
								if (getString(R.string.dt00900_japanese).equals(datas[3])) {
									preLang ="0";
								} else {
									preLang ="1";
								}
								customFlg = true;
								upDownFlg = true;
								saveFlg = true;
								startSearchVerticalTimetable();
								getSearchData();
							}
							break;

						default:
							break;
						}
						menWin.dismiss();
					}
				});
				// The popup opens below the menu button, shifted 160 px left.
				menWin.showAsDropDown(btnMenu, -160, 0);
			}
		});
	}

	/**
	 * Requests the route's notice once per route switch. beforeSenkuid is updated before the
	 * request, so a failure is not retried for the same route. Rows: 1 holds the status in its
	 * first field, 0 meaning OK; 2 holds the message with "%0a" as newlines. Fewer than three rows
	 * are ignored.
	 */
	private void getPopupMessage() {
		if (!beforeSenkuid.equals(preSenkuid)) {
			beforeSenkuid = preSenkuid;
			CommonUtility.loadCsv("target=JSE00906&senkuid=" + preSenkuid , new CommonUtility.Callback() {
				@Override
				public void invoke(final String content) {
					final String[] rows = content.split("\n");
					if (rows.length < 3) { return; }
					final String[] rowData1 = rows[1].split(",");
					final int kekka = Integer.parseInt(rowData1[0]);
					if (kekka != 0) {
						return;
					}

					final String[] rowData2 = rows[2].split(",");
					final String message = rowData2[0].replace("%0a", "\n");
					CommonUtility.showErrorMessage(DT00900.this, message);

				};
			});
		}
	}

	/**
	 * Enables the back-search icon and taps only while earlier searches are stored.
	 */
	private void getSearchData(){
		if(backDataList!=null && backDataList.size()!=0){
			btnBackSearch.setImageResource(R.drawable.dt00900_back_search);
				btnBackSearch.setClickable(true);
		}else{
			btnBackSearch.setImageResource(R.drawable.dt00900_back_search_disabled);
			btnBackSearch.setClickable(false);
		}
	}

	/**
	 * Keeps only stored searches whose brief has view=0, in their original order.
	 */
	private void deleteCustmizeData(){
		List<Map> firstSetData = new ArrayList<Map>();
		int index = 0;
		for(Map m:backDataList){
			String brief = (String)m.get("brief");
			Map<String,String> params = CommonUtility.getParamtersMap(brief);
			String flg = params.get("view");
			if("0".equals(flg)){
				firstSetData.add((Map)backDataList.get(index));
			}
			index++;
		}
		backDataList.clear();
		backDataList.addAll(firstSetData);
	}

	/**
	 * Pops the last stored search and reloads it. A date other than eight characters is also
	 * parsed as the type id, and the scroll and zoom come from the brief, so entries must have
	 * been written by saveSearchData. The entry is removed only after the loads have been started.
	 */
	private void backSearch(){
		if(backDataList.size() == 0){
			return;
		}
		int size = backDataList.size();
		String brief = (String)backDataList.get(size-1).get("brief");
		preParamsMap = CommonUtility.getParamtersMap(brief);
		String senkuid = preParamsMap.get("senkuid");
		if(!CommonUtility.isEmpty(senkuid)){
			preSenkuid = senkuid.split("\\|")[0];
		}else{
			preSenkuid = "";
		}
		preDate = preParamsMap.get("date");
		if(preDate!=null && preDate.length()!=8){
			preRiyohiTypeId = Integer.parseInt(preDate);
		}
		preView = preParamsMap.get("view");
		preTrainId = preParamsMap.get("trainid");
		String ekiId = preParamsMap.get("ekiid");
		if(!CommonUtility.isEmpty(ekiId)){
			ekiId.split("\\|");
			preEkiId = ekiId;
		}else{
			preEkiId = "";
		}
		String destekiid = preParamsMap.get("dest_ekiid");
		if(!CommonUtility.isEmpty(destekiid)){
			destekiid.split("\\|");
			preDestEkiId = destekiid;
		}else{
			preDestEkiId = "";
		}
		preLang = preParamsMap.get("lang");
		preTrainMark = preParamsMap.get("trainmark");
		preEkiMark = preParamsMap.get("ekimark");
		cusColIds.clear();
		if(CommonUtility.isNotEmpty(preTrainMark)){
			String[] trainIds = preTrainMark.split("\\|");
			for(String trainId:trainIds){
				cusColIds.add(trainId);
			}
		}
		cusRowIds.clear();
		if(CommonUtility.isNotEmpty(preEkiMark)){
			String[] ekiIds = preEkiMark.split("\\|");
			for(String markEkiId:ekiIds){
				cusRowIds.add(markEkiId);
			}
		}
		scrollX1= Integer.valueOf(preParamsMap.get("scroll_X"));
		scrollY1= Integer.valueOf(preParamsMap.get("scroll_Y"));
		scaleSave = Float.valueOf(preParamsMap.get("scale"));
		customFlg = true;
		upDownFlg = true;
		saveFlg = false;
		startGetDate();
		startSearchVerticalTimetable();
		backDataList.remove(size-1);
	}

	/**
	 * Stops any fling first so the saved scroll offsets are final, then pushes a brief with the
	 * route, date, view, train, stations, marks, language, scroll and zoom onto backDataList.
	 * Nothing is pushed when no route has been loaded, so a failed first load cannot be returned
	 * to.
	 */
	private void saveSearchData(){
		fixedTable.setFlingerFinished();
		if (null != fixedTable2) {
			fixedTable2.setFlingerFinished();
		}

		//戻る検索用に現在の検索条件をbackDataListに積む
		if(jse00900dto!=null && jse00900dto.routeAreaJoho!=null){
			scrollX1 = fixedTable.getActualScrollX();
			scrollY1 = fixedTable.getActualScrollY();
			scaleSave = tableAdapter1.scale;
			Log.v("scrollY1", String.valueOf(scrollY1));
			RouteAreaJoho routeAreaJoho = jse00900dto.routeAreaJoho;
			String strRouteName= routeAreaJoho.getRouteAreaName();
			preTrainMark = CommonUtility.connect("|", cusColIds);
			preEkiMark = CommonUtility.connect("|", cusRowIds);
			String strDateIndex = preDate;
			StringBuilder params = new StringBuilder();
			params.append("gamenid").append("=DT00900");
			params.append("&");
			params.append("senkuid").append("=").append(preSenkuid);
			params.append("&");
			params.append("date").append("=").append(preDate);
			params.append("&");
			params.append("view").append("=").append(preView);
			params.append("&");
			params.append("trainid").append("=").append(preTrainId);
			if (CommonUtility.isNotEmpty(preEkiId)) {
				params.append("&");
				params.append("ekiid").append("=").append(preEkiId);
			} else {
				String ekiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, "kiJyonEkiId");
				if (CommonUtility.isNotEmpty(ekiId)) {
					params.append("&");
					params.append("ekiid").append("=").append(ekiId);
				}
			}
			params.append("&");
			params.append("dest_ekiid").append("=").append(preDestEkiId);
			params.append("&");
			params.append("time").append("=").append(preTime);
			params.append("&");
			params.append("trainmark").append("=").append(preTrainMark);
			params.append("&");
			params.append("ekimark").append("=").append(preEkiMark);
			params.append("&");
			params.append("lang").append("=").append(preLang);
			params.append("&");
			params.append("scroll_X").append("=").append(scrollX1);
			params.append("&");
			params.append("scroll_Y").append("=").append(scrollY1);
			params.append("&");
			params.append("scale").append("=").append(scaleSave);

			//dateが利用日情報の場合は名前に変換する
			if(jse0001dto!=null && preDate.length()!=8){
				String riyohiName = "";
				List<RiyohiTypeJoho> list = jse0001dto.riyohiTypeJohos;
				if(list!=null){
					for(int i=0;i<list.size();i++){
						String riyohiTypeId = String.valueOf(list.get(i).getId());
						if(preDate.equals(riyohiTypeId)){
							riyohiName = list.get(i).getName();
							break;
						}
					}
				}
				strDateIndex =riyohiName;
			}

			String key = getString(R.string.dt00900_bookmarkHint) + strRouteName + "＞" + strDateIndex;
			String value = "DT00900";
			String brief = params.toString();
			String updateTime = CommonUtility.getCurrentFormatDate();
			String[] saveData = new String[]{key,value,brief,updateTime};

			Map<String,String> map = new HashMap<String,String>();
			map.put("brief", saveData[2].replaceAll("%0a", "\n"));

			backDataList.add(map);
		}
	}

	/**
	 * Lists all five languages inbound and the first two otherwise. The position equals the code,
	 * so picking the current language just closes the dialog; any other choice saves the search
	 * and reloads the timetable in that language.
	 */
	private void showLanguageDialog() {
		selectLanguageDialog = new PopupList(this, R.style.dialog);
		selectLanguageDialog.setTitle(getString(R.string.dt00900_select_language));
		String[] langList = null;
		if (inboundFlg) {
			langList = new String[langCodeList.length];
			for (int i = 0; i < langCodeList.length; i++) {
				langList[i] = getLangName(langCodeList[i]);
			}
		} else {
			langList = new String[2];
			for (int i = 0; i < 2; i++) {
				langList[i] = getLangName(langCodeList[i]);
			}
		}
		ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, langList){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = (TextView) view;
				textView.setTextSize(18f);
				return view;
			}
		};
		selectLanguageDialog.setListAdapter(langAdapter);
		selectLanguageDialog.show();
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectLanguageDialog.dismiss();
				if(Integer.toString(position).equals(preLang)) {
					return;
				}
				saveSearchData();
				preLang = langCodeList[position];
				customFlg = true;
				upDownFlg = true;
				saveFlg = true;
				startSearchVerticalTimetable();
				getSearchData();
			}
		};
		selectLanguageDialog.setListItemClickListener(onItemClickListener);
	}

	/**
	 * 利用日情報履歴を保存する。
	 */
	private void saveRiyoHistory() {
		
		
		// Appends one usage record: the current query with view defaulting to "1", lang to "0",
		// os_type "2", and as time the cell text at the server's display position, followed by a
		// timestamp.
		preTrainMark = CommonUtility.connect("|", cusColIds);
		preEkiMark = CommonUtility.connect("|", cusRowIds);

		StringBuilder sb = new StringBuilder();
		sb.append("gamenid").append("=DT00900");
		sb.append("&").append("senkuid").append("=").append(preSenkuid);
		sb.append("&").append("date").append("=").append(preDate);
		sb.append("&").append("view").append("=");
		if (CommonUtility.isEmpty(preView)) {
			sb.append("1");
		} else {
			sb.append(preView);
		}
		sb.append("&").append("trainid").append("=").append(preTrainId);
		if (CommonUtility.isNotEmpty(preEkiId)) {
			sb.append("&").append("ekiid").append("=");
			sb.append(preEkiId);
		} else {
			String ekiId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings, "kiJyonEkiId");
			if(CommonUtility.isNotEmpty(ekiId)){
				sb.append("&").append("ekiid").append("=");
				sb.append(ekiId);
			}
		}
		sb.append("&").append("time").append("=").append(preRiyoTime);
		sb.append("&").append("trainmark").append("=").append(preTrainMark);
		sb.append("&").append("ekimark").append("=").append(preEkiMark);
		sb.append("&").append("lang").append("=");
		if (CommonUtility.isEmpty(preLang)) {
			sb.append("0");
		} else {
			sb.append(preLang);
		}
		sb.append("&").append("os_type").append("=")
				.append("2");
		Log.v("DT00900RIYO", sb.toString());

		String current = CommonUtility.getCurrentFormatDate2();
		String[] riyoData = { sb.toString(), current };
		CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, riyoData, Context.MODE_APPEND);

	}

	/**
	 * 日時情報取得.
	 */
	private void startGetDate(){
		// After a restore the wheel is redrawn from the parked data without a request. Otherwise a
		// worker thread waits on initDateLatch, so a pending initial-date lookup can change
		// preDate first, then requests JSEC0001, and callback001 later releases latch.
		if(undoFlg){
			updateDateWheel(jse0001dto);
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// 初期表示日付取得完了の待ち合わせ
						initDateLatch.await();
					} catch (InterruptedException e) {
					}
					// 利用日種別・利用日・平休日情報を取得する。
					CommonUtility.loadCsv("target=JSEC0001&type=0&senkuid=" + preSenkuid, callback001);
				}
			}).start();
		}
	}
	
	/**
	 * 初期の日付取得メソッド.
	 */
	private void startGetInitDate(final String fromSenkuId) {
		// Runs the initial-date lookup off the main thread; executeGetInitDate releases
		// initDateLatch when it is done.
		new Thread(new Runnable() {
			@Override
			public void run() {
				executeGetInitDate(fromSenkuId);
			}
		}).start();
    }
	
	/**
	 * 初期の日付取得メソッド in Thread.
	 * 
	 * @param fromSenkuId
	 *            前画面の選区ID
	 */
	private void executeGetInitDate(String fromSenkuId) {
		// Asks JSEC0003 for the new route's date, given the previous route and the current date
		// when set. When row 1's first field is 0, row 2's first field becomes preDate, and a
		// value other than eight characters is also stored as the type id. initDateLatch is
		// counted down on both the OK and the NG path.
		StringBuilder sb = new StringBuilder();
		sb.append("target=JSEC0003");
		sb.append("&senkuid=");
		sb.append(preSenkuid);

		sb.append("&fromsenkuid=");
		sb.append(fromSenkuId);// 前画面の選区ID;

		// 日付が入力されていれば
		if (!"".equals(preDate)) {
			sb.append("&fromdate=");
			sb.append(preDate);
		}

		CommonUtility.loadCsv(sb.toString(), new CommonUtility.Callback() {
			public void invoke(String result) {
				boolean isOk = false;
				String[] rows = result.split("\n");

				if (rows.length < 2) {
				} else {
					String[] dataList = rows[1].split(",");
					// ステータス取得して、「0」ならOK、以外NGとする
					int status = Integer.parseInt(dataList[0]);

					if (status == 0) {
						isOk = true;
					}

				}
				if (isOk) {
					// データ取得
					String[] dataList = rows[2].split(",");

					preDate = dataList[0];

					if (preDate.length() == 8) {
						// 日付が8桁なら日付だと判断
					} else {
						// 数字が8桁以外なら、利用日種別のIDだと判断
						preRiyohiTypeId = Integer.parseInt(preDate);
					}

				}
				initDateLatch.countDown();
			}
		});
	}
	
	/**
	 * 縦軸時刻表検索実行.
	 */
	private void startSearchVerticalTimetable() {
		// Shows one progress popup, reusing it while it is still open, starts the search on a new
		// thread, and requests the route notice.
		if(progressDialog == null){
			progressDialog = new PopupProcessBar(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			showProgressBar = true;
		}		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 検索実行
				executeSearchVerticalTimetable();
			}
		}).start();
		getPopupMessage();		
	}

	/**
	 * 縦軸時刻表検索メソッド.
	 */
	private void executeSearchVerticalTimetable() {
		// ローディング終了待ち合わせ
		try {
			// Waits until the use-date load has finished, so preDate is final before it goes into
			// the query.
			latch.await();
		} catch (InterruptedException e) {
		}

		refeshFlg = true;

		StringBuilder sb = new StringBuilder();
		sb.append("target=JSE00900");
		sb.append("&senkuid=");
		sb.append(preSenkuid);

		if (CommonUtility.isNotEmpty(preDate)) {
			sb.append("&date=");
			sb.append(preDate);
		}
		
		if (CommonUtility.isNotEmpty(preView)) {
			sb.append("&view=");
			sb.append(preView);
		}		
		
		// A train id takes priority; the train name is sent only when there is no id.
		if (CommonUtility.isNotEmpty(preTrainId)) {
			sb.append("&trainid=");
			sb.append(preTrainId);
		}else if (CommonUtility.isNotEmpty(preTrainName)) {
			sb.append("&trainname=");
			sb.append(preTrainName);
		}
				
		// Falls back to the boarding station stored in settings when no station was given.
		if (CommonUtility.isNotEmpty(preEkiId)) {
			sb.append("&ekiid=");
			sb.append(preEkiId);
		} else {
			// 乗車している駅IDが取得できない場合、システム設定の値を連携する
			String ekiId = CommonUtility.getStrProperty(this,
					R.string.file_activity_dt00300_settings, "kiJyonEkiId");
			if(CommonUtility.isNotEmpty(ekiId)){
				sb.append("&ekiid=");
				sb.append(ekiId);
			}
		}		
				
		if (CommonUtility.isNotEmpty(preTime)) {
			sb.append("&time=");
			sb.append(preTime);
		}
			
		if (CommonUtility.isNotEmpty(preLang)) {
			sb.append("&lang=");
			sb.append(preLang);
		}
		
		CommonUtility.loadCsv(sb.toString(), callback900);
	}

	/**
	 * 運行情報を要求する. 結果はhandlerUnkoで受け取る.
	 * 
	 * @param jse0900dto
	 *            JSE00900DTO
	 */
	private void requestUnkoJoho(JSE00900DTO jse0900dto) {
		// Sends the URL-encoded line names as linename; handlerUnko receives the result, and any
		// exception is only logged.
		Log.v(TAG, "invoke requestUnkoJoho()");

		try {
			String url = "https://timetable.example/sp/digital/unko_umu.php";
			
			StringBuilder sb = new StringBuilder();
			sb.append("linename=");
			sb.append(CommonUtility.convertToURLParamWithEncode(jse0900dto.unkoJohos));
			
	        CommonUtility.requestCsv(this, url, sb.toString(), 20000, handlerUnko, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 日付ホイールの更新処理.
	 */
	private void updateDateWheel(final JSEC0001DTO jsec0001dto) {
		// On an error the button shows today, preDate becomes today's yyyyMMdd, and a tap shows
		// Message_M0001. Otherwise the label is refreshed and a tap opens a two-wheel dialog:
		// use-date types on the left and, for the 指定日 type only, the individual dates on the
		// right.
		if (jsec0001dto.errorJoho.isError()) {
			// 日時情報の取得に失敗した場合
			// 本日の日付を表示する
			Date date = new Date();
			String viewDate = CommonUtility.getFormatYMDE(date, "yyyy年M月d日");
			preDate = CommonUtility.getFormatString(date, "yyyyMMdd");
			// 日付表示
			btnRiyohi.setText(viewDate);
			// クリック時はエラーメッセージを表示する
			btnRiyohi.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtility.showErrorMessage(DT00900.this, R.string.Message_M0001);
				}
			});
			return;
		}

		setBtnRiyohi(jsec0001dto);
				
		// 利用日選択ダイアログを表示する
		btnRiyohi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!lockFlg){
					lockFlg = true;
					
					LayoutInflater factory = LayoutInflater.from(DT00900.this);
					final View view = factory.inflate(R.layout.riyohi_select_dialog, null);

					// 利用日の種別を取得し、選択値をWHEELVIEWに連携。
					int recodeSize = jsec0001dto.riyohiTypeJohos.size();
					
					// The type wheel shows every type name, and the 指定日 index is the default when
					// nothing has been chosen yet.
					String[] wvItemList = new String[recodeSize];
					int todayIndex = -1;
					for (int i = 0; i < recodeSize; i++) {
						wvItemList[i] = jsec0001dto.riyohiTypeJohos.get(i)
								.getName();
						if("指定日".equals(wvItemList[i])){
							todayIndex = i;
						}
					}

					// 利用日種別 WheelView表示
					final WheelView wheelView01 = (WheelView) view
							.findViewById(R.id.wheelView01);
					wheelView01.setVisibleItems(3);
					final WheelViewAdpater adapter01 = new WheelViewAdpater(DT00900.this, wvItemList);
					wheelView01.setViewAdapter(adapter01);

					if(selectedRiyohiType == -1){
						selectedRiyohiType = todayIndex;
					}
					wheelView01.setCurrentItem(selectedRiyohiType);

					final String selectedRiyohivalue = btnRiyohi.getText().toString();

					// リストで制御する。個数と、各レコードの取り出し
					int size = jsec0001dto.riyohiJohos.size();
					
					final String[] dateList = new String[size];
					String[] dateWeekList = new String[size];
					final List<Integer[]> textColors = new ArrayList<Integer[]>();
					int select = -1;
					// Dates matching the button text preselect that entry. Holidays and Sundays
					// are red, Saturdays blue and other days black.
					for (int i = 0; i < size; i++) {
						// 利用日情報
						RiyohiJoho joho = jsec0001dto.riyohiJohos.get(i);

						dateList[i] = joho.toString();
						dateWeekList[i] = joho.toString();

						if(dateWeekList[i].equals(selectedRiyohivalue)){
							select = i;
						}
						
						Integer[] textColor = new Integer[3];
						// 平休日判定
						if ("祝".equals(joho.getYohi()) || "日".equals(joho.getYohi())) {
							// 赤色
							textColor[0] = 255;
							textColor[1] = 0;
							textColor[2] = 0;
						} else if ("土".equals(joho.getYohi())) {
							// 青色
							textColor[0] = 0;
							textColor[1] = 0;
							textColor[2] = 255;
						} else {
							// 黒色
							textColor[0] = 0;
							textColor[1] = 0;
							textColor[2] = 0;
						}
						textColors.add(textColor);
					}

					// 利用日 WheelView表示
					final WheelView wheelView02 = (WheelView) view.findViewById(R.id.wheelView02);
					wheelView02.setVisibleItems(3);
					
					WheelViewAdpater adapter02 = null;
					// The date wheel lists dates only when the selected type is 指定日, and otherwise
					// a single "―" entry.
					if (selectedRiyohi == -1
							&& ("指定日".equals(wvItemList[selectedRiyohiType]))) {
						selectedRiyohi = select;
						adapter02 = new WheelViewAdpater(DT00900.this, dateList, textColors);
					}else if(!"指定日".equals(wvItemList[selectedRiyohiType])){
						adapter02 = new WheelViewAdpater(DT00900.this, new String[] { "―" }, null);
						selectedRiyohi = 0;
					}else{
						adapter02 = new WheelViewAdpater(DT00900.this, dateList, textColors);
					}
					wheelView02.setViewAdapter(adapter02);
					wheelView02.setCurrentItem(selectedRiyohi);

					// 利用日種別WHEELVIEW
					final WheelViewAdpater finalAdapter02 = adapter02;
					// Switching to 指定日 restores the earlier date when that type was already
					// selected, and otherwise jumps to today's entry. Other types show "―".
					wheelView01.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(WheelView wheel, int oldValue, int newValue) {
							if ("指定日".equals(adapter01.getItemText(newValue))) {
								finalAdapter02.datas = dateList;
								finalAdapter02.textColors = textColors;
								if(selectedRiyohiType == newValue){
									wheelView02.setCurrentItem(selectedRiyohi);									
								}else{
									Date date = new Date();
									String now = CommonUtility.getFormatYMDE(date, "yyyy年M月d日");
									int index = CommonUtility.getIndex(dateList, now);
									wheelView02.setCurrentItem(index);
								}								
								wheelView02.invalidateWheel(true);
							} else {
								finalAdapter02.datas = new String[] { "―" };
								finalAdapter02.textColors = null;
								wheelView02.setCurrentItem(0);
								wheelView02.invalidateWheel(true);
							}
						}
					});

					AlertDialog dialog = new AlertDialog.Builder(DT00900.this)
							.setCustomTitle(view).create();
					// Clearing lockFlg on dismiss lets the button open the dialog again.
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							lockFlg = false;
						}
					});

					dialog.show();
					
					Button btnSetting = (Button) view
							.findViewById(R.id.btnSetting);
					btnSetting.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							// A 指定日 choice sets preDate to year plus zero-padded month and day,
							// for example month 3 and day 7 give year + "0307". Any other type
							// sets preDate to the type id. The previous search is saved first and
							// the timetable reloaded.
							selectedRiyohiType = wheelView01.getCurrentItem();
							selectedRiyohi = wheelView02.getCurrentItem();
							
							saveSearchData();

							// 選択後の利用日種別を取得
							if ("指定日".equals(adapter01
									.getItemText(selectedRiyohiType))) {
								// 利用日情報
								selectedRiyohiJoho = jsec0001dto
										.riyohiJohos.get(selectedRiyohi);
								preDate = selectedRiyohiJoho.getYear()
										+ CommonUtility.addZero(
												selectedRiyohiJoho.getMonth(), 2)
										+ CommonUtility.addZero(
												selectedRiyohiJoho.getDay(), 2);
								startSearchVerticalTimetable();
							} else {
								preRiyohiTypeId = jsec0001dto
										.riyohiTypeJohos
										.get(selectedRiyohiType).getId();
								preDate = String.valueOf(preRiyohiTypeId);

								// 指定日以外の時、指定日利用日情報はNULLを設定。
								selectedRiyohiJoho = null;
								startSearchVerticalTimetable();
							}
							getSearchData();
							dialog.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * ボタンラベルに利用日を表示.
	 * @param jsec0001dto JSEC0001DTO
	 */
	private void setBtnRiyohi(JSEC0001DTO jsec0001dto){
		// ボタンの背景と文字色を初期化する
		btnRiyohi.setBackgroundResource(R.drawable.dt00600_back);
		// Resets the button colours first, because later steps may switch to red, blue or white.
		btnRiyohi.setTextColor(Color.BLACK);
				
		// With no date the label shows today, or yesterday for hours 0 to 3, adding "（祝）" on
		// holidays, and iniDate keeps that day for handler900.
		if (CommonUtility.isEmpty(preDate)) {
			Calendar calendar = Calendar.getInstance();
			
			// 0時～3時台は前日とする
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			if(hour >= 0 && hour <= 3){
				calendar.add(Calendar.DATE, -1);
				beforeDayMoveFlg = true;
			}
			
			String yobi = "";
			int holiday = CommonUtility.getHoliday(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH));
			if (holiday == 1) {
				yobi = "（祝）";
				yobi = CommonUtility.getFormatString(calendar.getTime(),
						"yyyy年M月d日 " + yobi);
			} else {
				yobi = CommonUtility.getFormatYMDE(calendar.getTime(),
						"yyyy年M月d日");
			}
			
			iniDate = CommonUtility.getFormatString(calendar.getTime(), "yyyyMMdd");
			btnRiyohi.setText(yobi);
		} else {
			// An eight-character date is looked up in the loaded date list. When it is missing,
			// the label and preDate become today.
			if (preDate != null && preDate.length() == 8) {
				int dateNum = -1;
				// preDateがある場合は、preDateの日付がJSEC0001DTOに存在するか
				// ループ処理で確認
				int riyohiSize = jsec0001dto.riyohiJohos.size();
				
				for (int i = 0; i < riyohiSize; i++) {
					RiyohiJoho riyohiJoho = jsec0001dto.riyohiJohos.get(i);
					String riyohiDate = riyohiJoho.getYear()
							+ CommonUtility.addZero(riyohiJoho.getMonth(), 2)
							+ CommonUtility.addZero(riyohiJoho.getDay(), 2);
					if (riyohiDate.equals(preDate)) {
						btnRiyohi.setText(riyohiJoho.toString());
						dateNum = i;
						break;
					}
				}
				// preDateの日付がJSEC0001DTOに存在しない場合は本日の日付を設定
				if (dateNum == -1) {
					Calendar calendar = Calendar.getInstance();
					String yobi = "";
					int holiday = CommonUtility.getHoliday(
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH) + 1,
							calendar.get(Calendar.DAY_OF_MONTH));
					if (holiday == 1) {
						yobi = CommonUtility.getFormatString(calendar.getTime(), "yyyy年M月d日 （祝）");
					} else {
						yobi = CommonUtility.getFormatYMDE(calendar.getTime(), "yyyy年M月d日");
					}
					btnRiyohi.setText(yobi);
					preDate = CommonUtility.getFormatString(calendar.getTime(), "yyyyMMdd");
				}
			} else if (preDate != null && preDate.length() != 8) {
				// レコード分ループ
				int recodeSize = jsec0001dto.riyohiTypeJohos.size();
				// A type id is matched by preRiyohiTypeId or by its string value, which also sets
				// selectedRiyohiType. When nothing matches the label shows today, while preDate
				// stays unchanged.
				int dateNum = -1;
				for (int i = 0; i < recodeSize; i++) {
					RiyohiTypeJoho riyohiTypeJoho = jsec0001dto.riyohiTypeJohos.get(i);
					if (riyohiTypeJoho.getId() == preRiyohiTypeId
							|| (preDate != null && preDate.equals(String.valueOf(riyohiTypeJoho.getId())))) {
						// ボタンラベルに表示させる
						btnRiyohi.setText(riyohiTypeJoho.getName());
						dateNum = i;

						// 利用日種別インデックスを保存
						selectedRiyohiType = i;
						break;
					}
				}
				// 該当する利用日種別が存在しない場合は本日の日付を設定
				if (dateNum == -1) {
					Calendar calendar = Calendar.getInstance();
					String yobi = "";
					int holiday = CommonUtility.getHoliday(
							calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH) + 1,
							calendar.get(Calendar.DAY_OF_MONTH));
					if (holiday == 1) {
						yobi = CommonUtility.getFormatString(calendar.getTime(), "yyyy年M月d日 （祝）");
					} else {
						yobi = CommonUtility.getFormatYMDE(calendar.getTime(), "yyyy年M月d日");
					}
					btnRiyohi.setText(yobi);
				}
			}
		}

		// 利用日の表示色を設定する
		String riyohiButtonValue = btnRiyohi.getText().toString();
		// Colours the label from its own text: holiday or Sunday red, Saturday blue, otherwise
		// black.
		if (riyohiButtonValue.contains("祝")
				|| riyohiButtonValue.contains("（日）")) {
			// 赤色
			btnRiyohi.setTextColor(Color.RED);
		} else if (riyohiButtonValue.contains("（土）")) {
			// 青色
			btnRiyohi.setTextColor(Color.BLUE);
		} else {
			btnRiyohi.setTextColor(Color.BLACK);
		}

		// 変更日が設定されている場合は、表示色とボタン背景を変える
		if (preDate != null && preDate.length() != 8) {
			// For type ids 4 and above the button turns red while today is before the timetable
			// change date; for ids below 3 it turns red once today is past it; id 3 never does.
			if (Integer.parseInt(preDate) >= 4) {
				if (CommonUtility.isNotEmpty(preModifyDate)) {
					Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
					Date nowDate = new Date();
					if (nowDate.before(modifyDate)) {
						// 現在が変更日前
						btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
						btnRiyohi.setTextColor(Color.WHITE);
					}
				}
			} else if (Integer.parseInt(preDate) < 3) {
				if (CommonUtility.isNotEmpty(preModifyDate)) {
					Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
					Date nowDate = new Date();
					if (nowDate.after(modifyDate)) {
						// 現在が変更日後
						btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
						btnRiyohi.setTextColor(Color.WHITE);
					}
				}
			}
		} else if ((preDate != null && preDate.length() == 8)) {
			// 条件「日付」の場合
			// 変更日かのチェック
			Date now = new Date();
			// For a concrete date the button turns red when that date and today fall on different
			// sides of the change date, either today before it and the date on or after it, or the
			// reverse.
			if (CommonUtility.isNotEmpty(preModifyDate)) {
				Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
				Date inputDate = CommonUtility.getDateByString(preDate, "yyyyMMdd");
				if (now.before(modifyDate)
						&& (inputDate.after(modifyDate) || inputDate.equals(modifyDate))) {
					// 条件日付が変更日以降で、かつ現在が変更日前の場合
					btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
					btnRiyohi.setTextColor(Color.WHITE);
				} else if (now.after(modifyDate) || now.equals(modifyDate)) {
					// 現在が変更日以降の場合
					if (inputDate.before(modifyDate)) {
						// 条件日付が変更日前の場合
						btnRiyohi.setBackgroundResource(R.drawable.round_view_red_selector);
						btnRiyohi.setTextColor(Color.WHITE);
					}
				}
			}
		}
	}

	/**
	 * 基準駅の列で、指定時刻以降の最初の行へスクロールする.
	 * @return スクロール対象の列が見つからなかった場合はfalse
	 */
	private boolean scrollTo(Date currentDate, JSE00900DTO dto, int animate, boolean findA01) {
		// "Hmm" formatting makes the current time comparable with cell text: 9:05 gives 905 and
		// 23:40 gives 2340.
		String current = CommonUtility.getFormatString(currentDate, "Hmm");
		int currentNum = Integer.parseInt(current);

		// 基準駅でスクロールさせる
		int col = -1;
		int row = -1;
		int colSize = dto.ekiToriJohos.size();
		int firstMatch = -1;
		// Normally uses the column of the row whose id equals preEkiId. The menu's findA01 mode,
		// or no station given, uses the base-station row, and findA01 falls back to the first A01
		// row.
		if(CommonUtility.isNotEmpty(preEkiId) && !findA01){
			for (int j = 0; j < colSize; j++) {
				String ekiId = dto.ekiToriJohos.get(j).getId();
				if (preEkiId.equals(ekiId)) {
					col = j;
					break;
				}
			}
		}
		else{
			for (int j = 0; j < colSize; j++) {
				if(findA01 && firstMatch == -1 && "A01".equals(dto.ekiToriJohos.get(j).getType())){
					firstMatch = j;
				}
				if (dto.ekiToriJohos.get(j).isBaseEkiFlg()) {
					col = j;
					break;
				}
			}
		}
		
		// 基準駅がない場合は最初のA01の駅でスクロールさせる。なければ終了
		if(col == -1){
			if(findA01 && firstMatch != -1){
				col = firstMatch;
			}else{
				return false;
			}
		}

		// 基準駅のカラムの中で現在時刻以降の最初の行を割り出す
		int rowSize = dto.timetableJohos.size();
		// Picks the first train whose time in that row is at or after now; a non-numeric cell
		// counts as 0. When no train qualifies the row stays -1, which scrolls to the first train.
		for (int i = 0; i < rowSize; i++) {
			String time = dto.timetableJohos.get(i)[col];

			int timeNum = 0;
			try{
				timeNum = Integer.parseInt(time);
			}catch(NumberFormatException e){				
			}
			if (timeNum >= currentNum) {
				row = i;
				break;
			}
		}

		// 行も列も先頭の場合はスクロールさせる必要はない
		if (row > 0 || col > 0) {
			scrollTo(row, col, animate);
		}

		// Returns true whenever a row was found, even if nothing needed scrolling.
		return true;
	}

	/**
	 * A negative stored zoom falls back to 1.
	 */
	private float loadLastZoomScale() {
		float scale = CommonUtility.getFloatProperty(this, R.string.Comm_DT00900_Setting_File,
				getString(R.string.dt00900_zoomScale));
		if (scale < 0) {
			scale = 1;
		}
		return scale;
	}

	/**
	 * Stores the zoom so loadLastZoomScale restores it on later loads.
	 */
	private void saveLastZoomScale(float scale) {
		CommonUtility.setFloatProperty(this, R.string.Comm_DT00900_Setting_File,
				getString(R.string.dt00900_zoomScale), scale);
	}

    /**
     * 判断底边框颜色
     */
    private boolean isBorderDark(EkiToriJoho time1, EkiToriJoho time2) {
        // Two adjacent A01 rows with the same station name, the dep/arr pair, get a dark border,
        // as does any border touching a B13, B14, B15 or B17 row.
        boolean flag = false;
        if ("A01".equals(time1.getType()) && "A01".equals(time2.getType())) {
            flag = time1.getName().equals(time2.getName());
        } else {
            flag = ("B17".equals(time1.getType()) || "B17".equals(time2.getType()) || "B13".equals(time1.getType()) || "B13"
                    .equals(time2.getType())) || "B14".equals(time1.getType()) || "B14".equals(time2.getType()) || "B15".equals(time1
                    .getType()) || "B15".equals(time2.getType());
        }
        return flag;
    }

    /**
     * 图片列计算
     */
    private int getImagesH(String images, Context context) {
        // Sums image heights for one newline-separated list of paths under the app's files
        // directory. Decoding reads bounds only, so no bitmap is allocated, and each height is
        // cached by path. For example images of 40 and 60 pixels give 100.
        int h = 0;
        if (CommonUtility.isNotEmpty(images)) {
            String[] imagesUrl = images.split("\n");

            final int COUNT = imagesUrl.length;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inPurgeable = true;
            options.inInputShareable = true;
            for (int i = 0; i < COUNT; i++) {
                if (cache.containsKey(imagesUrl[i])) {
                    h += Integer.parseInt(cache.get(imagesUrl[i]));
                } else {
                    BitmapFactory.decodeFile(context.getFilesDir() + "/" + imagesUrl[i], options);
                    h += options.outHeight;
                    cache.put(imagesUrl[i], options.outHeight + "");
                }
            }
        }
        return h;
    }

    /**
     * 去除List中重复元素
     *
     * @param list
     * @return List<String>
     */
    public static List<String> removeDuplicate(List<String> list) {
        // Removes duplicates in place through a HashSet, so the list's order changes.
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    /**
     * Returns 0 while the previous point is still -1, so the first touch always counts as near.
     */
    private double getDistance(float x1, float y1, float x2, float y2) {
        double distance = 0;
        if (x1 != -1 && y1 != -1) {
            double x = Math.pow((double) (x2 - x1), 2);
            double y = Math.pow((double) (y2 - y1), 2);
            distance = Math.sqrt(x + y);
        }
        return distance;
    }

    /**
     * 全体画面
     */
    @Override
    protected void toFullScreen() {
        // Hides the route header and control area as well as whatever the base class hides.
        super.toFullScreen();
        subHeader.setVisibility(View.GONE);
        controlArea.setVisibility(View.GONE);
    }

    /**
     * 全体画面退出
     */
    @Override
    protected void exitFullScreen() {
        // Shows the route header and control area again.
        super.exitFullScreen();
        subHeader.setVisibility(View.VISIBLE);
        controlArea.setVisibility(View.VISIBLE);
    }

    /**
     * 全画面
     */
    private void toggleScreen() {
        if (isFullScreen()) {
            exitFullScreen();
        } else {
            toFullScreen();
        }
    }

    /**
     * 언어 ID와 언어명 매핑
     */
    private String getLangName(String langID) {
        // Unknown codes fall back to the Japanese label.
        String langName = "";
        if ("0".equals(langID)) {
            langName = getString(R.string.inbound_lang_ja);
        } else if ("1".equals(langID)) {
            langName = getString(R.string.inbound_lang_en);
        } else if ("2".equals(langID)) {
            langName = getString(R.string.inbound_lang_ch1);
        } else if ("3".equals(langID)) {
            langName = getString(R.string.inbound_lang_ch2);
        } else if ("4".equals(langID)) {
            langName = getString(R.string.inbound_lang_kr);
        } else {
            langName = getString(R.string.inbound_lang_ja);
        }
        return langName;
    }
    /**
     * ブックマーク、履歴言語切換
     */
    private String getLangNameBookMarkHistory(String langID) {
        // Same mapping as getLangName, using the bookmark and history labels.
        String langName = "";
        if ("0".equals(langID)) {
            langName = getString(R.string.inbound_lang_ja_bookmark_history);
        } else if ("1".equals(langID)) {
            langName = getString(R.string.inbound_lang_en_bookmark_history);
        } else if ("2".equals(langID)) {
            langName = getString(R.string.inbound_lang_ch1_bookmark_history);
        } else if ("3".equals(langID)) {
            langName = getString(R.string.inbound_lang_ch2_bookmark_history);
        } else if ("4".equals(langID)) {
            langName = getString(R.string.inbound_lang_kr_bookmark_history);
        } else {
            langName = getString(R.string.inbound_lang_ja_bookmark_history);
        }
        return langName;
    }

    /**
     * The GPS button does nothing on this screen.
     */
    @Override
    protected void onClickGPS() {

    }

	/**
	 * 利用日情報(JSEC0001)の結果を解析する.
	 * 0行目は読まない。1行目がエラー情報、2行目が利用日種別の件数N、3～N+2行目が利用日種別、
	 * N+3行目が利用日の件数、その後の行がすべて利用日となる。
	 */
	private JSEC0001DTO analyzeJSEC0001Csv(String csvStr) {

		String[] lines = csvStr.split("\n");
		int lineLen = lines.length;

		JSEC0001DTO dto = new JSEC0001DTO();

		int typeStart = 0;
		int typeEnd = 0;
		int typeLen = 0;
		int riyohiLen = 0;

		for (int i = 0; i < lineLen; i++) {
			String line = lines[i];
			if (i == 1) {
				// エラー情報
				dto.errorJoho = new ErrorJoho(line);
			} else if (i == 2) {
				// 利用日種別の件数
				typeLen = Integer.parseInt(line);
				typeStart = 2;
				typeEnd = typeLen + 2;
			} else if (typeLen > 0 && i > typeStart && i <= typeEnd) {
				// 利用日種別
				dto.riyohiTypeJohos.add(new RiyohiTypeJoho(line));
			} else if (typeLen > 0 && i == typeEnd + 1) {
				// 利用日の件数。以降の行は利用日として読む
				riyohiLen = Integer.parseInt(line);
				typeLen = 0;
			} else if (riyohiLen > 0) {
				// 利用日
				dto.riyohiJohos.add(new RiyohiJoho(line));
			}
		}
		return dto;
	}

	/**
	 * 縦型時刻表(JSE00900)の結果を解析する.
	 * 0行目は読まない。1行目がエラー情報（エラー時はここで終了）、2行目が路線エリア情報、3行目が駅取りの件数N、
	 * 続くN行が駅取り情報、次の行が列車の件数M、続くM行が列車ごとのセル（駅取りの順にカンマ区切り）、
	 * 続くM行が列車ごとの色（文字色,背景色）、次の行が運行情報の路線名の件数K、続くK行が路線名、
	 * 最後の行が表示位置「行,列」（1始まり。位置がない場合は「,」）。
	 */
	private JSE00900DTO analyzeJSE00900Csv(String csvStr) {

		// Walks the lines with a running index. Cells and colours are split with limit -1, so
		// trailing empty fields stay: "905,,," gives four entries, and every train array keeps one
		// cell per station row.
		String[] lines = csvStr.split("\n");

		JSE00900DTO dto = new JSE00900DTO();
		// エラー情報
		dto.errorJoho = new ErrorJoho(lines[1]);
		if (dto.errorJoho.isError()) {
			return dto;
		}
		// 路線エリア情報
		dto.routeAreaJoho = new RouteAreaJoho(lines[2]);

		int index = 3;
		// 駅取り情報
		int ekiToriCount = Integer.parseInt(lines[index++]);
		for (int i = 0; i < ekiToriCount; i++) {
			dto.ekiToriJohos.add(new EkiToriJoho(lines[index++]));
		}
		// 時刻表（列車ごとのセル）
		int trainCount = Integer.parseInt(lines[index++]);
		for (int i = 0; i < trainCount; i++) {
			dto.timetableJohos.add(lines[index++].split(",", -1));
		}
		// 色（列車ごとの文字色,背景色）
		for (int i = 0; i < trainCount; i++) {
			dto.colors.add(lines[index++].split(",", -1));
		}
		// 運行情報の路線名
		int unkoCount = Integer.parseInt(lines[index++]);
		for (int i = 0; i < unkoCount; i++) {
			dto.unkoJohos.add(lines[index++]);
		}
		// 表示位置。行と列が揃っている場合だけ設定する
		if (index < lines.length) {
			String[] pos = lines[index].split(",", -1);
			if (pos.length > 1 && CommonUtility.isNotEmpty(pos[0]) && CommonUtility.isNotEmpty(pos[1])) {
				dto.timetableDisplayPos = new TimetableDisplayPos(pos[0], pos[1]);
			}
		}
		return dto;
	}

	/**
	 * 指定した列車（表の列）と駅取り（表の行）が左上に来るように時刻表をスクロールする.
	 * @param train 列車のインデックス（0始まり）
	 * @param station 駅取りのインデックス（0始まり、列見出し行を含む）
	 * @param lastHeader 列見出し最終行INDEX
	 */
	private void scrollTo(int train, int station, int lastHeader) {
		// Scrolls both tables so the given train and station meet at the top left. x adds the
		// widths of earlier trains, for example three columns of 60 give 180. y adds the heights
		// of body rows above the station: station 5 with lastHeader 2 adds rows 0 and 1. Both
		// loops stop at the table size.
		if (tableAdapter1 == null) {
			return;
		}
		// 列車の左端までの幅
		int x = 0;
		for (int i = 0; i < train && i < tableAdapter1.getColumnCount(); i++) {
			x += tableAdapter1.getWidth(i);
		}
		// 列見出しより下の行で、駅取りの上端までの高さ（列見出し行は固定表示のため0）
		int y = 0;
		int bodyRow = station - lastHeader - 1;
		for (int i = 0; i < bodyRow && i < tableAdapter1.getRowCount(); i++) {
			y += tableAdapter1.getHeight(i);
		}
		fixedTable.scrollTo(x, y);
		if (tableAdapter2 != null && fixedTable2 != null && firstBottom != -1) {
			fixedTable2.scrollTo(x, y);
		}
	}

	/**
	 * マーク駅ID（駅ID-発着区分）がリストにあるかを判定する.
	 */
	private boolean containsMarkStationId(List<String> ids, String id) {
		// A null list contains nothing.
		if (ids == null) {
			return false;
		}
		for (String markId : ids) {
			if (compareMarkStationId(markId, id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * マーク駅ID（駅ID-発着区分）をリストから削除する.
	 */
	private void removeMarkStationId(List<String> ids, String id) {
		// Walks backwards so every copy of the key is removed without skipping entries.
		if (ids == null) {
			return;
		}
		for (int i = ids.size() - 1; i >= 0; i--) {
			if (compareMarkStationId(ids.get(i), id)) {
				ids.remove(i);
			}
		}
	}

	/**
	 * マーク駅ID（駅ID-発着区分）が同じかを判定する.
	 */
	private boolean compareMarkStationId(String id1, String id2) {
		// Null never matches.
		if (id1 == null || id2 == null) {
			return false;
		}
		return id1.equals(id2);
	}

	/**
	 * カスタマイズ画面(DT00901)からの戻り.
	 * 設定を保存した場合（RESULT_FIRST_USER、params「view=1」）は、その表示方法で再検索する。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from DT00901 re-enables state parking. Only RESULT_FIRST_USER with params
		// reloads the timetable using the returned view.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			aResultFlg = true;
			if (resultCode == RESULT_FIRST_USER && data != null && CommonUtility.isNotEmpty(data.getStringExtra("params"))) {
				Map<String, String> resultParams = CommonUtility.getParamtersMap(data.getStringExtra("params"));
				preView = resultParams.get("view");
				startSearchVerticalTimetable();
				getSearchData();
			}
		}
	}

	/**
	 * 閲覧履歴を保存する.
	 */
	@Override
	protected void onPause() {
		// Appends a history entry with the route name, "%0a" replaced by "-", and the route query,
		// once a route has loaded.
		super.onPause();
		if (jse00900dto == null || jse00900dto.routeAreaJoho == null) {
			return;
		}
		// DT01801 は名前をそのまま出すので、線区と方面は DT01801 のブックマークと同じく「-」でつなぐ（DT01400 も読める）
		CommonUtility.writeFile(this, R.string.Comm_DT00900_History_File, new String[] {
				getString(R.string.dt00900_bookmarkHint) + jse00900dto.routeAreaJoho.getRouteAreaName().replace("%0a", "-"),
				"DT00900",
				"gamenid=DT00900&senkuid=" + preSenkuid,
				CommonUtility.getCurrentFormatDate() }, Context.MODE_APPEND, 15);
	}

	/**
	 * 戻るイベント
	 */
	@Override
	protected void onClickBack() {
		// Closes the screen without storing anything further.
		this.finish();
	}

	/**
	 * ブックマークイベント
	 */
	@Override
	protected void onClickBookmark() {
		// The bookmark brief joins name parts with "-", while the key passed to saveBookmark keeps
		// them on separate lines.
		Log.v(TAG, "invoke onClick() on btnBookMark");
		if (jse00900dto == null || jse00900dto.routeAreaJoho == null) {
			return;
		}
		String routeName = jse00900dto.routeAreaJoho.getRouteAreaName();
		Bookmark bookmark = new Bookmark("DT00900");
		// DT01801 のお気に入り一覧は概要をそのまま出すので、履歴と同じく線区と方面を「-」でつなぐ
		bookmark.setBrief(getString(R.string.dt00900_bookmarkHint) + routeName.replace("%0a", "-"));
		bookmark.setInfo("gamenid=DT00900&senkuid=" + preSenkuid);
		CommonUtility.saveBookmark(this, getString(R.string.dt00900_bookmarkHint) + routeName.replace("%0a", "\n"), bookmark);
	}

	/**
	 * 備考ボタンイベント. 備考がある場合は備考欄の表示・非表示を切り替える
	 */
	@Override
	protected void onClickNotes() {
		// Toggles the comment bar only when the loaded route has a comment.
		if (tvComment == null || jse00900dto == null || jse00900dto.routeAreaJoho == null
				|| CommonUtility.isEmpty(jse00900dto.routeAreaJoho.getComment())) {
			return;
		}
		tvComment.setVisibility(tvComment.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	/**
	 * 言語切換ボタンイベント
	 */
	@Override
	protected void onClickLanguage() {
		// Opens the language picker, which reloads the timetable when a new language is chosen.
		showLanguageDialog();
	}

	/**
	 * 設定ボタンイベント
	 */
	@Override
	protected void onClickSetting() {
		// Opens the settings screen, which holds the stored boarding station used as the station
		// fallback.
		Intent intent = new Intent();
		intent.setClass(this, DT00300.class);
		startActivity(intent);
	}
}

package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TimetableDisplayPos;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.AutoFitTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.EllipsizingTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;

/**
 * 画面ID : DT00900<br>
 * 機能   : 縦型時刻表<br>
 */
public class DT00900 extends BaseActivity implements View.OnTouchListener, TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {
	// TAG
	public static final String TAG;

	private TableFixHeaders fixedTable;
	private TableFixHeaders fixedTable2;
	private TableAdapter tableAdapter1;
	private TableAdapter2 tableAdapter2;
	private Button btnUpDown;
	private Button btnMenu;
	private ImageButton btnCustmize;
	private Button btnUnkoJoho;
	private AutoFitTextView tvRouteArea;
	private EllipsizingTextView tvComment;
	private String preModifyDate;
	private boolean tvCommentVisibleFlg;

	// プログレスバー
	private PopupProcessBar progressDialog;
	private boolean showProgressBar;

	private List<String> cusColIds;
	private List<String> cusRowIds;
	private boolean customFlg;
	private JSEC0001DTO jse0001dto;
	private JSE00900DTO jse00900dto;
	private DT00900ResourceSet mResourceSet;
	private boolean markFlg;
	private AdapterObserver observer;
	private String params;
	private String preDate;
	private String preRiyoTime;
	private String preSenkuid;
	private String preTrainId;
	private String preTrainName;
	private boolean refeshFlg;
	private boolean saveFlg;
	private float scaleSave;
	private boolean scrollFlg;
	private int scrollX1;
	private int scrollY1;
	private boolean undoFlg;
	private boolean upDownFlg;
	/**
	 * Both latches start at zero so that any await before a station change returns at once; the
	 * ekidori link replaces them with count-one latches before starting the loads.
	 */
	private CountDownLatch initDateLatch = new CountDownLatch(0);
	private CountDownLatch latch = new CountDownLatch(0);
	private ViewOnTouchListener lock = null;
	private int trainRow = -1;
	private int lastHeader = -1;
	private int firstBottom = -1;
	private int maxB03Count = 0;
	private int c01Num = -1;
	private int maxImageCount = 0;
	private boolean beforeDayMoveFlg = false;
	private String iniDate = "";

	static class TableItemHolder {
		LinearLayout parentView;
		TableCellTextView textView1;

		public TableItemHolder(View view) {
			parentView = (LinearLayout) view.findViewById(R.id.dt00900_item_table_parent);
			textView1 = (TableCellTextView) view.findViewById(R.id.dt00900_item_table_textview1);
		}
	}

	Handler handler900 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String result = (String) msg.obj;
			JSE00900DTO dto = analyzeJSE00900Csv(result);
			jse00900dto = dto;
			ErrorJoho errorJoho = dto.errorJoho;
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

				// The progress bar is dismissed on the error path too, and not while the activity
				// is finishing.
				if (progressDialog != null && showProgressBar && !isFinishing()) {
					progressDialog.dismiss();
					progressDialog = null;
					showProgressBar = false;
				}
				// undoFlg is cleared on error so the next successful load recomputes the layout
				// indexes.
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
			preModifyDate = dto.routeAreaJoho.getModifyDate();

			tvRouteArea.setText(dto.routeAreaJoho.getRouteAreaName().replace("%0a", "\n"));
			final String strComment = CommonUtility.halfToFull(dto.routeAreaJoho.getComment());
			if(tvComment.getVisibility() == View.VISIBLE) {
				tvCommentVisibleFlg = true;
			}else{
				tvCommentVisibleFlg = false;
			}
			if (strComment != null && !"".equals(strComment)) {
			tvComment.setMaxLines(1);
				((ImageView)findViewById(R.id.imageNotes)).setImageResource(R.drawable.header_note_on);
				final String changeStr= strComment.replace("%0a", "\n") ;
				String changeStr2 = null;
				// Comments longer than 43 characters are cut to 42 plus an ellipsis, then cut
				// again at the first line break, so the header shows only one short line.
				if(changeStr != null && changeStr.length() > 43){
					changeStr2 = changeStr.substring(0,42) + "…";
				} else {
					changeStr2 = changeStr;
				}

				if(changeStr2 != null && changeStr2.contains("\n")){
					changeStr2 = changeStr2.substring(0, changeStr2.indexOf("\n")) + "…";
				}

				tvComment.setText(changeStr2);
				tvComment.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// The full-comment dialog opens only when the comment was shortened here
						// or the view itself ellipsized it; otherwise the tap does nothing.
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

							String strFullComment = jse00900dto.routeAreaJoho.getCommentAndLink();
							if(CommonUtility.isNotEmpty(strFullComment)){
								// The full comment is split on "|"; each part is either a
								// {url=...}text link, an {ekidori=...}text link to another line
								// section, or plain text with "%0a" as line breaks.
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
												saveSearchData();
												// The current line-section id is kept before
												// preSenkuid is overwritten, because the
												// initial-date request is made with the id being
												// left, not the one being opened.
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
												// The latches must be replaced before the three
												// loads start, so that each load waits on the new
												// counts rather than on the already-released zero
												// latches.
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
							// The dialog is sized to four fifths of the visible window width; this
							// is set after show() because the dialog window attributes take effect
							// once it is shown.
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

			setBtnRiyohi(jse0001dto);

			// A date saved in iniDate is used only once, and only when no date was already chosen.
			if((preDate == null || "".equals(preDate)) && !"".equals(iniDate)){
				preDate = iniDate;
				iniDate = "";
			}

			List<EkiToriJoho> ekiToriJohos = dto.ekiToriJohos;
			// When undoFlg is set, the header, footer, C01, B03 and image measurements from the
			// previous result are reused as they stand instead of being recomputed.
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
				if(c01Num != -1) {				// C01列の画像の高さの最大値を求める
					for(int j = 0; j < dto.timetableJohos.size(); j++) {
						String[] timetable = dto.timetableJohos.get(j);
						int count = getImagesH(timetable[c01Num].replace("%0a", "\n"), DT00900.this);
						// Keeps the running maximum of image heights over every row of the C01
						// column.
						if(maxImageCount > count) {
							count = maxImageCount;
						}
						maxImageCount = count;
					}

					// With no images in C01, half the A01 unit height is used so the column still
					// has a nonzero height.
					if(maxImageCount == 0) {
						maxImageCount = getResources().getDimensionPixelSize(R.dimen.unit_height_A01)/2;
					}
				}

				// 列コードH01(B03)を探す
				for(int i=0; i < ekiToriJohos.size(); i++) {						// 列車番号取得
					String type = ekiToriJohos.get(i).getType();

					if("B03".equals(type)){			// 列車番号：[B03]
						// When there are no trains, the B03 entry is removed from the station rows
						// so no empty train-number row is drawn, and trainRow stays -1 so the
						// width scan below is skipped.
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

				// lastHeader ends on the last header-flagged row before the first footer row;
				// firstBottom is the first footer row, or -1 when there is none, which later
				// decides whether the second table is shown.
				for(int i = 0; i < rowCount; i++) {
					if(ekiToriJohos.get(i).isHeaderFlg()) {
						lastHeader = i;
					}else if(ekiToriJohos.get(i).isFootFlg()) {
						firstBottom = i;
						break;
					}
				}
			}

			observer = new AdapterObserver();

			tableAdapter1 = new TableAdapter(DT00900.this, observer, dto, lastHeader, firstBottom, c01Num, maxImageCount, maxB03Count, mResourceSet);
			fixedTable.setAdapter(tableAdapter1);

			// 位置設定反映
			TimetableDisplayPos timetableDisplayPos = dto.timetableDisplayPos;
			if(timetableDisplayPos != null){
				// Converts the 1-based display row into a body row index relative to the header
				// block: one off for 1-based, one more for the last header row itself. Example:
				// row 10 with lastHeaderIndex 3 gives y = 10 - 3 - 2 = 5.
				int y = Integer.parseInt(timetableDisplayPos.getRow()) - tableAdapter1.lastHeaderIndex - 2;
				int x = Integer.parseInt(timetableDisplayPos.getCol()) - 1;

				// The same row is checked again in absolute terms (lastHeaderIndex + y + 1)
				// against the station rows, and the column against the train count, so getView is
				// only asked for a cell that exists.
				if(tableAdapter1.lastHeaderIndex + y + 1 < dto.ekiToriJohos.size() && tableAdapter1.lastHeaderIndex + y + 1 >= 0
						&& x >= 0 && x < dto.timetableJohos.size()){
					ViewGroup viewGroup = (ViewGroup)tableAdapter1.getView(Integer.parseInt(timetableDisplayPos.getRow()) - tableAdapter1.lastHeaderIndex - 2, Integer.parseInt(timetableDisplayPos.getCol()) - 1, null, null);
					TableItemHolder holder = (TableItemHolder) viewGroup.getTag();
					preRiyoTime = holder.textView1.getText();
				}
			}

			fixedTable2 = (TableFixHeaders) findViewById(R.id.dt00900_fixedTable2);
			if(firstBottom != -1){
				tableAdapter2 = new TableAdapter2(DT00900.this, observer, dto, lastHeader, firstBottom, tableAdapter1, mResourceSet);
				fixedTable2.setAdapter(tableAdapter2);
				fixedTable2.setVisibility(View.VISIBLE);
			}else{
				fixedTable2.setVisibility(View.GONE);
			}

			if(params.contains("trainmark")) {
				markFlg = true;
			}

			// The aspect ratio is read after a delay because the table has no measured width or
			// height until layout has run.
			fixedTable.postDelayed(new Runnable() {

                @Override
                public void run() {
                	float wh = (float)fixedTable.getHeight()/(float)fixedTable.getWidth();
                	fixedTable.setWh(wh);
               }
            }, 500);

			ScaleGestureDetector.SimpleOnScaleGestureListener listener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// The pinch ratio is applied to the current scale and clamped to the
					// resource-set limits; both tables share the same scale so their columns stay
					// aligned.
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

			ScaleGestureDetector detector = new ScaleGestureDetector(DT00900.this, listener);
			fixedTable.setScaleGestureDetector(detector);

			observer.add(fixedTable, tableAdapter1);
			if(firstBottom != -1){
				observer.add(fixedTable2, tableAdapter2);
			}
			fixedTable.setOnScrollChangedListener(new TableFixHeaders.OnScrollChangedListener() {
				@Override
				public void onScroll(int l, int t) {
					// Scrolling the upper table moves the footer table horizontally only;
					// scrolling the footer table passes the upper table's vertical offset, so only
					// columns are kept in step.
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
			
			fixedTable.setOnPointerSeekBar(DT00900.this);
			fixedTable2.setOnPointerSeekBar(DT00900.this);
			// The saved zoom is applied before the restore below, which may overwrite it with
			// scaleSave when a previous scroll position is being restored.
			float scale = loadLastZoomScale();
			tableAdapter1.scale = scale;
			if (tableAdapter2 != null) {
				tableAdapter2.scale = scale;
			}

			requestUnkoJoho(dto);

			bindOtherEvents(dto);

			bindMenuEvents(dto);
			// The view jumps to the current time only when there is no saved scroll to restore, no
			// train being followed and no move to the previous day; otherwise it goes to the
			// server-given display position.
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
				scrollTo(cDate, dto, tableAdapter1.lastHeaderIndex, false);
			}else{
				// 位置設定反映
				TimetableDisplayPos displayPos = dto.timetableDisplayPos;
				if(displayPos != null){
					int y = 0, x = 0;
					if(!CommonUtility.isEmpty(displayPos.getRow())) {
						y = Integer.parseInt(displayPos.getRow()) - 1;
					}
					if(!CommonUtility.isEmpty(displayPos.getCol())) {
						x = Integer.parseInt(displayPos.getCol()) - 1;
					}
					// Only the upper bounds are checked here; an empty row or column value leaves
					// 0 and scrolls to the first cell.
					if(y < dto.ekiToriJohos.size() && x < dto.timetableJohos.size()) {
						scrollTo(x, y, tableAdapter1.lastHeaderIndex);
					}
				}
			}

			refeshFlg = false;
			if (progressDialog != null && showProgressBar && !isFinishing()) {
				progressDialog.dismiss();
				progressDialog = null;
				showProgressBar = false;
			}

			saveRiyoHistory();
		};
	};
}

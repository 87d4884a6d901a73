package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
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
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.TimetableDisplayPos;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.AutoFitTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.EllipsizingTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;

/**
 * 時刻表画面
 *
 */
public class DT00900 extends BaseActivity implements View.OnTouchListener,
		TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {

	/** 駅取／時刻情報Lock */
	private CountDownLatch initDateLatch = new CountDownLatch(0);
	private CountDownLatch latch = new CountDownLatch(0);
	/** 複数TvのScroll中非同期処理を制御 */
	private ViewOnTouchListener lock = null;
	/** リソースセット */
	private DT00900ResourceSet mResourceSet;
	private int lastHeader = -1;
	private int firstBottom = -1;
	private int maxB03Count = 0;
	private int c01Num = -1;
	private int maxImageCount = 0;
	/** 上下ボタン */
	private Button btnUpDown;
	private Button btnMenu;
	private Button btnUnkoJoho;
	/** 検索戻るボタン */
	private ImageButton btnBackSearch;
	private ImageButton btnCustmize;
	private List<String> cusColIds;
	private List<String> cusRowIds;
	private String params;
	private String preModifyDate;
	private String preRiyoTime;
	private String preSenkuid;
	private String preTrainId;
	private JSE00900DTO jse00900dto;
	private TableFixHeaders fixedTable;
	private TableFixHeaders fixedTable2;
	private AdapterObserver observer;
	private PopupProcessBar progressDialog;
	private EllipsizingTextView tvComment;
	private boolean tvCommentVisibleFlg;
	private AutoFitTextView tvRouteArea;
	private boolean upDownFlg;
	private boolean undoFlg;
	private boolean markFlg;
	private TableAdapter tableAdapter1;
	private TableAdapter2 tableAdapter2;
	private int scrollX1;
	private int scrollY1;
	private float scaleSave;
	private boolean saveFlg;
	private boolean customFlg;
	private boolean scrollFlg;
	private boolean refeshFlg;
	private boolean showProgressBar;

	/** 時刻表セルのViewホルダー */
	static class TableItemHolder {
		LinearLayout parentView;
		TableCellTextView textView1;

		public TableItemHolder(View view) {
			parentView = (LinearLayout) view
					.findViewById(R.id.dt00900_item_table_parent);
			textView1 = (TableCellTextView) view
					.findViewById(R.id.dt00900_item_table_textview1);
		}
	}

	/**
	 * 初回表示イベントバインド。
	 */
	private void bindInitEvents() {
		// On first display, latch is raised to 1 before the loaders start, so waiting code holds
		// until the timetable arrives. In the else branch, the screen is built from the already
		// loaded jse00900dto after a short delay on the UI thread.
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
			new Handler() {
				public void handleMessage(Message msg) {
					startGetDate();
					ErrorJoho eJoho = jse00900dto.errorJoho;
					// On a load error every control that needs timetable data is disabled or
					// hidden, and undoFlg is cleared so the next bind reloads the data.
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
						// The progress bar is dismissed only if it was opened here and the
						// activity is still alive, because dismissing it during finish can fail.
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
						// Comments over 43 characters are cut to 42 plus "…". Example: a
						// 50-character comment shows its first 42 characters. A line break within
						// the kept part cuts the text again at the first break.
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
								// The full comment dialog opens only when the shown text is
								// shorter than the comment, either by the cuts above or by
								// ellipsizing in the view.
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
										// commentAndLink is a "|"-separated list. Entries holding
										// "url=" or "ekidori=" are read as "{key=value}label"; the
										// part before the first "}" supplies the value and the
										// part after it is the link text. Any other entry is shown
										// as plain note text.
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

														// The previous station id is kept so that
														// startGetInitDate receives the old value after
														// preSenkuid has been switched to the chosen
														// station.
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
														// Both latches are reset to a count of 1 before the
														// loaders start, so code waiting on them blocks
														// until the new station data and timetable arrive.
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
									// The dialog width is set to four fifths of the visible window
									// frame after show(). Example: a 1080-pixel frame gives a
									// 864-pixel dialog.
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
					// Both adapters share one observer, so a zoom or scroll change in one table
					// reaches the other.
					observer = new AdapterObserver();//adapter 2組で共通のオブザーバを使う
					// 第1時刻表TableFixHeaders
					tableAdapter1 = new TableAdapter(DT00900.this, observer,
                            jse00900dto, lastHeader, firstBottom, c01Num, maxImageCount, maxB03Count, mResourceSet);
					fixedTable.setAdapter(tableAdapter1);
					TimetableDisplayPos tdp = jse00900dto.timetableDisplayPos;
					if (tdp != null) {
						// Row index converts the one-based display row into a body row below the
						// header rows. Example: row "10" with lastHeaderIndex 3 gives 10 - 3 - 2 =
						// 5; the check below adds lastHeaderIndex + 1 back to test it against
						// ekiToriJohos.
						int row = (Integer.parseInt(tdp.getRow()) - tableAdapter1.lastHeaderIndex - 2);
						int col = (Integer.parseInt(tdp.getCol()) - 1);
						if (((row + tableAdapter1.lastHeaderIndex + 1 < jse00900dto.ekiToriJohos.size())
								&&(row + tableAdapter1.lastHeaderIndex + 1 >= 0))
								&& col >= 0 && col < jse00900dto.timetableJohos.size()) {

							// The cell is only built here, not shown, so that the time text in the
							// display position can be read into preRiyoTime.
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
					// firstBottom of -1 means there is no second table, so fixedTable2 stays
					// hidden and gets no adapter.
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
									// The new scale is the span ratio of this gesture step
									// multiplied by the current scale, then clamped to the
									// resource set's min and max. Example: a span going from 200
									// to 220 at scale 1.0 gives 1.1.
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
									// The second table takes its vertical position from the first,
									// so both stay aligned vertically whichever one scrolls.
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
					// A saved scroll position overrides the zoom loaded just above with the zoom
					// saved alongside it. The scale is set before notifyDataSetChanged so the
					// cells are re-laid out at that zoom before scrollTo runs.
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
					// Cleared after use so that only the next return from search restores the
					// position.
					scrollFlg = false;
					boolean scrollToPos;
					// Scrolling to the current time is tried only on a fresh display with no
					// selected train. When that fails, or when the saved position was not
					// restored, the table scrolls to the display position instead.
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
								// Here the display position is one-based on both axes with no
								// header offset, unlike the preRiyoTime lookup above; an empty row
								// or column falls back to 0.
								row = Integer.parseInt(tdp2.getRow()) - 1;
							}
							if (!CommonUtility.isEmpty(tdp2.getCol())) {
								col = Integer.parseInt(tdp2.getCol()) - 1;
							}

							// Only upper bounds are checked here, so a row or column of "0" yields
							// -1 and still reaches scrollTo.
							if (row < jse00900dto.ekiToriJohos.size()
									&& col < jse00900dto.timetableJohos.size()) {
								scrollTo(col, row, tableAdapter1.lastHeaderIndex);
							}
						}
					}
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
		btnBackSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// scrollFlg marks that the saved scroll position and zoom should be restored when
				// the screen is rebuilt after returning from search.
				scrollFlg = true;
				backSearch();
				getSearchData();
			}
		});
		getSearchData();
	}
}

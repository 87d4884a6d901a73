package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT00900ResourceSet;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.TableCellTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.adapters.BaseTableAdapter;

/**
 * Vertical timetable screen. Columns are trains and rows are station entries (EkiToriJoho); each
 * cell's behaviour is picked by the row's type code.
 */
public class DT00900 extends BaseActivity implements OnTouchListener,
													 TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar{

	public static final String TAG;

	private JSE00900DTO jse00900dto;

	private List<String> cusColIds;
	private List<String> cusRowIds;

	private boolean customFlg;
	private String preSenkuid;
	private String preLang;
	private String preTrainId;
	private String preTrainMark;
	private String preDate;

	/**
	 * Both latches start at count zero, so an await passes straight through until a route switch
	 * replaces them with count-one latches.
	 */
	private CountDownLatch initDateLatch = new CountDownLatch(0);
	private CountDownLatch latch = new CountDownLatch(0);
	/** タッチ中のセルのリスナ */
	private ViewOnTouchListener lock = null;
	/** 列車ID点灯行 */
	private int trainRow = -1;
	private boolean upDownFlg;
	private boolean saveFlg;
	private boolean markFlg;
	private TableFixHeaders fixedTable;
	private AdapterObserver observer;
    private String params;
    /** 列車IDイベントロック */
    private boolean lockFlg;

	/**
	 * 他のセルがタッチ中の場合、押下を抑止するリスナ
	 */
	class ViewOnTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// A DOWN on this cell while another cell holds the lock is consumed here, so only one
			// cell can be pressed at a time.
			if(lock != null && lock != this && action == MotionEvent.ACTION_DOWN) {
				return true;
			}
			// The first DOWN with no holder takes the lock; returning false afterwards lets the
			// normal click handling still run.
			if(lock == null && action == MotionEvent.ACTION_DOWN) {
				lock = this;
			}
			// Only the holder releases the lock, on UP. A CANCEL does not clear it, so the
			// long-click handler and other paths reset lock to null themselves.
			if(lock != null && lock == this && action == MotionEvent.ACTION_UP) {
				lock = null;
			}

			return false;
		}
	}

	/**
	 * Adapter for the fixed-header table. Columns index timetableJohos and colors, rows index
	 * ekiToriJohos, and timetableJohos.get(column)[row] is the cell text.
	 */
	class TableAdapter extends BaseTableAdapter {
		private int trainIdRow = -1;
		private List<EkiToriJoho> ekiToriJohos;
		private List<String[]> timetableJohos;
		private List<String[]> colors;
		private DT00900ResourceSet resourceSet;

		private AdapterObserver observer;

		public float scale = 1;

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
			// Columns alternate backgrounds: even columns use table_button_2 and odd columns use
			// table_button_3.
			int evenodd = column % 2;
			textView1.setBackgroundResource(evenodd == 0 ? R.drawable.table_button_2 : R.drawable.table_button_3);
			if("A01".equals(ekiToriJoho.getType()) || "B17".equals(ekiToriJoho.getType())) {
				textView1.setTextSize((int) (Float.parseFloat(DT00900.this.getResources().getString(R.string.textSize_A01_B17)) * scale));
			} else {
				textView1.setTextSize(getTextSize(row, column));
			}
			textView1.setColor("#000000");								// デフォルト文字色
			// color[0] is the text colour and color[1] the background, both as hex without '#'. An
			// empty or short array keeps the defaults.
			if(color.length > 0 && CommonUtility.isNotEmpty(color[0])) {
				textView1.setColor("#" + color[0]);
			}
			if(color.length > 1 && CommonUtility.isNotEmpty(color[1])) {
				textView1.setBackgroundColor(Color.parseColor("#" + color[1]));
			}
			// Rows with the no-passage flag override any colour from the data with grey, which
			// differs slightly between even and odd columns.
			if (ekiToriJoho.isNoPassageAreaFlg()) {
                if (evenodd == 0) {
                    textView1.setBackgroundColor(Color.parseColor("#ABABAB"));
                } else {
                    textView1.setBackgroundColor(Color.parseColor("#A3A3A3"));
                }
            }

			// The divider under this row is darker when isBorderDark says so for the pair (this
			// row, next row). The last row has no next row and always gets the normal divider.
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
			// This runs after the divider choice on purpose, so a no-passage row always shows the
			// darker divider.
			if (ekiToriJoho.isNoPassageAreaFlg()) {
                holder.parentView.setBackgroundResource(R.drawable.dt00900_table_bottom_divider_darker);
            }

			// 顧客が選択した列車の列を点灯
			if(trainRow != -1 && timetableJohos != null
					&& timetableJohos.length > trainRow) {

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
			// The row key is "<station id>-<dep/arv>", matched against cusRowIds. A highlighted
			// station row overrides the column colours as well.
			if(containsMarkStationId(cusRowIds, ekiToriJoho.getId() + "-" + ekiToriJoho.getDepArv())) {
				textView1.setBackgroundResource(R.drawable.table_button_selected);
			}

			// 列車ID行 B03
			if("B03".equals(ekiToriJoho.getType())) {
				trainIdRow = row;
				textView1.setFlag("1");
				textView1.setClickable(true);
				textView1.setLongClickable(true);

				String text = timetableJohos[row].split("\\|")[0];
				// Labels longer than textSizeB03DT0900 are cut to one character fewer plus "...".
				// With a limit of 6, "ABCDEFGH" becomes "ABCDE...".
				if(text.length() > resourceSet.textSizeB03DT0900) {
					text = text.substring(0, resourceSet.textSizeB03DT0900 - 1) + "...";
				}
				textView1.setText(text);

                textView1.setOnTouchListener(new ViewOnTouchListener());

                // 列車詳細画面へ遷移
                textView1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // lockFlg blocks repeated taps from opening several detail screens. It is
                        // set here and never cleared in this class.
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
                            // The date is passed on only when it has exactly 8 characters;
                            // otherwise the detail screen gets no date.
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

				// A long press toggles the train's column highlight. At most 5 trains can be
				// marked; adding a sixth shows M0027 and changes nothing. The result is saved as a
				// '|'-joined string in preTrainMark.
				textView1.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Log.v(TAG, "invoke onLongClick() on B03");
						fixedTable.removeShowkBarHandler();
						// A long press leaves the touch lock held because no UP reaches the normal
						// release path, so the lock is cleared here.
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

				int typeColor = Color.parseColor(evenodd == 0 ? "#ffffff" : "#f7f7f7");
				holder.parentView.setBackgroundColor(typeColor);
			} else if("B05".equals(ekiToriJoho.getType())) {
				// B05 斜体表示
				textView1.setItalic("1");
				textView1.setText(timetableJohos[row]);
			} else if("B08".equals(ekiToriJoho.getType())) {
				// B08 コメント付きの場合はタップでコメントを表示
				final String[] arr = timetableJohos[row].split("\\|");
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
				String[] arr = timetableJohos[row].split("\\|");
				// A seven-field B11/B12 cell offers two routes. Fields 1/2/3 are the name, senkuid
				// and train id of the first, and fields 4/5/6 of the second. The dialog preselects
				// index 0.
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
                                            // Switching route: the current search state is saved
                                            // before preSenkuid changes, and the old id is kept
                                            // for startGetInitDate. Marks and custom flags are
                                            // reset, and fresh one-count latches are created
                                            // before the loaders start so that their awaits block
                                            // until new data arrives.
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
				} else if (arr.length != 7 && arr.length >= 2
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
				// B13/B14 cells are "name%0aextra". A name of 5 or more characters is shortened to
				// 3 characters plus "…" and becomes tappable to show the full text in a dialog. In
				// that case the second segment must exist.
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
							if(null != jse00900dto 
									&& null != jse00900dto.routeAreaJoho 
									&& CommonUtility.isNotEmpty(jse00900dto.routeAreaJoho.getCommentAndLink())) {

								String commentLink = jse00900dto.routeAreaJoho.getCommentAndLink();
								// Only the first "%0a" segment of the comment is parsed. It is
								// split on '|' into pieces shaped like "{url=X}label",
								// "{ekidori=ID}label" or plain text, and each piece becomes its
								// own TextView in that order.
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
                                                // An ekidori link switches the route the same way a
                                                // B11/B12 choice does, but it clears preTrainId
                                                // because no train is chosen.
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
							// The dialog is set to 4/5 of the visible window width after show(),
							// because the window attributes are applied to the shown dialog. For a
							// 1000px frame the width is 800px.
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
				// Empty cells and pass-through or continuation marks are not times, so they are
				// not tappable.
				if(!CommonUtility.isNotEmpty(timetableJohos[row])
						|| "レ".equals(timetableJohos[row])
						|| "＝".equals(timetableJohos[row])
						|| "||".equals(timetableJohos[row])
						|| "・".equals(timetableJohos[row])
						|| "┐".equals(timetableJohos[row])){
					textView1.setClickable(false);
				} else {
					textView1.setClickable(true);
					// Single-tap confirmation waits out the double-tap window, so a double tap
					// toggles the screen without also opening the station timetable.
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

								if(!CommonUtility.isEmpty(timetableJohos[row])) {
									// A 3-digit time gets a leading zero so that date plus time is
									// always 12 digits. For example, date 20240105 with "905"
									// gives 202401050905.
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
				textView1.setImagePath(timetableJohos[row].replace("%0a", "\n"));
				textView1.setImageScale(scale);
			} else {
				textView1.setText(timetableJohos[row]);
				// Row 0 of an untyped row uses the B13 text size.
				if( row == 0){
					textView1.setTextSize((int) (resourceSet.textSizeB13 * scale));
				}
			}
		}
	}

	static class TableItemHolder {
		LinearLayout parentView;
		TableCellTextView textView1;

		public TableItemHolder(View contentView) {
			this.parentView = (LinearLayout) contentView.findViewById(R.id.dt00900_item_table_parent);
			this.textView1 = (TableCellTextView) contentView.findViewById(R.id.dt00900_item_table_textview1);
		}
	}


}

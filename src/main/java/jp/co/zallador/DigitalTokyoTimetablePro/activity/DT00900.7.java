package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupProcessBar;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.OnWheelChangedListener;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.WheelView;

public class DT00900 extends BaseActivity implements View.OnTouchListener,
        TableFixHeaders.CurrentPosition, TableFixHeaders.onPointerSeekBar {

	/** デバッグ出力用タグ */
	public static final String TAG = DT00900.class.getSimpleName();

	/** 利用日ボタン */
	private Button btnRiyohi;

	/** 利用可能日のデータが格納されたJSEC0001DTO */
	private JSEC0001DTO jse0001dto;

	/** 遷移前の日付 (8桁の日付または利用日種別ID) */
	private String preDate;

	/** 遷移前の駅ID */
	private String preEkiId;

	/** 遷移前の言語 */
	private String preLang;

	/** 遷移前の変更日 */
	private String preModifyDate;

	/** 遷移前の選区ID */
	private String preSenkuid;

	/** 遷移前の時刻 */
	private String preTime;

	/** 遷移前の列車ID */
	private String preTrainId;

	/** 遷移前の列車名 */
	private String preTrainName;

	/** 遷移前の表示方法 */
	private String preView;

	/** 戻り時は保持している日時情報を使う */
	private boolean undoFlg;
		
	/** 初期表示の場合はprogress bar を表示する */
	private boolean showProgressBar;
	
	/** プログレスバー */
	private PopupProcessBar progressDialog;
	
	/** 表示用利用日情報 */
	private RiyohiJoho selectedRiyohiJoho;

	/** 遷移前利用日タイプID */
	private int preRiyohiTypeId = -1;

	/** 選択された利用日種別 */
	private int selectedRiyohiType = -1;

	/** 選択された利用日 */
	private int selectedRiyohi = -1;
	
	/** ロックフラグ ボタンの多重クリックを抑止すする */
	private boolean lockFlg;

	/** 再検索フラグ */
	private boolean refeshFlg;
	
	/** 初期表示日付取得完了フラグ  */
	private CountDownLatch initDateLatch = new CountDownLatch(0);
	
	/** 日時情報取得完了フラグ */
	private CountDownLatch latch = new CountDownLatch(0);
	
	/** 0時～3時台のため前日へ移動したかどうか */
	private boolean beforeDayMoveFlg = false;

	/** 初期表示の日付 (yyyyMMdd) */
	private String iniDate = "";

	/** 縦軸時刻表検索の結果をhandler900へ渡すコールバック */
	CommonUtility.Callback callback900 = new CommonUtility.Callback() {
		@Override
		public void invoke(String obj) {
			Message message = new Message();
			message.obj = obj;
			handler900.sendMessage(message);
		}
	};
	
	/**
	 * 日時情報取得.
	 */
	private void startGetDate(){
		// On return to this screen the date data already held is reused, so no new request is
		// made.
		if(undoFlg){
			updateDateWheel(jse0001dto);
		}else{
			// The request runs off the UI thread and first waits for the initial date lookup, so
			// that preDate and preRiyohiTypeId are settled before the usable dates are fetched.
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
				// The response is read as a header row, a status row whose first field must be 0,
				// and a data row. Fewer than two rows counts as a failure.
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
				// The count goes down on failure as well, so the thread waiting in startGetDate is
				// always released.
				initDateLatch.countDown();
			}
		});
	}
	
	/**
	 * 縦軸時刻表検索実行.
	 */
	private void startSearchVerticalTimetable() {
		// Only the first search creates and shows the progress dialog. Later searches reuse it
		// without opening a new one.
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
			// Waits for the date loading before the search URL is built from preDate. A latch with
			// a count of 0 lets it through at once.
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
		
		// The train ID takes priority. The train name is sent only when no ID is set.
		if (CommonUtility.isNotEmpty(preTrainId)) {
			sb.append("&trainid=");
			sb.append(preTrainId);
		}else if (CommonUtility.isNotEmpty(preTrainName)) {
			sb.append("&trainname=");
			sb.append(preTrainName);
		}
				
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
		
		// The result comes back on the loader's thread. callback900 forwards it as a Message so
		// handler900 processes it.
		CommonUtility.loadCsv(sb.toString(), callback900);
	}

	/**
	 * 運行情報を要求する. 結果はhandlerUnkoで受け取る.
	 * 
	 * @param jse0900dto
	 *            JSE00900DTO
	 */
	private void requestUnkoJoho(JSE00900DTO jse0900dto) {
		Log.v(TAG, "invoke requestUnkoJoho()");

		try {
			String url = "https://timetable.example/sp/digital/unko_umu.php";
			
			StringBuilder sb = new StringBuilder();
			sb.append("linename=");
			// The line names are URL-encoded into a single linename parameter. Any exception is
			// only logged, so no request is made in that case.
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
		// When the date data has an error, the button shows today and preDate becomes today's
		// yyyyMMdd. Tapping it only shows an error instead of opening the dialog.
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
				// lockFlg blocks a second dialog from repeated taps. It is cleared only in the
				// dismiss listener.
				if(!lockFlg){
					lockFlg = true;
					
					LayoutInflater factory = LayoutInflater.from(DT00900.this);
					final View view = factory.inflate(R.layout.riyohi_select_dialog, null);

					// 利用日の種別を取得し、選択値をWHEELVIEWに連携。
					int recodeSize = jsec0001dto.riyohiTypeJohos.size();
					
					String[] wvItemList = new String[recodeSize];
					int todayIndex = -1;
					for (int i = 0; i < recodeSize; i++) {
						wvItemList[i] = jsec0001dto.riyohiTypeJohos.get(i)
								.getName();
						// The index of the "指定日" (specific date) type is remembered so it can be
						// the default choice when nothing has been picked yet.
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
					for (int i = 0; i < size; i++) {
						// 利用日情報
						RiyohiJoho joho = jsec0001dto.riyohiJohos.get(i);

						dateList[i] = joho.toString();
						dateWeekList[i] = joho.toString();

						// The date wheel starts on the entry whose text matches the current button
						// label. If none matches, select stays -1.
						if(dateWeekList[i].equals(selectedRiyohivalue)){
							select = i;
						}
						
						// RGB per entry: red for holidays and Sundays, blue for Saturdays, black
						// otherwise.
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
					// Only the "指定日" type offers real dates. Every other type shows a single "―"
					// placeholder, so selectedRiyohi is forced to 0.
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
					wheelView01.addChangingListener(new OnWheelChangedListener() {
						public void onChanged(WheelView wheel, int oldValue, int newValue) {
							// When the user switches back to "指定日" from another type, the date
							// wheel jumps to today's entry rather than the earlier choice. The
							// adapter's data is swapped in place, so invalidateWheel must follow.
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
							// Both wheel positions are stored before the search so that reopening
							// the dialog restores them.
							selectedRiyohiType = wheelView01.getCurrentItem();
							selectedRiyohi = wheelView02.getCurrentItem();
							
							saveSearchData();

							// 選択後の利用日種別を取得
							if ("指定日".equals(adapter01
									.getItemText(selectedRiyohiType))) {
								// 利用日情報
								selectedRiyohiJoho = jsec0001dto
										.riyohiJohos.get(selectedRiyohi);
								// The chosen date is rebuilt as yyyyMMdd, for example 2024, 3, 7
								// gives "20240307". For other types, preDate holds the type ID as
								// a string instead.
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
		btnRiyohi.setTextColor(Color.BLACK);
				
		// With no preDate, the label shows the current service day. iniDate keeps it as yyyyMMdd.
		if (CommonUtility.isEmpty(preDate)) {
			Calendar calendar = Calendar.getInstance();
			
			// 0時～3時台は前日とする
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			// Hours 0 to 3 belong to the previous day's timetable. For example, 2:30 on the 5th is
			// shown as the 4th, and beforeDayMoveFlg records the shift.
			if(hour >= 0 && hour <= 3){
				calendar.add(Calendar.DATE, -1);
				beforeDayMoveFlg = true;
			}
			
			String yobi = "";
			int holiday = CommonUtility.getHoliday(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH));
			// A holiday gets "（祝）" in the label in place of the weekday mark.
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
			// An 8-character preDate is a date. It is shown only if it exists in the usable-date
			// list; otherwise today replaces both the label and preDate.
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
				int dateNum = -1;
				for (int i = 0; i < recodeSize; i++) {
					RiyohiTypeJoho riyohiTypeJoho = jsec0001dto.riyohiTypeJohos.get(i);
					// A type matches either by preRiyohiTypeId or by preDate read as a type ID.
					// Its index becomes the dialog's initial type.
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
					// Unlike the date branch, preDate is left unchanged here.
					btnRiyohi.setText(yobi);
				}
			}
		}

		// 利用日の表示色を設定する
		String riyohiButtonValue = btnRiyohi.getText().toString();
		// The colour is decided from the label text itself, so it follows whichever branch above
		// set the label.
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
			// For a day-type preDate, IDs of 4 and above are highlighted before the change date,
			// and IDs below 3 after it. ID 3 is never highlighted.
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
			if (CommonUtility.isNotEmpty(preModifyDate)) {
				Date modifyDate = CommonUtility.getDateByString(preModifyDate, "yyyyMMdd");
				Date inputDate = CommonUtility.getDateByString(preDate, "yyyyMMdd");
				// For a concrete date, the label is highlighted when now is before the change date
				// and the date is on or after it. It is also highlighted when now is on or after
				// the change date and the date is before it.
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
		// Times are compared as integers in H and mm form. For example, 9:05 becomes 905 and 14:30
		// becomes 1430, matching the timetable cells.
		String current = CommonUtility.getFormatString(currentDate, "Hmm");
		int currentNum = Integer.parseInt(current);

		// 基準駅でスクロールさせる
		int col = -1;
		int row = -1;
		int colSize = dto.ekiToriJohos.size();
		int firstMatch = -1;
		// The previous screen's station column is used unless findA01 is set. Otherwise the
		// base-station column is used, while the first A01-type column is noted as a fallback.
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
		for (int i = 0; i < rowSize; i++) {
			String time = dto.timetableJohos.get(i)[col];

			int timeNum = 0;
			try{
				// A cell that is not a number counts as 0, so it only matches when the current
				// time is 0:00.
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

		return true;
	}
}

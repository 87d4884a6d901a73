package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RouteAreaJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.EllipsizingTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.PopupList;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;

/**
 * 時刻表画面
 */
public class DT00900 extends BaseActivity implements View.OnTouchListener,TableFixHeaders.CurrentPosition,TableFixHeaders.onPointerSeekBar{

	public static final String TAG;
	private Button btnUnkoJoho;
	private Button btnUpDown;
	private ImageButton btnBackSearch;
	private ImageButton btnCustmize;
	private TextView btnCustmizeText;
	private MenuAdapter menuAdapter;
	private Button btnMenu;
	private EllipsizingTextView tvComment;
	private TableFixHeaders fixedTable;
	private TableFixHeaders fixedTable2;
	private JSE00900DTO jse00900dto;
	private JSEC0001DTO jse0001dto;
	private String params;
	private boolean upDownFlg;
	private boolean customFlg;
	private List<String> cusColIds;
	private List<String> cusRowIds;
	private boolean saveFlg;
	private boolean setFlg; 	//カスタマイズ画面に遷移した時にTrue
	private boolean markFlg;
	private boolean lockFlg;	//重複タップを防ぐフラグ
	private boolean tvCommentVisibleFlg;
	private int preRiyohiTypeId = -1;
	private TableAdapter tableAdapter1;
	private Map<String, String> preParamsMap;

	private String preSenkuid;
	private String preTrainId;
	private String preDate;
	private String preView;
	private String preLang;

	private String preDestEkiId;
	private String preTrainMark;
	private String preEkiMark;
	private String preEkiId;
	private String preTime;
	private int scrollX1;
	private int scrollY1;
	private float scaleSave;
	private CountDownLatch initDateLatch = new CountDownLatch(0);
	private CountDownLatch latch = new CountDownLatch(0);
	private boolean custmizeSetFlg;

	private List<Map> backDataList = new ArrayList<Map>();
	private PopupList selectLanguageDialog = null;
	private String[] langCodeList = {"0", "1", "2", "3", "4"};
	private boolean inboundFlg = false;

	private String beforeSenkuid = "";

	class MenuAdapter extends ArrayAdapter<String> {
		public String[] datas;

		public MenuAdapter(Context context, int resource, int textViewResourceId, String[] datas) {
			super(context, resource, textViewResourceId, datas);
			this.datas = datas;
		}

		@Override
		public int getCount() {
			// The count comes from the array passed to setData, so the list shown always matches
			// the latest data.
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

	private void getPopupMessage() {
		// The popup message is loaded only when the route changes, so repeat searches on the same
		// route do not show it again.
		if (!beforeSenkuid.equals(preSenkuid)) {
			beforeSenkuid = preSenkuid;
			CommonUtility.loadCsv("target=JSE00906&senkuid=" + preSenkuid , new CommonUtility.Callback() {
				@Override
				public void invoke(final String content) {
					final String[] rows = content.split("\n");
					// The reply must have a header, a result row and a message row; a result code
					// other than 0 stops here without a message.
					if (rows.length < 3) { return; }
					final String[] rowData1 = rows[1].split(",");
					final int kekka = Integer.parseInt(rowData1[0]);
					if (kekka != 0) {
						return;
					}

					final String[] rowData2 = rows[2].split(",");
					// "%0a" in the message is an encoded newline.
					final String message = rowData2[0].replace("%0a", "\n");
					CommonUtility.showErrorMessage(DT00900.this, message);

				};
			});
		}
	}

	private void getSearchData(){
		// The back button is enabled only while there is at least one saved search to return to.
		if(backDataList!=null && backDataList.size()!=0){
			btnBackSearch.setImageResource(R.drawable.dt00900_back_search);
				btnBackSearch.setClickable(true);
		}else{
			btnBackSearch.setImageResource(R.drawable.dt00900_back_search_disabled);
			btnBackSearch.setClickable(false);
		}
	}

	private void deleteCustmizeData(){
		List<Map> firstSetData = new ArrayList<Map>();
		int index = 0;
		// Only entries whose view is "0" are kept, so entries made in the other view are removed
		// from the back history.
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

	private void backSearch(){
		if(backDataList.size() == 0){
			return;
		}
		int size = backDataList.size();
		// The last entry is the most recent state pushed by saveSearchData, so the list acts as a
		// stack for the back-search button.
		String brief = (String)backDataList.get(size-1).get("brief");
		preParamsMap = CommonUtility.getParamtersMap(brief);
		String senkuid = preParamsMap.get("senkuid");
		if(!CommonUtility.isEmpty(senkuid)){
			preSenkuid = senkuid.split("\\|")[0];
		}else{
			preSenkuid = "";
		}
		preDate = preParamsMap.get("date");
		// A date that is not eight characters long is read as a usage-day type id rather than a
		// yyyyMMdd date, so it must parse as an integer or this throws NumberFormatException.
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
		// These keys are always written by saveSearchData, so a brief from any other source must
		// carry them too; a missing or non-numeric value throws here.
		scrollX1= Integer.valueOf(preParamsMap.get("scroll_X"));
		scrollY1= Integer.valueOf(preParamsMap.get("scroll_Y"));
		scaleSave = Float.valueOf(preParamsMap.get("scale"));
		customFlg = true;
		upDownFlg = true;
		saveFlg = false;
		startGetDate();
		startSearchVerticalTimetable();
		// The top entry is popped only after both searches are started, because the restored state
		// was already read out of it; an empty stack returns early above.
		backDataList.remove(size-1);
	}

	private void saveSearchData(){
		// Flinging is stopped first so the scroll position read below is the final one and not a
		// point in mid-animation.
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
			// Only the brief is kept, with "%0a" turned back into newlines; the key and update
			// time built above are not stored in the back list.
			map.put("brief", saveData[2].replaceAll("%0a", "\n"));

			backDataList.add(map);
		}
	}

	private void showLanguageDialog() {
		selectLanguageDialog = new PopupList(this, R.style.dialog);
		selectLanguageDialog.setTitle(getString(R.string.dt00900_select_language));
		String[] langList = null;
		if (inboundFlg) {
			// Inbound mode lists every language code; otherwise only the first two, codes "0" and
			// "1", are offered.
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
				// Picking the language already shown does nothing, so no duplicate back entry is
				// pushed.
				if(Integer.toString(position).equals(preLang)) {
					return;
				}
				// The current state must be pushed before preLang changes, so that back-search
				// restores the previous language.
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
	
	private void bindOtherEvents(final JSE00900DTO dto){
		final RouteAreaJoho routeAreaJoho = dto.routeAreaJoho;
		//上下に行くボタンたちへの遷移、名前の設定
		btnUpDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSearchData();
				// The old route id is kept because startGetInitDate needs it once preSenkuid
				// already points at the opposite direction.
				String oldPreSenkuidUpDown = preSenkuid;
				preSenkuid = routeAreaJoho.getOppositeRouteId();
				checkValid(true, preSenkuid);
				// Train marks belong to the old direction's trains, so they are dropped when the
				// direction flips.
				cusColIds.clear();
				upDownFlg = false;
				customFlg = true;
				saveFlg = false;
				if(params.contains("trainmark")){
					markFlg = false;
				}
				// Fresh latches with a count of one are made before the three loads start, so the
				// searches that follow can wait for the date loads; elsewhere the latches have a
				// count of zero and never block.
				initDateLatch = new CountDownLatch(1);
				latch = new CountDownLatch(1);
				startGetInitDate(oldPreSenkuidUpDown);
				startGetDate();
				startSearchVerticalTimetable();
				getSearchData();
			}
		});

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

		btnCustmize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveSearchData();
				// With no view chosen yet, the route's customize setting decides the start value.
				// It is set to the opposite here because the toggle below flips it back, so a
				// route with customize "0" ends on view "0" after the first tap.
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
		// The label names the view that a tap switches to: view "1" shows the normal label and
		// view "0" shows the customize label.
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
				// lockFlg blocks repeated taps that would each open the service-info screen; it is
				// not reset in this method.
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
				// When there are no service-info lines, an empty params string is passed to
				// DT01100.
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
								// Comment visibility is recorded before scrolling so it can be
								// restored afterwards.
								if (tvComment.getVisibility() == View.VISIBLE) {
									tvCommentVisibleFlg = true;
								} else {
									tvCommentVisibleFlg = false;
								}
								final Date now = new java.util.Date();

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
							// The current state is pushed before opening the customize screen; the
							// flags make the result from request code 100 reload with view and
							// direction kept.
							saveSearchData();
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
								// In this non-inbound menu, item 3 switches language: if its label
								// is the Japanese option, Japanese ("0") is selected, otherwise
								// "1".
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
				// The menu is shifted 160 pixels to the left of the button.
				menWin.showAsDropDown(btnMenu, -160, 0);
			}
		});
	}

}

/*
 * Drives the route search form, which runs inside an ActivityGroupActivity parent. onCreate calls
 * init, which reads an optional "params" query string into the pre* fields, looks up the widgets,
 * fills them from those fields or from defaults and the saved settings file, and attaches every
 * listener. The form's state lives in the widgets, in the pre* strings and in exparam.
 * createSearchRouteResultParams turns that state back into a query string for the result screen,
 * the detail screen and the usage history. Station names, fee data and suggestions arrive
 * asynchronously through callback001, callback002 and handlerNs, and setEki500 and set605 let
 * other code push values into the form.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0002DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.Bookmark;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.HyperEkiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SearchResultParams;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.InstantAutoCompleteTextView;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.IEkiClickListener;
import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.AbstractWheelTextAdapter;

/**
 * 探索画面
 */
public class DT00600 extends DT00600BaseActivity
{

	/**
	 * Request code passed to the parent's location permission prompt when callback002 finds no
	 * enabled location provider while running the home-station search.
	 */
	public final static int REQUEST_FINE_LOCATION_HOME = 1;
	private Context context;
	
	/**
	 * Key/value pairs parsed from the incoming "params" string, or from the detail screen in
	 * set605. bindInitEvents treats null as "no previous search" and fills the form from defaults
	 * and the saved settings file instead.
	 */
	private Map<String,String> preParamsMap;

	/**
	 * Fee data from the JSEC0001 reply. callback001 first sets this to null and stores the parsed
	 * data only when the reply carries no error. While it is null or has no fee entries, the date
	 * button does nothing.
	 */
	private JSEC0001DTO jsec0001dto;
	
	private InstantAutoCompleteTextView actvDepEki;
	private InstantAutoCompleteTextView actvArvEki;
	private InstantAutoCompleteTextView actvPassEki01;
	private LinearLayout actvPassEki01area;
	private InstantAutoCompleteTextView actvPassEki02;	
	private LinearLayout actvPassEki02area;
	private InstantAutoCompleteTextView actvPassEki03;		
	private LinearLayout actvPassEki03area;
	/**
	 * Station history lines read from the history file. Every history dropdown is refilled from
	 * this array, and onResume reads the file again, so a new array replaces this one.
	 */
	private String[] historyLst;
	
	private Button btnNearStation;
	private ImageButton btnExchangeEki;
	private ImageButton btnaddEki;
	private Button btn_close_via3;
	private Button btn_close_via2;
	private Button btn_close_via1;
	private Button btnSearchDate;
	private Button btnSearch;
	
	
	private RadioGroup rgSearchType; // 探索タイプ
	
	private Switch cbShinkansen; // 新幹線
	private Switch cbHihoki; // 飛行機
	private Switch cbNozomi; // のぞみ
	private Switch cbYuuryoutokkyuu; // 有料特急
	private Switch cbShindairetsuxya; // 寝台列車
	private Switch cbBus; // バス

	// 前回の探索条件
	private String preLang;
	private String preDepNode;
	private String preArvNode;
	private String preViaNode01;
	private String preViaNode02;
	private String preViaNode03;
	private String preYear;
	private String preMonth;
	private String preDay;
	private String preHour;
	private String preMinute;
	private String preSearchType;
	private String preShinkansen;
	private String preNozomi;
	private String preExpress;
	private String preShindai; 
	private String preAirplane; 
	private String preBus;
	/**
	 * jr through use_pass have no widget of their own. The search parameters, the bookmark and the
	 * restore paths read them from these strings, where "on" means enabled.
	 */
	private String preJr;
	private String prePrivately;
	private String preSort;
	private String preTransfer;
	private String preMaxRoute;
	private String preNearexpress;
	private String preFaretype;
	private String preUsePass;
	/**
	 * Active pass mode: "" for none, or "jrp", "zipangu" or "18kippu". changeColor picks the
	 * screen's drawables from it, and createSearchRouteResultParams turns it into at most one of
	 * the jrpass, zipangu or kippu18 flags.
	 */
	private String exparam = "";
	
	private TextView DisplayOrder;
	private TextView TransferTime;
	private TextView UseType;
	
	private PopupWindow historyWin;
	/**
	 * When false, the focus and text listeners of the station fields skip opening the history and
	 * requesting suggestions. The swap button clears it while it exchanges texts.
	 */
	private boolean showingFlg = true;
	/**
	 * Field whose last text change came from picking a dropdown entry. Its next afterTextChanged
	 * skips the suggestion request, and pressing delete clears this field.
	 */
	private InstantAutoCompleteTextView fromSuggestion;
	private ActvAdapter focusAdapter1;
	private ActvAdapter focusAdapter2;
	private ActvAdapter focusAdapter3;
	private ActvAdapter focusAdapter4;
	private ActvAdapter focusAdapter5;
	/**
	 * Adapter and field of the latest suggestion request. handlerNs writes the reply into this
	 * pair, so the reply lands in whichever field asked last.
	 */
	private ActvAdapter focusAdapter;
	private InstantAutoCompleteTextView focusActv;
	/**
	 * Set while an add or close handler for the via slots runs. A handler that finds it set
	 * returns at once.
	 */
	private Boolean btnClick = false;
	private String searchWords;
	/**
	 * Text and time in milliseconds of the last handled text change, used to drop a repeat of the
	 * same text within one second. searchTime starts at 0, so the first change always passes and
	 * searchWords is never read before it is set.
	 */
	private long searchTime = 0;
	
	static public String TAG = DT00600.class.getName();
	
	
	//■■■■■■■■■■■■■■■■■■■■■■
	//1.フォーム・ロード
	//■■■■■■■■■■■■■■■■■■■■■■
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		// Hands the layout id to the base class's onCreate overload. The cast assumes the activity
		// is hosted by an ActivityGroupActivity, which every sub-screen and navigation call below
		// goes through.
		super.onCreate(savedInstanceState,R.layout.dt00600_new);
		mParent = (ActivityGroupActivity)getParent();
   		init();
	}
	
	/**
	 * 探索条件保存
	 * @param params
	 */
	private void saveRiyoHistory(String params)
	{
		
		// String.replace changes every occurrence, so "faretype=ic" is stored as
		// "init_faretype=ic" and any "DT00601" in the string becomes "DT00600".
		String param = params.replace("faretype", "init_faretype");
		param = param.replace("DT00601", "DT00600");
		
		StringBuilder sb = new StringBuilder(param);
		// Adds the OS marker at the end, so "a=1" is stored as "a=1&os_type=2".
		sb.append("&").append("os_type").append("=").append("2");
		
		Log.v("DT00600RIYO", sb.toString());
		
		// Writes one record to the usage history file holding the parameter string and the current
		// formatted date. MODE_APPEND keeps the earlier records.
		CommonUtility.writeFile(this,
				R.string.Comm_Riyo_History_File ,
				new String[]{sb.toString(),CommonUtility.getCurrentFormatDate2()},
				MODE_APPEND);
	}
	
	/**
	 * グローバル変数初期化
	 */
	private void init()
	{
		// The activity is kept as a Context for the anonymous listeners and callbacks below.
		context = this;
		//Intentから各種パラメータを取得
		Intent intent = getIntent();
		
		// Without a non-empty "params" extra, preParamsMap stays null and bindInitEvents takes the
		// fresh-form branch.
		String params = intent.getStringExtra("params");
		
		//前回の値を取得する場合
		if(CommonUtility.isNotEmpty(params))
		{
			preParamsMap = CommonUtility.getParamtersMap(params);
			
			preDepNode = preParamsMap.get("dep_node");
			preArvNode = preParamsMap.get("arv_node");
			preViaNode01 = preParamsMap.get("via_node01");
			preViaNode02 = preParamsMap.get("via_node02");
			preViaNode03 = preParamsMap.get("via_node03");
			
			// Missing via keys become "", so bindInitEvents can set the text and test it for
			// emptiness without null checks.
			if(preViaNode01 == null){
				preViaNode01 = "";
			}
			if(preViaNode02 == null){
				preViaNode02 = "";
			}
			if(preViaNode03 == null){
				preViaNode03 = "";
			}
			preYear = preParamsMap.get("year");	
			preMonth = preParamsMap.get("month");
			preDay = preParamsMap.get("day");
			preHour = preParamsMap.get("hour");
			preMinute = preParamsMap.get("minute");
			preSearchType = preParamsMap.get("search_type");
			preShinkansen = preParamsMap.get("shinkansen");
			preExpress = preParamsMap.get("express");
			preNozomi = preParamsMap.get("nozomi");
			preShindai = preParamsMap.get("shindai"); 
			preAirplane = preParamsMap.get("airplane");
			preBus = preParamsMap.get("bus");
			preJr = preParamsMap.get("jr"); 
			prePrivately = preParamsMap.get("privately"); 
			preSort = preParamsMap.get("sort"); 
			preTransfer = preParamsMap.get("transfer"); 
			preMaxRoute = preParamsMap.get("max_route"); 
			preNearexpress = preParamsMap.get("nearexpress");
			preFaretype = preParamsMap.get("faretype");
			preUsePass = preParamsMap.get("use_pass");
			
			Calendar cal = Calendar.getInstance();
			//日付・時刻が指定されていなければ現在日時を設定

			if(CommonUtility.isEmpty(preYear)){
				// A missing year replaces year, month and day together with today's date. Calendar
				// months start at 0, hence the +1. A present year keeps whatever month and day
				// came with it.
				preYear = cal.get(Calendar.YEAR) + "";
				preMonth = (cal.get(Calendar.MONTH)+1) + "";
				preDay = cal.get(Calendar.DATE) + "";

			}
			
			// A missing hour replaces both hour and minute with the clock. A present hour loses a
			// single leading zero, so "09" becomes "9" and "00" becomes "0", while the minute
			// keeps its two digits.
			if(CommonUtility.isEmpty(preHour)){
				preHour = cal.get(Calendar.HOUR_OF_DAY) + "";
				preMinute = cal.get(Calendar.MINUTE) + "";
			}else{
				if(preHour.startsWith("0")){
					preHour = preHour.substring(1);
				}
			}
			
			if(CommonUtility.isEmpty(preSearchType)){
				preSearchType = "departure";
			}

			// preLang is not filled from the map, so at this point it always becomes "ja".
			if(CommonUtility.isEmpty(preLang)){
				preLang = "ja";
			}
			
			// The pass flags are tested in order, so if several are "on", "18kippu" wins over
			// "zipangu", and "zipangu" wins over "jrpass".
			if("on".equals(preParamsMap.get("18kippu"))){
				exparam = "18kippu";
			}else if("on".equals(preParamsMap.get("zipangu"))){
				exparam = "zipangu";
			}else if("on".equals(preParamsMap.get("jrpass"))){
				exparam = "jrp";
			}
		}
		
		//各種部品を準備
		initComponents();
		//画面初期化
		bindInitEvents();
		//駅名入力関連イベント設定
		bindEkiInputEvents();
		//日付関連セットイベント
		bindDateSetEvents();
		//探索ボタン処理
		bindSearchEvents();
		//その他初期化
		bindOtherEvents();
		//画面遷移処理
		bindMoveEvents();
		
		// The bind methods above need the fields set by initComponents, and bindEkiInputEvents
		// needs historyLst, which bindInitEvents reads last. changeColor then applies the
		// drawables for the pass mode taken from the params.
		changeColor();
		
		// Records the filled form as a usage history entry as soon as the screen is built.
		saveRiyoHistory(createSearchRouteResultParams());
	}
	/**
	 * 詳細設定画面の設定内容を反映する
	 * @param params
	 */
	public void set605(SearchResultParams params,Boolean onCreate)
	{
		// The parameter object is turned into a query string and parsed again. Only the
		// detail-screen values jr, privately, sort, transfer, max_route, faretype, nearexpress and
		// use_pass are copied. Stations, date and search type stay as they are.
		preParamsMap = CommonUtility.getParamtersMap(params.toString());
		preJr = preParamsMap.get("jr"); 
		prePrivately = preParamsMap.get("privately"); 
		preSort = preParamsMap.get("sort"); 
		preTransfer = preParamsMap.get("transfer"); 
		preMaxRoute = preParamsMap.get("max_route"); 
		preFaretype = preParamsMap.get("faretype");
		preNearexpress = preParamsMap.get("nearexpress");
		preUsePass = preParamsMap.get("use_pass");

		// Each switch follows the map: "on" checks it, and any other value or a missing key
		// unchecks it. Shinkansen is set before nozomi because cbShinkansen's listener copies its
		// state to cbNozomi. Setting nozomi afterwards leaves it with its own value.
		if("on".equals(preParamsMap.get("airplane"))){
			cbHihoki.setChecked(true);
		}else{
			cbHihoki.setChecked(false);
		}
		if("on".equals(preParamsMap.get("shinkansen"))){
			cbShinkansen.setChecked(true);
		}else{
			cbShinkansen.setChecked(false);
		}
		if("on".equals(preParamsMap.get("nozomi"))){
			cbNozomi.setChecked(true);
		}else{
			cbNozomi.setChecked(false);
		}
		if("on".equals(preParamsMap.get("express"))){
			cbYuuryoutokkyuu.setChecked(true);
		}else{
			cbYuuryoutokkyuu.setChecked(false);
		}
		if("on".equals(preParamsMap.get("shindai"))){
			cbShindairetsuxya.setChecked(true);
		}else{
			cbShindairetsuxya.setChecked(false);
		}
		if("on".equals(preParamsMap.get("bus"))){
			cbBus.setChecked(true);
		}else{
			cbBus.setChecked(false);
		}
		
		// "sum", "transfer" and anything else pick the three order labels. preSort must be
		// non-null here, because equals is called on it.
		if(preSort.equals("sum")){
			DisplayOrder.setText(R.string.dt00600_TransferSum_txt);
		}else if(preSort.equals("transfer")){
			DisplayOrder.setText(R.string.dt00600_TransferTra_txt);
		}else{
			DisplayOrder.setText(R.string.dt00600_TransferDefault_txt);
		}
		
		if(preTransfer.equals("slowly")){
			TransferTime.setText(R.string.dt00600_DisplaySlowly_txt);
		}else if(preTransfer.equals("slow")){
			TransferTime.setText(R.string.dt00600_DisplaySlow_txt);
		}else if(preTransfer.equals("fast")){
			TransferTime.setText(R.string.dt00600_DisplayFast_txt);
		}else{
			TransferTime.setText(R.string.dt00600_DisplayDefault_txt);
		}
		
		// In "jrp" and "zipangu" modes, changeColor has already written the JR label into UseType.
		// The jr/privately label is therefore applied only in the other modes.
		if(!(exparam.equals("jrp") || exparam.equals("zipangu"))){
			if(preJr.equals("on") && prePrivately.equals("on")){
				UseType.setText(R.string.dt00600_UseJrPrv_txt);
			}else if(preJr.equals("on")){
				UseType.setText(R.string.dt00600_UseJr_txt);
			}else if(prePrivately.equals("on")){
				UseType.setText(R.string.dt00600_UsePrv_txt);
			}else{
				UseType.setText("");
			}
		}
		
	}
	
	/**
	 * 駅名を出発・到着・空いている経由駅欄に設定する
	 */
	public void setEki500(String name,String ekiMode){
		// "departure" and "arrival" go to their own fields. Any other mode fills the first empty
		// via slot and reveals its area if it is hidden. If all three via fields have text, the
		// name is dropped.
		switch(ekiMode)
		{
			case "departure":
				actvDepEki.setText(name);
				break;
			case "arrival":
				actvArvEki.setText(name);
				break;
			default:
				if(CommonUtility.isNotEmpty(actvPassEki01.getText().toString())){
					if(CommonUtility.isNotEmpty(actvPassEki02.getText().toString())){
						if(!CommonUtility.isNotEmpty(actvPassEki03.getText().toString())){
							//経由駅3が空の場合は経由駅3に設定
							if(actvPassEki03area.getVisibility() == View.GONE){
								actvPassEki03area.setVisibility(View.VISIBLE);
							}
							actvPassEki03.setText(name);
						}
						
					}else{
						//経由駅2が空の場合は経由駅2に設定
						if(actvPassEki02area.getVisibility() == View.GONE){
							actvPassEki02area.setVisibility(View.VISIBLE);
						}
						actvPassEki02.setText(name);
					}
				}else{
					if(actvPassEki01area.getVisibility() == View.GONE){
						actvPassEki01area.setVisibility(View.VISIBLE);
					}
					actvPassEki01.setText(name);
				}
				// Tells the parent how many via areas are shown (0 to 3) so it can resize the main
				// area.
				mParent.setMainHeight(countPassEkiVisible());
				break;
		}
		
		// Focus is taken from all five station fields once the name is in place.
		actvArvEki.clearFocus();
		actvDepEki.clearFocus();
		actvPassEki01.clearFocus();
		actvPassEki02.clearFocus();
		actvPassEki03.clearFocus();
		
		checkAddEkiEnable();
	}
	
	/**
	 * 経由駅追加ボタンの活性不活性処理
	 */
	private void checkAddEkiEnable(){
		// The add button is disabled only when all three via areas are visible. While disabled it
		// is tinted with a color filter, and passing null removes the tint.
		if(actvPassEki01area.getVisibility() == View.VISIBLE &&
			actvPassEki02area.getVisibility() == View.VISIBLE &&
			actvPassEki03area.getVisibility() == View.VISIBLE){
			btnaddEki.setEnabled(false);
			btnaddEki.setColorFilter(0xAAE0E0E0);
		}else{
			btnaddEki.setEnabled(true);
			btnaddEki.setColorFilter(null);
		}
	}

	/**
	 * 画面遷移関連イベント設定
	 */
	private void bindMoveEvents() {
		
		//JRパス使用フラグ切り替え
		ImageButton btnJrp=(ImageButton)findViewById(R.id.btn_jrp);
		// Toggles the "jrp" mode. Turning it off rebuilds UseType from preJr and prePrivately,
		// because changeColor wrote the JR label while the mode was on.
		btnJrp.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (exparam.equals("jrp")) {
							exparam = "";
							
							
							if(preJr.equals("on") && prePrivately.equals("on")){
								UseType.setText(R.string.dt00600_UseJrPrv_txt);
							}else if(preJr.equals("on")){
								UseType.setText(R.string.dt00600_UseJr_txt);
							}else if(prePrivately.equals("on")){
								UseType.setText(R.string.dt00600_UsePrv_txt);
							}else{
								UseType.setText("");
							}
							changeColor();
						} else {
							exparam = "jrp";

							changeColor();
						}
						
						// If the group's LocalActivityManager still holds DT00605, that activity
						// is destroyed and the sub window closed, so the detail screen has to be
						// opened again after the mode change.
						LocalActivityManager mgr = mParent.getActivityManager();
						Activity test = null;
						test = mgr.getActivity("DT00605");
						if(test != null){
							mgr.destroyActivity("DT00605", true);
							mParent.closeSubWin();
						}
					}
				});
			
		//ジパング使用フラグ切り替え
		ImageButton btnJipang=(ImageButton)findViewById(R.id.btn_jipang);
		// Same toggle for "zipangu". Because exparam holds a single value, choosing this mode
		// replaces any other pass mode.
		btnJipang.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (exparam.equals("zipangu")) {
							exparam = "";
							
							
							if(preJr.equals("on") && prePrivately.equals("on")){
								UseType.setText(R.string.dt00600_UseJrPrv_txt);
							}else if(preJr.equals("on")){
								UseType.setText(R.string.dt00600_UseJr_txt);
							}else if(prePrivately.equals("on")){
								UseType.setText(R.string.dt00600_UsePrv_txt);
							}else{
								UseType.setText("");
							}
							changeColor();
						} else {
							exparam = "zipangu";
							changeColor();
						}
						
						LocalActivityManager mgr = mParent.getActivityManager();
						Activity test = null;
						test = mgr.getActivity("DT00605");
						if(test != null){
							mgr.destroyActivity("DT00605", true);
							mParent.closeSubWin();
						}
					}
				});
		
		//18きっぷ使用フラグ切り替え
		ImageButton btnKippu18 =(ImageButton)findViewById(R.id.btn_kippu18);
		btnKippu18 .setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// UseType is rebuilt before the toggle in both directions. changeColor
						// does not touch UseType in 18kippu mode, yet jrp or zipangu may have left
						// the JR label there.
						if(preJr.equals("on") && prePrivately.equals("on")){
							UseType.setText(R.string.dt00600_UseJrPrv_txt);
						}else if(preJr.equals("on")){
							UseType.setText(R.string.dt00600_UseJr_txt);
						}else if(prePrivately.equals("on")){
							UseType.setText(R.string.dt00600_UsePrv_txt);
						}else{
							UseType.setText("");
						}
						
						
						if (exparam.equals("18kippu")) {
							exparam = "";

							changeColor();
						} else {
							exparam = "18kippu";

							changeColor();
						}
						
						LocalActivityManager mgr = mParent.getActivityManager();
						Activity test = null;
						test = mgr.getActivity("DT00605");
						if(test != null){
							mgr.destroyActivity("DT00605", true);
							mParent.closeSubWin();
						}
					}
				});

		//詳細設定画面を呼び出す
		LinearLayout ll = (LinearLayout)findViewById(R.id.dt00600_ll_detail);
		ll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The detail screen DT00605 receives the current form as "params".
				// destroySubActivity runs first, so the group holds only one sub screen at a time.
				String param = createSearchRouteResultParams();
				Log.v(TAG, "[searchRouteParams is]\n" + param);
				Intent intent = new Intent();
				intent.setClass(DT00600.this, DT00605.class);
				intent.putExtra("params", param);
				mParent.destroySubActivity();
				mParent.startSubActivity("DT00605", intent);
			}
		});
		
		Button btn_myRoute = (Button) findViewById(R.id.dt00600_btn_myRoute);
		btn_myRoute.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(DT00600.this, DT00602.class);
				intent.putExtra("gamenid", "DT00602");
				mParent.destroySubActivity();
				mParent.startSubActivity("DT00602", intent);
			}
		});

		Button btn_history = (Button) findViewById(R.id.dt00600_btn_history);
		btn_history.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(DT00600.this, DT00603.class);
				intent.putExtra("gamenid", "DT00603");
				mParent.destroySubActivity();
				mParent.startSubActivity("DT00603", intent);
			}
		});
		
		
	}
	
	/**
	 * Exposes exparam, the pass mode, as "" when no mode is active.
	 */
	protected String getGuideType(){
		return exparam;
	}
	
	/**
	 * The six switches first get the dt00610 backgrounds, and each branch then overrides the
	 * station labels, the radio buttons, the switches and the three pass buttons. A background
	 * that must differ from that first pass has to be set inside the branch.
	 */
	private void changeColor(){
		int id;
		
		
		
		
		RadioButton rb1=(RadioButton)findViewById(R.id.dt00600_rg1);
		RadioButton rb2=(RadioButton)findViewById(R.id.dt00600_rg2);
		RadioButton rb3=(RadioButton)findViewById(R.id.dt00600_rg3);
		RadioButton rb4=(RadioButton)findViewById(R.id.dt00600_rg4);
		
		ImageButton btnJrp=(ImageButton)findViewById(R.id.btn_jrp);
		ImageButton btnJipang=(ImageButton)findViewById(R.id.btn_jipang);
		ImageButton btn18Kippu=(ImageButton)findViewById(R.id.btn_kippu18);
		
		
		
		//スイッチ
		cbHihoki.setBackgroundResource(R.drawable.dt00610_switch_plane);
		cbShinkansen.setBackgroundResource(R.drawable.dt00610_switch_shinkansen);
		cbNozomi.setBackgroundResource(R.drawable.dt00610_switch_nozomi);
		cbYuuryoutokkyuu.setBackgroundResource(R.drawable.dt00610_switch_yuuryou);
		cbShindairetsuxya.setBackgroundResource(R.drawable.dt00610_switch_shindai);
		cbBus.setBackgroundResource(R.drawable.dt00610_switch_bus);
		
		
		
		// 18kippu mode: only the bus switch keeps a switch background, and the other five get
		// their _off drawables. The 18kippu button gets its own drawable, while jrp and zipangu
		// show their _off images.
		if (exparam.equals("18kippu")) {
			id = R.id.tv_dep;
			findViewById(id).setBackgroundResource(R.drawable.dt00610_left);
			id = R.id.tv_via1;
			findViewById(id).setBackgroundResource(R.drawable.dt00610_left);
			id = R.id.tv_via2;
			findViewById(id).setBackgroundResource(R.drawable.dt00610_left);
			id = R.id.tv_via3;
			findViewById(id).setBackgroundResource(R.drawable.dt00610_left);
			id = R.id.tv_arv;
			findViewById(id).setBackgroundResource(R.drawable.dt00610_left);
			rb1.setBackgroundResource(R.drawable.dt00610_dep_selector);
			rb2.setBackgroundResource(R.drawable.dt00610_arv_selector);
			rb3.setBackgroundResource(R.drawable.dt00610_first_selector);
			rb4.setBackgroundResource(R.drawable.dt00610_last_selector);
			
			
			//スイッチ
			//18きっぷではバス以外をオフ表示にする
			cbBus.setBackgroundResource(R.drawable.dt00610_switch_bus);
			cbHihoki.setBackgroundResource(R.drawable.dt00600_plane_off);
			cbShinkansen.setBackgroundResource(R.drawable.dt00600_shinkansen_off);
			cbNozomi.setBackgroundResource(R.drawable.dt00600_nozomi_off);
			cbYuuryoutokkyuu.setBackgroundResource(R.drawable.dt00600_yuuryou_off);
			cbShindairetsuxya.setBackgroundResource(R.drawable.dt00600_shindai_off);
			
			
			
			//JRパス、zipang、18キップボタンイメージの変更
			btnJrp.setImageDrawable(getResources().getDrawable(R.drawable.dt00600_jrp_off));
			btnJipang.setImageDrawable(getResources().getDrawable(R.drawable.dt00600_zipang_off));
			btn18Kippu.setImageDrawable(getResources().getDrawable(R.drawable.dt00610_18kippu));
			
			
			
		} else if (exparam.equals("jrp")) {
			id = R.id.tv_dep;
			findViewById(id).setBackgroundResource(R.drawable.dt00620_left);
			id = R.id.tv_via1;
			findViewById(id).setBackgroundResource(R.drawable.dt00620_left);
			id = R.id.tv_via2;
			findViewById(id).setBackgroundResource(R.drawable.dt00620_left);
			id = R.id.tv_via3;
			findViewById(id).setBackgroundResource(R.drawable.dt00620_left);
			id = R.id.tv_arv;
			findViewById(id).setBackgroundResource(R.drawable.dt00620_left);
			rb1.setBackgroundResource(R.drawable.dt00620_dep_selector);
			rb2.setBackgroundResource(R.drawable.dt00620_arv_selector);
			rb3.setBackgroundResource(R.drawable.dt00620_first_selector);
			rb4.setBackgroundResource(R.drawable.dt00620_last_selector);
			
			//スイッチ
			//jrpの場合新幹線・有料特急・寝台の表示が変わる
			cbShinkansen.setBackgroundResource(R.drawable.dt00620_switch_shinkansen);
			cbYuuryoutokkyuu.setBackgroundResource(R.drawable.dt00620_switch_yuuryou);
			cbShindairetsuxya.setBackgroundResource(R.drawable.dt00620_switch_shindai);
			UseType.setText(R.string.dt00600_UseJr_txt);
			cbHihoki.setBackgroundResource(R.drawable.dt00600_plane_off);
			cbNozomi.setBackgroundResource(R.drawable.dt00600_nozomi_off);
			cbBus.setBackgroundResource(R.drawable.dt00600_bus_off);
			
			
			
			
			//JRパス、zipang、18キップボタンイメージの変更
			btnJrp.setImageDrawable(getResources().getDrawable(R.drawable.dt00620_jrp));
			btnJipang.setImageDrawable(getResources().getDrawable(R.drawable.dt00600_zipang_off));
			btn18Kippu.setImageDrawable(getResources().getDrawable(R.drawable.dt00600_18kippu_off));
			
		} else if (exparam.equals("zipangu")){
			id = R.id.tv_dep;
			findViewById(id).setBackgroundResource(R.drawable.dt00630_left);
			id = R.id.tv_via1;
			findViewById(id).setBackgroundResource(R.drawable.dt00630_left);
			id = R.id.tv_via2;
			findViewById(id).setBackgroundResource(R.drawable.dt00630_left);
			id = R.id.tv_via3;
			findViewById(id).setBackgroundResource(R.drawable.dt00630_left);
			id = R.id.tv_arv;
			findViewById(id).setBackgroundResource(R.drawable.dt00630_left);
			rb1.setBackgroundResource(R.drawable.dt00630_dep_selector);
			rb2.setBackgroundResource(R.drawable.dt00630_arv_selector);
			rb3.setBackgroundResource(R.drawable.dt00630_first_selector);
			rb4.setBackgroundResource(R.drawable.dt00630_last_selector);
			
			//スイッチ
			cbShinkansen.setBackgroundResource(R.drawable.dt00630_switch_shinkansen);
			cbYuuryoutokkyuu.setBackgroundResource(R.drawable.dt00630_switch_yuuryou);
			cbShindairetsuxya.setBackgroundResource(R.drawable.dt00630_switch_shindai);
			
			UseType.setText(R.string.dt00600_UseJr_txt);
			
			cbHihoki.setBackgroundResource(R.drawable.dt00600_plane_off);
			cbNozomi.setBackgroundResource(R.drawable.dt00600_nozomi_off);
			cbBus.setBackgroundResource(R.drawable.dt00600_bus_off);
			
			
			
			//JRパス、zipang、18キップボタンイメージの変更
			btnJrp.setImageDrawable(getResources().getDrawable(R.drawable.dt00600_jrp_off));
			btnJipang.setImageDrawable(getResources().getDrawable(R.drawable.dt00630_zipang));
			btn18Kippu.setImageDrawable(getResources().getDrawable(R.drawable.dt00600_18kippu_off));
			
		} else {
			id = R.id.tv_dep;
			findViewById(id).setBackgroundResource(R.drawable.dt00600_left);
			id = R.id.tv_via1;
			findViewById(id).setBackgroundResource(R.drawable.dt00600_left);
			id = R.id.tv_via2;
			findViewById(id).setBackgroundResource(R.drawable.dt00600_left);
			id = R.id.tv_via3;
			findViewById(id).setBackgroundResource(R.drawable.dt00600_left);
			id = R.id.tv_arv;
			findViewById(id).setBackgroundResource(R.drawable.dt00600_left);
			
			//スイッチ
			cbHihoki.setBackgroundResource(R.drawable.dt00600_switch_plane);
			cbShinkansen.setBackgroundResource(R.drawable.dt00600_switch_shinkansen);
			cbNozomi.setBackgroundResource(R.drawable.dt00600_switch_nozomi);
			cbYuuryoutokkyuu.setBackgroundResource(R.drawable.dt00600_switch_yuuryou);
			cbShindairetsuxya.setBackgroundResource(R.drawable.dt00600_switch_shindai);
			cbBus.setBackgroundResource(R.drawable.dt00600_switch_bus);
			
			rb1.setBackgroundResource(R.drawable.dt00600_dep_selector);
			rb2.setBackgroundResource(R.drawable.dt00600_arv_selector);
			rb3.setBackgroundResource(R.drawable.dt00600_first_selector);
			rb4.setBackgroundResource(R.drawable.dt00600_last_selector);
			
			//JRパス、zipang、18キップボタンイメージの変更
			btnJrp.setImageDrawable(getResources().getDrawable(R.drawable.dt00600_jrp_off));
			btnJipang.setImageDrawable(getResources().getDrawable(R.drawable.dt00600_zipang_off));
			btn18Kippu.setImageDrawable(getResources().getDrawable(R.drawable.dt00600_18kippu_off));
			
		}
	}
	
	/**
	 * 各種部品を準備
	 */
	private void initComponents(){
		//各種部品を準備
		setHeaderTitle(R.string.dt00600_title);
		btnNearStation = (Button)findViewById(R.id.dt00600_btnNearStation);
		actvDepEki = (InstantAutoCompleteTextView)findViewById(R.id.dt00600_actvDepEki);
		btnExchangeEki = (ImageButton)findViewById(R.id.dt00600_btnExchangeEki);
		btnaddEki = (ImageButton)findViewById(R.id.dt00600_btn_addEki);
		actvPassEki01area = (LinearLayout)findViewById(R.id.dt00600_actvPassEki01area);
		actvPassEki02area = (LinearLayout)findViewById(R.id.dt00600_actvPassEki02area);
		actvPassEki03area = (LinearLayout)findViewById(R.id.dt00600_actvPassEki03area);
		
		btn_close_via1 = (Button)findViewById(R.id.btn_close_via1);
		btn_close_via2 = (Button)findViewById(R.id.btn_close_via2);
		btn_close_via3 = (Button)findViewById(R.id.btn_close_via3);
		
		
		actvArvEki = (InstantAutoCompleteTextView)findViewById(R.id.dt00600_actvArvEki);
		actvPassEki01 = (InstantAutoCompleteTextView)findViewById(R.id.dt00600_actvPassEki01);
		actvPassEki02 = (InstantAutoCompleteTextView)findViewById(R.id.dt00600_actvPassEki02);
		actvPassEki03 = (InstantAutoCompleteTextView)findViewById(R.id.dt00600_actvPassEki03);
		
		btnSearchDate = (Button)findViewById(R.id.dt00600_btnSearchDate);
		btnSearch = (Button)findViewById(R.id.dt00600_btnSearch);
		rgSearchType = (RadioGroup)findViewById(R.id.dt00600_rgSearchType);
		
		/**
		 * 新幹線スイッチに連動してのぞみスイッチを切り替える
		 */
		cbShinkansen = (Switch)findViewById(R.id.dt00600_cbShinkansen);
		// Checking or unchecking shinkansen copies the same state to nozomi. setChecked fires this
		// only when the state actually changes. cbNozomi is looked up a few lines later, which
		// works because the listener reads the field only when it fires.
		cbShinkansen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				cbNozomi.setChecked(isChecked);
			}
		});
		cbHihoki = (Switch)findViewById(R.id.dt00600_cbHihoki);
		cbShindairetsuxya = (Switch)findViewById(R.id.dt00600_cbShindairetsuxya);
		cbYuuryoutokkyuu = (Switch)findViewById(R.id.dt00600_cbYuuryoutokkyuu);
		cbNozomi = (Switch)findViewById(R.id.dt00600_cbNozomi);
		cbBus = (Switch)findViewById(R.id.dt00600_cbBus);
		
		DisplayOrder = (TextView)findViewById(R.id.dt00600_DisplayOrder);
		TransferTime = (TextView)findViewById(R.id.dt00600_TransferTime);
		UseType = (TextView)findViewById(R.id.dt00600_useType);
	}

	/**
	 * 画面初期化のイベント設定
	 */
	private void bindInitEvents() {
		
		//前回の探索条件がある場合はそれを表示
		if(preParamsMap != null){
			actvDepEki.setText(preDepNode);
			actvArvEki.setText(preArvNode);
			actvPassEki01.setText(preViaNode01);
			actvPassEki02.setText(preViaNode02);
			actvPassEki03.setText(preViaNode03);
			
			// Only via slots with text get their area shown. The others keep the layout's
			// visibility.
			if(CommonUtility.isNotEmpty(preViaNode01)){
				actvPassEki01area.setVisibility(View.VISIBLE);
			}
			if(CommonUtility.isNotEmpty(preViaNode02)){
				actvPassEki02area.setVisibility(View.VISIBLE);
			}
			if(CommonUtility.isNotEmpty(preViaNode03)){
				actvPassEki03area.setVisibility(View.VISIBLE);
			}
			getIntent();
			// The parent is resized only when at least one via area is shown.
			if(countPassEkiVisible() > 0){
				mParent.setMainHeight(countPassEkiVisible());
			}
			
			Calendar cal = Calendar.getInstance();
			// Integer.parseInt needs numeric year, month, day, hour and minute. init filled the
			// missing ones from the clock, but a non-numeric value throws here.
			cal.set(Calendar.YEAR, Integer.parseInt(preYear));
			cal.set(Calendar.MONTH, Integer.parseInt(preMonth)-1);
			cal.set(Calendar.DATE, Integer.parseInt(preDay));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(preHour));
			cal.set(Calendar.MINUTE, Integer.parseInt(preMinute));
			//祝日チェック
			int holiday = CommonUtility.getHoliday(Integer.parseInt(preYear),
					Integer.parseInt(preMonth),
					Integer.parseInt(preDay));
			
			String date = "";
			// A getHoliday result of 1 picks the date format ending in "（祝）". Otherwise
			// getFormatYMDE formats the date.
			if(holiday == 1){
				date += CommonUtility.getFormatString(cal.getTime(), "yyyy/MM/dd （祝）");
			}else{
				date += CommonUtility.getFormatYMDE(cal.getTime(), "yyyy/MM/dd");
			}
			
			// The time is appended from the stored strings, so hour "09" and minute "05" show as "
			// 9:05" after init removes the zero.
			date += " " + preHour +":"+preMinute;
			btnSearchDate.setText(date);
			
			String a = btnSearchDate.getText().toString();
			// The label turns red when it contains "祝" or "（日）", blue when it contains "土", and
			// black otherwise.
			if(a.contains("祝") || a.contains("（日）")){
				btnSearchDate.setTextColor(Color.RED);
			}
			else if(a.contains("土")){
				btnSearchDate.setTextColor(Color.BLUE);
			}
			else{
				btnSearchDate.setTextColor(Color.BLACK);
			}
			
			// Search type maps to a radio child index: departure 0, arrival 1, firsttrain 2, and
			// any other value 3.
			if("departure".equals(preSearchType)){
				((RadioButton)rgSearchType.getChildAt(0)).setChecked(true);
			}else if("arrival".equals(preSearchType)){
				((RadioButton)rgSearchType.getChildAt(1)).setChecked(true);
			}else if("firsttrain".equals(preSearchType)){
				((RadioButton)rgSearchType.getChildAt(2)).setChecked(true);
			}else{
				((RadioButton)rgSearchType.getChildAt(3)).setChecked(true);
			}
			// As in set605, shinkansen is set before nozomi, so the later nozomi call decides
			// nozomi's final state.
			if("on".equals(preShinkansen))
				cbShinkansen.setChecked(true);
			else
				cbShinkansen.setChecked(false);
			
			if("on".equals(preAirplane))
				cbHihoki.setChecked(true);
			else
				cbHihoki.setChecked(false);
			
			if("on".equals(preShindai))
				cbShindairetsuxya.setChecked(true);
			else
				cbShindairetsuxya.setChecked(false);
			
			if("on".equals(preExpress))
				cbYuuryoutokkyuu.setChecked(true);
			else
				cbYuuryoutokkyuu.setChecked(false);
			
			if("on".equals(preNozomi))
				cbNozomi.setChecked(true);
			else
				cbNozomi.setChecked(false);
			
			if("on".equals(preBus))
				cbBus.setChecked(true);
			else
				cbBus.setChecked(false);
			
			// Labels change only when a value is present. A missing sort or transfer leaves the
			// label from the layout.
			if(CommonUtility.isNotEmpty(preSort)){
				if(preSort.equals("sum")){
					DisplayOrder.setText(R.string.dt00600_TransferSum_txt);
				}else if(preSort.equals("transfer")){
					DisplayOrder.setText(R.string.dt00600_TransferTra_txt);
				}else{
					DisplayOrder.setText(R.string.dt00600_TransferDefault_txt);
				}
			}
			if(CommonUtility.isNotEmpty(preTransfer)){
				if(preTransfer.equals("slowly")){
					TransferTime.setText(R.string.dt00600_DisplaySlowly_txt);
				}else if(preTransfer.equals("slow")){
					TransferTime.setText(R.string.dt00600_DisplaySlow_txt);
				}else if(preTransfer.equals("fast")){
					TransferTime.setText(R.string.dt00600_DisplayFast_txt);
				}else{
					TransferTime.setText(R.string.dt00600_DisplayDefault_txt);
				}
			}
			
			// The use-type label is rebuilt only when both jr and privately have values.
			if(CommonUtility.isNotEmpty(preJr) && CommonUtility.isNotEmpty(prePrivately)){
				if(preJr.equals("on") && prePrivately.equals("on")){
					UseType.setText(R.string.dt00600_UseJrPrv_txt);
				}else if(preJr.equals("on")){
					UseType.setText(R.string.dt00600_UseJr_txt);
				}else if(prePrivately.equals("on")){
					UseType.setText(R.string.dt00600_UsePrv_txt);
				}else{
					UseType.setText("");
				}
			}
			
			
		}
		else{

			// Fresh form: arrival and via fields are cleared, all via areas hidden, and the date
			// label shows today followed by the now-time text instead of a clock time.
			actvArvEki.setText("");
			actvPassEki01.setText("");
			actvPassEki02.setText("");
			actvPassEki03.setText("");
			actvPassEki01area.setVisibility(View.GONE);
			actvPassEki02area.setVisibility(View.GONE);
			actvPassEki03area.setVisibility(View.GONE);
			
			Calendar cal = Calendar.getInstance();
			//祝日チェック
			int holiday = CommonUtility.getHoliday(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH)+1,
					cal.get(Calendar.DATE));
			
			String date = "";
			if(holiday == 1){
				date += CommonUtility.getFormatString(cal.getTime(), "yyyy/MM/dd （祝）")+"";
			}else{
				date += CommonUtility.getFormatYMDE(cal.getTime(), "yyyy/MM/dd") +"";
			}

			date += " " + getString(R.string.dt00600_nowtime_txt);
			btnSearchDate.setText(date);
			
			String a = btnSearchDate.getText().toString();
			if(a.contains("祝") || a.contains("（日）")){
				btnSearchDate.setTextColor(Color.RED);
			}
			else if(a.contains("土")){
				btnSearchDate.setTextColor(Color.BLUE);
			}
			else{
				btnSearchDate.setTextColor(Color.BLACK);
			}

			((RadioButton)rgSearchType.getChildAt(0)).setChecked(true);

			// All transport switches start on. jr and private default to on, max_route to "5",
			// nearexpress to "off", faretype to "ic" and use_pass to "on". The saved settings file
			// below overrides each value it holds.
			cbShinkansen.setChecked(true);
			cbHihoki.setChecked(true);
			cbShindairetsuxya.setChecked(true);
			cbYuuryoutokkyuu.setChecked(true);
			cbNozomi.setChecked(true);
			cbBus.setChecked(true);
			
			preJr = "on";
			prePrivately= "on";
			preMaxRoute = "5";
			preNearexpress = "off";
			preFaretype = "ic";
			preUsePass = "on";
			
			DisplayOrder.setText(R.string.dt00600_TransferDefault_txt);
			TransferTime.setText(R.string.dt00600_DisplayDefault_txt);
			UseType.setText(R.string.dt00600_UseJrPrv_txt);
			
			// 保存した設定値を適用する
			String setting = null;
			// A saved value replaces the default only when it is non-empty. "on" checks the
			// switch, and any other saved value unchecks it.
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "shinkansen");
			if (CommonUtility.isNotEmpty(setting)) {
				if("on".equals(setting)) {
					cbShinkansen.setChecked(true);
				} else {
					cbShinkansen.setChecked(false);
				}
			}
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "express");
			if (CommonUtility.isNotEmpty(setting)) {
				if("on".equals(setting)) {
					cbYuuryoutokkyuu.setChecked(true);
				} else {
					cbYuuryoutokkyuu.setChecked(false);
				}
			}
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "nozomi");
			if (CommonUtility.isNotEmpty(setting)) {
				if("on".equals(setting)) {
					cbNozomi.setChecked(true);
				} else {
					cbNozomi.setChecked(false);
				}
			}
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "shindai");
			if (CommonUtility.isNotEmpty(setting)) {
				if("on".equals(setting)) {
					cbShindairetsuxya.setChecked(true);
				} else {
					cbShindairetsuxya.setChecked(false);
				}
			}
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "airplane");
			if (CommonUtility.isNotEmpty(setting)) {
				if("on".equals(setting)) {
					cbHihoki.setChecked(true);
				} else {
					cbHihoki.setChecked(false);
				}
			}
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "bus");
			if (CommonUtility.isNotEmpty(setting)) {
				if("on".equals(setting)) {
					cbBus.setChecked(true);
				} else {
					cbBus.setChecked(false);
				}
			}

			// jr and privately are stored without a widget, and the use-type label is recomputed
			// only after both are read.
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "jr");
			if (CommonUtility.isNotEmpty(setting)) {
				preJr = setting;
			}

			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "privately");
			if (CommonUtility.isNotEmpty(setting)) {
				prePrivately = setting;
			}
			
			if(CommonUtility.isNotEmpty(preJr) && CommonUtility.isNotEmpty(prePrivately)){
				if(preJr.equals("on") && prePrivately.equals("on")){
					UseType.setText(R.string.dt00600_UseJrPrv_txt);
				}else if(preJr.equals("on")){
					UseType.setText(R.string.dt00600_UseJr_txt);
				}else if(prePrivately.equals("on")){
					UseType.setText(R.string.dt00600_UsePrv_txt);
				}else{
					UseType.setText("");
				}
			}


			// A saved sort sets both the label and preSort. Without one, preSort becomes "time"
			// and the default label stays.
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "sort");
			if (CommonUtility.isNotEmpty(setting)) {
				if(setting.equals("sum")){
					DisplayOrder.setText(R.string.dt00600_TransferSum_txt);
				}else if(setting.equals("transfer")){
					DisplayOrder.setText(R.string.dt00600_TransferTra_txt);
				}else{
					DisplayOrder.setText(R.string.dt00600_TransferDefault_txt);
				}
				preSort = setting;
			}else{
				preSort = "time"; 
			}

			// A saved transfer sets the label and preTransfer. Without one, preTransfer becomes
			// "normal".
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "transfer");
			if (CommonUtility.isNotEmpty(setting)) {
				if(setting.equals("slowly")){
					TransferTime.setText(R.string.dt00600_DisplaySlowly_txt);
				}else if(setting.equals("slow")){
					TransferTime.setText(R.string.dt00600_DisplaySlow_txt);
				}else if(setting.equals("fast")){
					TransferTime.setText(R.string.dt00600_DisplayFast_txt);
				}else{
					TransferTime.setText(R.string.dt00600_DisplayDefault_txt);
				}
				preTransfer = setting;
			}
			else{
				preTransfer = "normal"; 
			}

			// max_route, nearexpress, faretype and use_pass only replace the defaults set above.
			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "max_route");
			if (CommonUtility.isNotEmpty(setting)) {
				preMaxRoute = setting;
			}

			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "nearexpress");
			if (CommonUtility.isNotEmpty(setting)) {
				preNearexpress = setting;
			}

			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "faretype");
			if (CommonUtility.isNotEmpty(setting)) {
				preFaretype = setting;
			}

			setting = CommonUtility.getStrProperty(this, R.string.Comm_DT00600_Setting_File, "use_pass");
			if (CommonUtility.isNotEmpty(setting)) {
				preUsePass = setting;
			}
			
		}
		
		//追加ボタンの活性不活性処理
		checkAddEkiEnable();
		// 利用票コードを取得する
		requestRiyohi();
		
		// 履歴呼出し用データを取得する
		historyLst = CommonUtility.readFile(this, R.string.Comm_EKI_History_File);
		
		// Because the history is read here, at the end of bindInitEvents, bindEkiInputEvents can
		// build its adapters from it.
		Log.v(TAG, "[size of history is] " + historyLst.length);
		
	}
	
	/**
	 * 駅名入力関連イベント設定
	 */
	private void bindEkiInputEvents() {
		
		// 履歴呼出し用Adapterを準備する
		focusAdapter1 = new ActvAdapter(
				this,android.R.layout.simple_spinner_item,android.R.id.text1,historyLst);
		// Each field gets its own adapter over the same history array, so suggestions loaded for
		// one field do not replace another field's list.
		focusAdapter2 = new ActvAdapter(
				this,android.R.layout.simple_spinner_item,android.R.id.text1,historyLst);
		focusAdapter3 = new ActvAdapter(
				this,android.R.layout.simple_spinner_item,android.R.id.text1,historyLst);
		focusAdapter4 = new ActvAdapter(
				this,android.R.layout.simple_spinner_item,android.R.id.text1,historyLst);
		focusAdapter5 = new ActvAdapter(
				this,android.R.layout.simple_spinner_item,android.R.id.text1,historyLst);
	
		// A threshold of 1 lets the dropdown filter start from the first typed character.
		actvDepEki.setThreshold(1);
		actvArvEki.setThreshold(1);
		actvPassEki01.setThreshold(1);
		actvPassEki02.setThreshold(1);
		actvPassEki03.setThreshold(1);
		
		// With more than five history entries, each dropdown is 5.75 item heights tall and
		// scrolls. For example, an item height of 48 gives 276. With five or fewer entries it
		// wraps its content.
		if(historyLst.length > 5){
			actvDepEki.setDropDownHeight((int)(CommonUtility.getItemHeight(this)*5.75));
			actvArvEki.setDropDownHeight((int)(CommonUtility.getItemHeight(this)*5.75));
			actvPassEki01.setDropDownHeight((int)(CommonUtility.getItemHeight(this)*5.75));
			actvPassEki02.setDropDownHeight((int)(CommonUtility.getItemHeight(this)*5.75));
			actvPassEki03.setDropDownHeight((int)(CommonUtility.getItemHeight(this)*5.75));
			
			Log.v(TAG, "" + CommonUtility.getItemHeight(this));
			
		}else{
			actvDepEki.setDropDownHeight(LayoutParams.WRAP_CONTENT);
			actvArvEki.setDropDownHeight(LayoutParams.WRAP_CONTENT);
			actvPassEki01.setDropDownHeight(LayoutParams.WRAP_CONTENT);
			actvPassEki02.setDropDownHeight(LayoutParams.WRAP_CONTENT);
			actvPassEki03.setDropDownHeight(LayoutParams.WRAP_CONTENT);
		}
		actvDepEki.setAdapter(focusAdapter1);
		actvArvEki.setAdapter(focusAdapter2);
		actvPassEki01.setAdapter(focusAdapter3);
		actvPassEki02.setAdapter(focusAdapter4);
		actvPassEki03.setAdapter(focusAdapter5);
		
		//出発地、目的地、経由地1、経由地2、経由地3
		bindTextChangeEvents(actvDepEki, focusAdapter1);
		bindTextChangeEvents(actvArvEki, focusAdapter2);
		bindTextChangeEvents(actvPassEki01, focusAdapter3);
		bindTextChangeEvents(actvPassEki02, focusAdapter4);
		bindTextChangeEvents(actvPassEki03, focusAdapter5);
		
		
	}
	
	/**
	 * Wires one station field to its adapter. The history shows when the field is empty and is
	 * clicked or gains focus. Typed text sends a suggestion request, and picking an item marks the
	 * field so that the text it sets is not sent again.
	 */
	private void bindTextChangeEvents(final InstantAutoCompleteTextView actv, final ActvAdapter adapter) {
		actv.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v(TAG, "invoke onClick() on actv");
						// Clicking a field that already has text does nothing, so the suggestions
						// for that text stay in place.
						if (CommonUtility.isNotEmpty(actv.getText().toString())) {
							return;
						}
						if (historyLst.length > 0) {
							adapter.setData(historyLst);
							if(historyLst.length > 5){
								actv.setDropDownHeight((int)(CommonUtility.getItemHeight(context)*5.75));
								Log.v(TAG, "" + CommonUtility.getItemHeight(context));
							}else{
								actv.setDropDownHeight(LayoutParams.WRAP_CONTENT);
							}
							
							actv.showDropDown();
						}
					}
				});
		
		actv.setOnFocusChangeListener(
				new OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus){
						Log.v(TAG, "invoke onFocusChange() on actv");
						// During a swap, gaining focus must not reopen the history.
						if (!showingFlg) return;
						if (hasFocus) {
							if (historyLst.length > 0) {
								adapter.setData(historyLst);
								if(historyLst.length > 5){
									actv.setDropDownHeight((int)(CommonUtility.getItemHeight(context)*5.75));
									Log.v(TAG, "" + CommonUtility.getItemHeight(context));
								}else{
									actv.setDropDownHeight(LayoutParams.WRAP_CONTENT);
								}
								actv.showDropDown();
							}
						}
					}
				});
		
		actv.setOnKeyListener(
				new OnKeyListener(){
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event){
						// Delete clears fromSuggestion, so editing a picked name asks for fresh
						// suggestions. Returning false lets the key reach the field.
						if (keyCode == KeyEvent.KEYCODE_DEL) {
							fromSuggestion = null;
						}
						return false;
					}
				});
		actv.addTextChangedListener(
				new TextWatcher(){
					public void onTextChanged(
							CharSequence s, int start, int before, int count) {
					}
					public void beforeTextChanged(
							CharSequence s, int start, int count, int after) {
					}
					public void afterTextChanged(Editable s) {
						Log.v(TAG, "invoke afterTextChanged() on actv");
						
						long time = System.currentTimeMillis();
						// Repeats are dropped: if "shi" was handled 400 ms ago and the text is
						// still "shi", the call returns. If the text is now "shin", or more than
						// 1000 ms have passed, it continues.
						if(searchTime + 1000 > time && searchWords.equals(actv.getText().toString())){
							Log.v("連続検索防止", String.valueOf(time - searchTime) + "(ms), words=" + actv.getText().toString());
							return;
						}
						// The time and text are recorded before the showingFlg check, so texts set
						// during a swap also count as the latest change.
						searchTime = System.currentTimeMillis();
						searchWords = actv.getText().toString();
						
						if (!showingFlg) return;
						// An emptied field gets the history back in its adapter, but the dropdown
						// is not opened here.
						if (CommonUtility.isEmpty(actv.getText().toString())) {
							// 履歴呼出し用Adapterを設定する
							if (historyLst.length > 0) {
								adapter.setData(historyLst);
								if(historyLst.length > 5){
									actv.setDropDownHeight((int)(CommonUtility.getItemHeight(context)*5.75));
									Log.v(TAG, "" + CommonUtility.getItemHeight(context));
								}else{
									actv.setDropDownHeight(LayoutParams.WRAP_CONTENT);
								}
							}
							
						} else { 
							// If the change came from picking an item in this same field, the flag
							// is cleared and nothing is requested. Otherwise this field and
							// adapter become the target for handlerNs before the request goes out.
							if (fromSuggestion == null || actv != fromSuggestion) {
								fromSuggestion = null;
								focusAdapter = adapter;
								focusActv = actv;
								requestEkiSuggestion(actv.getText().toString());
							} else {
								fromSuggestion = null;
							}
						}
					}
				});
		
		actv.setOnItemClickListener(
				new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int posi, long l){
						CommonUtility.hideSoftInput(
								DT00600.this, actv);
						// Picking an item sets the field's text, which reaches afterTextChanged
						// next. Marking the field makes that call skip the request.
						fromSuggestion = actv;
					}
				});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hides the keyboard and returns false, so the touch is not consumed here.
		hideKeyboad();
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity hides the keyboard before normal dispatch
		// continues.
		hideKeyboad();
		return super.dispatchTouchEvent(event);
	}
	
	protected void hideKeyboad() {
		// After the keyboard is hidden from the dummy view's window, focus moves to that view,
		// which takes focus away from the station fields.
		View v = (View)findViewById(R.id.dummy);
		CommonUtility.hideSoftInput(this,v);
		
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		v.requestFocus();
	}

	private void bindDateSetEvents() {
		btnSearchDate.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						//利用票が未取得であれば日時設定画面を開かない
						if(jsec0001dto == null || jsec0001dto.riyohiJohos.size() == 0)
						{
							return;
						}
						
						// Builds date, time and search type from the label for DT00604, which is
						// started as the group's sub screen.
						SearchResultParams resultParams = new SearchResultParams();
						
						int[] yms = null;
						String[] hnms = null;
						String dateTime = btnSearchDate.getText().toString();
						// The time part is everything after the first "）". If the label has none,
						// indexOf returns -1 and substring(0) keeps the whole label.
						String ymStr = dateTime.substring(dateTime.indexOf("）") + 1);
						
						//現在時刻選択時の対応
						if(ymStr.indexOf(getString(R.string.dt00600_nowtime_txt)) != -1){
							Calendar cal = Calendar.getInstance();
							// When the label shows the now-time text, the current clock time is
							// used instead, formatted "H:mm", for example "7:03".
							ymStr = CommonUtility.getFormatString(cal.getTime(), "H:mm");
						}
						// The now-time text is also removed from the string used for the date, so
						// only the date parts reach the parser.
						dateTime = dateTime.replace(getString(R.string.dt00600_nowtime_txt), "");
						if(ymStr.startsWith(" ")){
							ymStr = ymStr.substring(1,ymStr.length());
						}
						// yms holds year, month and day at indexes 0 to 2, and hnms holds hour and
						// minute as strings.
						yms = CommonUtility.parseYMD4DateString(dateTime);
						hnms = CommonUtility.parseHMTimeString(ymStr);
						
						resultParams.year = yms[0];
						resultParams.month = yms[1];
						resultParams.day = yms[2];
						resultParams.hour = Integer.parseInt(hnms[0]);
						resultParams.minute = Integer.parseInt(hnms[1]);
						resultParams.search_type = getSearchType();
						
						String param = resultParams.toString();
						
						Intent intent = new Intent();
						intent.setClass(
								DT00600.this,
								DT00604.class);
						intent.putExtra("params", param);
						mParent.destroySubActivity();
						mParent.startSubActivity("DT00604", intent);
					}
				});
		
		//ホームボタン
		ImageButton btnhome = (ImageButton)findViewById(R.id.btn_home);
		btnhome.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						
						// The base station name and its id come from the settings file of DT00300.
						String baseStation = CommonUtility.getStrProperty(DT00600.this, R.string.file_activity_dt00300_settings, "kiJyonEki");
						String baseStationID = CommonUtility.getStrProperty(DT00600.this, R.string.file_activity_dt00300_settings, "kiJyonEkiId");

						// Departure is cleared here. callback002 later sets arrival to the base
						// station and departure to the nearby station the user picks.
						actvDepEki.setText("");
						
						
						if (CommonUtility.isNotEmpty(baseStation)) {
							
							String hintText = getString(R.string.dt00600_baseEki) + "：" + baseStation;
							SpannableString ss = new SpannableString(hintText);

							ss.setSpan(new RelativeSizeSpan(0.8f), 0,
									getString(R.string.dt00600_baseEki).length(),
									Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							
							//基準駅IDから駅名を取得する
						    requestEkiName(baseStationID);
						} else {
							
							
							// With no base station saved, an alert shows M0079, and its OK button
							// moves the group to DT00300.
							AlertDialog.Builder ad = new AlertDialog.Builder(DT00600.this);
							ad.setIcon(android.R.drawable.ic_dialog_alert);
							ad.setMessage(getString(R.string.Message_M0079));
							ad.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(context,DT00300.class);
									mParent.moveActivityFromGroup(intent);
								}
							});
							ad.create().show();
						}
					}
				});
	}


	private void bindSearchEvents() {
		btnSearch.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A search needs both departure and arrival; via stations are optional.
						String txt = "";
						//出発駅入力チェック
						txt = actvDepEki.getText().toString();
						if (CommonUtility.isEmpty(txt)) {
							CommonUtility.showErrorMessage(DT00600.this,R.string.Message_M0009);
							return;
						}
						txt = actvArvEki.getText().toString();
						if (CommonUtility.isEmpty(txt)) {
							CommonUtility.showErrorMessage(DT00600.this,R.string.Message_M0010);
							return;
						}
						
						String param = createSearchRouteResultParams();
						
						Log.v(TAG, "[searchRouteParams is]\n" + param);
						Intent intent = new Intent();
						// previousGamenID "DT00600" travels to DT00601. onActivityResult restores
						// only data whose previousGamenID is "DT00601".
						intent.setClass(DT00600.this,DT00601.class);
						intent.putExtra("params", param);
						intent.putExtra("previousGamenID", "DT00600");
						mParent.moveActivityFromGroup(intent);
					}
				});
	}

	private void bindOtherEvents() {
		//駅名入れ替えボタン押下
		btnExchangeEki.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing showingFlg and emptying every adapter keeps the text and focus
						// listeners from opening dropdowns or requesting suggestions while setText
						// runs on the fields.
						showingFlg = false;
						focusAdapter1.setData(null);
						focusAdapter2.setData(null);
						focusAdapter3.setData(null);
						focusAdapter4.setData(null);
						focusAdapter5.setData(null);
						
						switchText(actvDepEki, actvArvEki);
						
						// Filled via slots end up in reverse order at the top. For example, with
						// A, empty, C, swapping 1 and 3 gives C, empty, A, and swapping 2 and 3
						// gives C, A, empty. A single filled first slot, or no filled slots,
						// leaves the via fields unchanged. Area visibility is not changed.
						boolean[] status = checkPassEkiStatus();
						//経由駅1～3の入力有無
						
						if(!status[0] && status[1] && !status[2]){
							switchText(actvPassEki01, actvPassEki02);
						}else if(!status[0] && !status[1] && status[2]){
							switchText(actvPassEki01, actvPassEki03);
						}else if(status[0] && status[1] && !status[2]){
							switchText(actvPassEki01, actvPassEki02);
						}else if(status[0] && !status[1] && status[2]){
							switchText(actvPassEki01, actvPassEki03);
							switchText(actvPassEki02, actvPassEki03);
						}else if(!status[0] && status[1] && status[2]){
							switchText(actvPassEki01, actvPassEki03);
						}else if(status[0] && status[1] && status[2]){
							switchText(actvPassEki01, actvPassEki03);
						}
						showingFlg = true;
					}
				});
		
		//経由駅追加ボタン押下
		btnaddEki.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btnClick) return;
				btnClick = true;
				// Reveals the first hidden area, in the order 1, 2, 3.
				if(actvPassEki01area.getVisibility() == View.GONE){
					actvPassEki01area.setVisibility(View.VISIBLE);
				}
				else if(actvPassEki02area.getVisibility() == View.GONE){
					actvPassEki02area.setVisibility(View.VISIBLE);
				}else if(actvPassEki03area.getVisibility() == View.GONE){
					actvPassEki03area.setVisibility(View.VISIBLE);
				}
				
				mParent.setMainHeight(countPassEkiVisible());
				checkAddEkiEnable();
				btnClick = false;
			}
		});
		
		//経由駅3クローズボタン
		btn_close_via3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btnClick) return;
				btnClick = true;
				// Closing via 3 hides its area and clears its text.
				actvPassEki03area.setVisibility(View.GONE);
				actvPassEki03.setText("");
				checkAddEkiEnable();
				mParent.setMainHeight(countPassEkiVisible());
				btnClick = false;
			}
		});
		//経由駅2クローズボタン
		btn_close_via2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btnClick) return;
				btnClick = true;
				// Closing via 2 while via 3 is shown moves via 3's text into via 2 and hides via
				// 3. The last shown area is always the one hidden, so visible areas stay packed
				// from slot 1.
				if(actvPassEki03area.getVisibility() == View.VISIBLE){
					if(CommonUtility.isNotEmpty(actvPassEki03.getText().toString())){
						actvPassEki02.setText(actvPassEki03.getText().toString());
					}else{
						actvPassEki02.setText("");
					}
					actvPassEki03area.setVisibility(View.GONE);
					actvPassEki03.setText("");
				}else{
					actvPassEki02area.setVisibility(View.GONE);
					actvPassEki02.setText("");
				}
				checkAddEkiEnable();
				mParent.setMainHeight(countPassEkiVisible());
				btnClick = false;
			}
		});

		//経由駅1クローズボタン
		btn_close_via1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btnClick) return;
				btnClick = true;
				// Closing via 1 shifts the later texts up one slot and hides the last visible
				// area. For example, A, B, C becomes B, C with area 3 hidden.
				if(actvPassEki03area.getVisibility() == View.VISIBLE){
					if(CommonUtility.isNotEmpty(actvPassEki03.getText().toString())){
						actvPassEki01.setText(actvPassEki02.getText().toString());
						actvPassEki02.setText(actvPassEki03.getText().toString());
					}else{
						actvPassEki01.setText(actvPassEki02.getText().toString());
						actvPassEki02.setText("");
					}
					actvPassEki03area.setVisibility(View.GONE);
					actvPassEki03.setText("");
				}else if(actvPassEki02area.getVisibility() == View.VISIBLE){
					
					if(CommonUtility.isNotEmpty(actvPassEki02.getText().toString())){
						actvPassEki01.setText(actvPassEki02.getText().toString());
					}else{
						actvPassEki01.setText("");
					}
					actvPassEki02area.setVisibility(View.GONE);
					actvPassEki02.setText("");
				}else{
					actvPassEki01area.setVisibility(View.GONE);
					actvPassEki01.setText("");
				}
				checkAddEkiEnable();
				mParent.setMainHeight(countPassEkiVisible());
				btnClick = false;
			}
		});
		
		//近くの駅ボタン押下
		btnNearStation.setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty provider name accepts either GPS or network. With neither
						// enabled, the parent asks for location permission.
						if (isGpsOrNerWorkEnabled("")) {
							callShowNear();
						}else{
							mParent.doGeolocationPermissionsShowPrompt("DT00600");
						}
					}
				});
	}
	/**
	 * 近くの駅を表示し、選択駅を出発駅に設定する
	 */
	protected void callShowNear(){
		showNearStation(context,new IEkiClickListener() {
			
			@Override
			public void onEkiClick(String ekiStr)
			{
				// The chosen nearby station only fills departure; no search starts.
				actvDepEki.setText(ekiStr);
			}
		});
	}
	
	private Integer countPassEkiVisible(){
		// Counts the visible via areas, from 0 to 3.
		Integer count = 0;
		if(actvPassEki01area.getVisibility() == View.VISIBLE){
			count++;
		}
		if(actvPassEki02area.getVisibility() == View.VISIBLE){
			count++;
		}
		if(actvPassEki03area.getVisibility() == View.VISIBLE){
			count++;
		}
		return count;
		
	}
	
	private boolean[] checkPassEkiStatus(){
		// Entry i is true when via field i+1 holds non-empty text.
		boolean[] status = new boolean[3];
		
		if(CommonUtility.isNotEmpty(actvPassEki01.getText().toString())){
			status[0] = true;
		}else{
			status[0] = false;
		}
		
		if(CommonUtility.isNotEmpty(actvPassEki02.getText().toString())){
			status[1] = true;
		}else{
			status[1] = false;
		}
		
		if(CommonUtility.isNotEmpty(actvPassEki03.getText().toString())){
			status[2] = true;
		}else{
			status[2] = false;
		}
		
		
		return status;
	}
	
	private void switchText(AutoCompleteTextView aeto1,AutoCompleteTextView aeto2){
		// Exchanges the two fields' texts through a temporary copy of the first.
		String tmp = aeto1.getText().toString();
		aeto1.setText(aeto2.getText().toString());
		aeto2.setText(tmp);
	}

	/**
	 * 駅名取得要求
	 */
	public void requestEkiName(String eki_id) {
		
		Log.v(TAG, "invoke requestEkiName() for JSEC0002");
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("target", "JSEC0002");
		map.put("ekiid", "" + eki_id);
        
		// The query names JSEC0002 and the station id. callback002 receives the CSV reply.
		CommonUtility.loadCsv("target=JSEC0002&ekiid=" + eki_id,callback002);
	}
	
	/**
	 * 利用票取得要求
	 */
	private void requestRiyohi() {
		Log.v(TAG, "invoke requestRiyohi() for JSEC0001");
	
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("target", "JSEC0001");
		map.put("type", "0");
       
		// The query names JSEC0001 with type 0. callback001 receives the CSV reply.
		CommonUtility.loadCsv("target=JSEC0001&type=0",callback001);
	}
	
	/**
	 * 駅名候補要求
	 */
	private void requestEkiSuggestion(String word) {	
		Log.v(TAG, "invoke requestRiyohi() for ns.cgi");
		
		//非同期リクエスト
		try {
			// The word is URL-encoded as UTF-8, which every Java platform supports, and the
			// request uses a 20000 ms timeout. handlerNs receives the reply.
			CommonUtility.requestCsv(this,
					"https://timetable-search.example/hyperdia/digital2_c/cgi/ns.cgi", URLEncoder.encode(word, "utf-8"),
					20000, handlerNs, false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * GPSまたはネットワークの位置情報が有効か
	 */
	public boolean isGpsOrNerWorkEnabled(String provider) {
		// getProviders(true) lists only enabled providers. "gps" or "network" checks that one
		// provider, and any other name accepts either. An empty or null list gives false.
		LocationManager lm = (LocationManager)getSystemService(LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		if (providers != null && providers.size() != 0) {
			if ("gps".equals(provider)) {
				return providers.contains("gps");
			}
			if ("network".equals(provider)) {
				return providers.contains("network");
			}
			return providers.contains("gps") || providers.contains("network");
		}
		return false;
	}
	
	/**
	 * 駅名取得コールバック
	 */
	CommonUtility.Callback callback002 = new CommonUtility.Callback() {
		public void invoke(String csvStr) {
			
			// analyzeJSEC0002Csv has already shown the error message, so an error reply just stops
			// here.
			JSEC0002DTO dto = analyzeJSEC0002Csv(csvStr);
			
			if(dto.errorJoho.isError())
			{
				return;
			}
			
			String name = dto.hyperEkiJoho.getName();
			
			if (DT00600.this.isGpsOrNerWorkEnabled("")) {
				
				// Arrival becomes the base station's name. The nearby station the user picks
				// becomes departure, and the search then starts at once with DT00601.
				actvArvEki.setText(name);
				
				showNearStation(context,new IEkiClickListener() {
					
					@Override
					public void onEkiClick(String ekiStr)
					{
						actvDepEki.setText(ekiStr);
						
						String param = createSearchRouteResultParams();
						Log.v(TAG, "[searchRouteParams is]\n" + param);
						Intent intent = new Intent();
						intent.setClass(DT00600.this,DT00601.class);
						intent.putExtra("params", param);
						intent.putExtra("previousGamenID", "DT00600");
						mParent.moveActivityFromGroup(intent);
					}
				});
				
			}else{
				//位置情報の許可を求める
				mParent.doGeolocationPermissionsShowPrompt("DT00600"
						,REQUEST_FINE_LOCATION_HOME);
			}
			
		}
	};
	/**
	 * 利用票取得
	 */
	CommonUtility.Callback callback001 = new CommonUtility.Callback() {

		public void invoke(String csvStr) {
			// The DTO is cleared before parsing, so a failed reply leaves no older fee data
			// behind.
			jsec0001dto = null;
			JSEC0001DTO dto = analyzeJSEC0001Csv(csvStr);
			
			if(dto.errorJoho.isError())
			{
				return;
			}
			
			jsec0001dto = dto;
		}

	};
	
	/**
	 * 駅名候補の受信
	 */
	Handler handlerNs = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message with arg1 of 0 is dropped.
			if (msg.arg1 == 0) {
				return;
			}
			// If the target field was emptied meanwhile, the reply is ignored and the history
			// stays in its adapter.
			if (CommonUtility.isEmpty(focusActv.getText().toString())) {
				return;
			}
			Log.v(TAG, "[handlerNs receive csv]\n" + msg.obj.toString());
			
			String csv = (String)msg.obj;
			// "A,B,C" splits into three names. An empty reply splits into one empty string, which
			// the isNotEmpty check rejects.
			String[] names = csv.split(",");
			if (names.length > 0 && CommonUtility.isNotEmpty(csv)) {
				focusAdapter.setData(names);
				if(names.length > 5){
					focusActv.setDropDownHeight((int)(CommonUtility.getItemHeight(context)*5.75));
				}else{
					focusActv.setDropDownHeight(LayoutParams.WRAP_CONTENT);
				}
			}
		}
	};


	private JSEC0002DTO analyzeJSEC0002Csv(String csvStr) {
		String[] lines = csvStr.split("\n");
		
		JSEC0002DTO dto = new JSEC0002DTO();
		
		ErrorJoho errorJoho = new ErrorJoho(lines[1]);
		
		dto.errorJoho = errorJoho;
		
		if(!"0".equals(errorJoho.getErrCode()))
		{
			CommonUtility.showErrorMessage(DT00600.this, errorJoho.getErrMsg());
		}
		else
		{
			dto.hyperEkiJoho = new HyperEkiJoho(lines[2]);
		}
		return dto;
	}
	
	private JSEC0001DTO analyzeJSEC0001Csv(String csvStr) {
		
		String[] lines = csvStr.split("\n");

		int line_len = lines.length;
		
		JSEC0001DTO dto = new JSEC0001DTO();
		
		int riyohi_type_line_start_num = 0;
		int riyohi_type_line_end_num = 0;
		int riyo_type_len = 0;
		
		int riyohi_line_start_num = 0;
		int riyohi_line_end_num = 0;
		int riyo_len = 0;
		

		for (int i = 0; i < line_len; i++)
		{
			String current_line = lines[i];
			if (i == 1) {
				dto.errorJoho = new ErrorJoho(current_line);
			}
			else if (i == 2) {
				// Setting start to 2 keeps this count line out of the fee-type branch, which needs
				// i > 2.
				riyo_type_len = Integer.parseInt(current_line);
				riyohi_type_line_end_num = riyo_type_len + 2;
				riyohi_type_line_start_num = 2;
			}
			else if (riyo_type_len > 0
					&& i > riyohi_type_line_start_num
					&& i <= riyohi_type_line_end_num) {
				RiyohiTypeJoho joho = new RiyohiTypeJoho(current_line);
				dto.riyohiTypeJohos.add(joho);
			}
			else if (riyo_type_len > 0
					&& i == riyohi_type_line_end_num + 1) {
				
				// Clearing riyo_type_len stops the fee-type branches, so the remaining lines fall
				// to the fee-entry branch. If N is 0, this count line is never read and no fee
				// entries are added.
				riyo_len =  Integer.parseInt(current_line);
				riyohi_line_end_num = i + riyo_len;
				riyohi_line_start_num = i;
				riyo_type_len = 0;
				
			}
			else if (riyo_len > 0) {
				RiyohiJoho riyohiJoho = new RiyohiJoho(current_line);
				dto.riyohiJohos.add(riyohiJoho);
			}
		}
		
		return dto;
	}

	/**
	 * 時（0～23）の選択肢
	 */
	private String[] getHours(){
		// Hour choices "0" to "23", without padding.
		String[] txts = new String[24];
		for (int i = 0; i <= 23; i ++) {
			txts[i] = i + "" ;
		}
		return txts;
	}
	
	/**
	 * 分（00～59）の選択肢
	 */
	private String[] getMinutes(){
		// Minute choices for 0 to 59, each passed through CommonUtility.addZero with width 2.
		String[] txts = new String[60];
		for (int i = 0; i <= 59; i ++) {
			txts[i] = CommonUtility.addZero(i, 2);
		}
		return txts;
	}
	
	/**
	 * 画面の入力内容から探索パラメータを作成する
	 * @return
	 */
	private String createSearchRouteResultParams(){
		// Reads stations, date, time, search type and switches from the widgets. The remaining
		// options come from the pre* strings, with defaults where they are empty, and the pass
		// flag comes from exparam.
		SearchResultParams resultParams = new SearchResultParams();
		
		int[] yms = null;
		String[] hnms = null;
		
		resultParams.dep_node = actvDepEki.getText().toString();
		resultParams.arv_node = actvArvEki.getText().toString();
		
		resultParams.via_node01 = actvPassEki01.getText().toString();
		resultParams.via_node02 = actvPassEki02.getText().toString();
		resultParams.via_node03 = actvPassEki03.getText().toString();
		
		String dateTime = btnSearchDate.getText().toString();
		// The last five characters of the label hold the time. For example, "... 12:30" gives
		// "12:30", and "... 9:05" gives " 9:05", whose space is removed below.
		String ymStr = dateTime.substring(dateTime.length() - 5, dateTime.length());
		//現在時刻選択時の対応
		if(ymStr.indexOf(getString(R.string.dt00600_nowtime_txt)) != -1){
			Calendar cal = Calendar.getInstance();
			ymStr = CommonUtility.getFormatString(cal.getTime(), "H:mm");
		}
		// A "）" leads the 5-character slice when the time has four characters ("9:5"). It is
		// removed before the space after it, so parseHMTimeString gets only the time.
		if(ymStr.startsWith("）")){
			ymStr = ymStr.substring(1,ymStr.length());
		}
		if(ymStr.startsWith(" ")){
			ymStr = ymStr.substring(1,ymStr.length());
		}
		yms = CommonUtility.parseYMD4DateString(dateTime);
		hnms = CommonUtility.parseHMTimeString(ymStr);
		
		resultParams.year = yms[0];
		resultParams.month = yms[1];
		resultParams.day = yms[2];
		resultParams.hour = Integer.parseInt(hnms[0]);
		resultParams.minute = Integer.parseInt(hnms[1]);
		resultParams.search_type = getSearchType();
		
		// Each switch sends its current checked state.
		resultParams.shinkansen = cbShinkansen.isChecked();
		resultParams.airplane = cbHihoki.isChecked();
		resultParams.shindai = cbShindairetsuxya.isChecked();
		resultParams.express = cbYuuryoutokkyuu.isChecked();
		resultParams.nozomi = cbNozomi.isChecked();
		resultParams.bus = cbBus.isChecked();
		
		// Only the exact string "on" turns jr, privately and nearexpress on. A missing value
		// counts as off.
		if("on".equals(preJr)){
			resultParams.jr = true;
		}else{
			resultParams.jr = false;
		}
		if("on".equals(prePrivately)){
			resultParams.privately = true;
		}else{
			resultParams.privately = false;
		}
		if(CommonUtility.isNotEmpty(preSort)){
			resultParams.sort = preSort;
		}else{
			resultParams.sort = "time"; 
		}
		// max_route must parse as an integer when present; when empty it is 5.
		if(CommonUtility.isNotEmpty(preMaxRoute)){
			resultParams.max_route = Integer.parseInt(preMaxRoute); 
		}else{
			resultParams.max_route = 5;
		}
		if(CommonUtility.isNotEmpty(preTransfer)){
			resultParams.transfer = preTransfer;
		}else{
			resultParams.transfer = "normal"; 
		}
		
		if("on".equals(preNearexpress)){
			resultParams.nearexpress = true;
		}else{
			resultParams.nearexpress = false;
		}
		if(CommonUtility.isNotEmpty(preFaretype)){
			resultParams.faretype = preFaretype;
		}else{
			resultParams.faretype = "ic";
		}
		if("on".equals(preUsePass)){
			resultParams.use_pass = "on";
		}else{
			resultParams.use_pass = "off";
		}
		
		// All three pass flags start empty, and at most one becomes "on" according to exparam.
		resultParams.jrpass = "";
		resultParams.zipangu = "";
		resultParams.kippu18 = "";
		
		if(!exparam.isEmpty()){
			if(exparam.equals("jrp")){
				resultParams.jrpass = "on";
			}else if(exparam.equals("zipangu")){
				resultParams.zipangu = "on";
			}else if(exparam.equals("18kippu")){
				resultParams.kippu18 = "on";
			}
		}
		
		return resultParams.toString();
	}
	
	private String getSearchType(){
		// Any id other than rg1 to rg3, including -1 when nothing is checked, yields "lasttrain".
		String searchType = "";
		//検索条件取得
		int selectedID = rgSearchType.getCheckedRadioButtonId();
		if (selectedID == R.id.dt00600_rg1) {
			searchType = "departure"; //出発
		} else if (selectedID == R.id.dt00600_rg2) {
			searchType = "arrival"; //到着
		} else if (selectedID == R.id.dt00600_rg3) {
			searchType = "firsttrain"; //始発
		} else {
			searchType = "lasttrain"; //終電
		}
		
		return searchType;
	}
	
	/**
	 * 並び順に対して位置を返す
	 *  0 time
	 *  1 sum
	 *  2 その他
	 * @param sort
	 * @return
	 */
	private int getDisplayOrderPos(String sort){
		// "time" maps to 0, "sum" to 1, and any other value to 2.
		int value = 0;
		
		if("time".equals(sort)){
			value = 0;
		}else if("sum".equals(sort)){
			value = 1;
		}else{
			value = 2;
		}
		
		return value;
	}
	
	/**
	 * 乗り継ぎ時間に対して位置を返す
	 *  @param transfer
	 *  0 normal
	 *  1 slowly
	 *  2 slow
	 *  3 その他
	 */
	private int getTransferTimePos(String transfer){
		// "normal" maps to 0, "slowly" to 1, "slow" to 2, and any other value, "fast" included, to
		// 3.
		int value = 0;
		if("normal".equals(transfer)){
			value = 0;
		}else if("slowly".equals(transfer)){
			value = 1;
		}else if("slow".equals(transfer)){
			value = 2;
		}else{
			value = 3;
		}
		return value;
	}
	
	/**
	 * 駅名履歴のポップアップを表示する
	 * @param actv
	 */
	private void createHistoryPopupList(final AutoCompleteTextView actv) {
		// Shows the history in a focusable popup under the field, as wide as the field.
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,android.R.id.text1, historyLst);
		
		ListView lvLst = new ListView(this);
		lvLst.setLayoutParams(new RelativeLayout.LayoutParams(actv.getWidth(), LayoutParams.WRAP_CONTENT));
		lvLst.setAdapter(adp);
		lvLst.setBackgroundResource(android.R.drawable.alert_light_frame);
		
		historyWin = new PopupWindow(lvLst, actv.getWidth(), LayoutParams.WRAP_CONTENT);
		historyWin.setFocusable(true);
		historyWin.setOutsideTouchable(true);
		// setOutsideTouchable dismisses on outside touches only when the popup has a background
		// drawable, hence the empty BitmapDrawable.
		historyWin.setBackgroundDrawable(new BitmapDrawable());
		
		lvLst.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key dismisses the popup; returning false lets the key continue.
				historyWin.dismiss();
				return false;
			}
		});
		
		lvLst.setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.v(TAG,"onItemClick on historyWin, position is" + position);
						TextView tv = (TextView)view.findViewById(android.R.id.text1);
						
						// Copies the tapped row's text into the field, closes the popup and hides
						// the keyboard.
						actv.setText(tv.getText().toString());
						
						historyWin.dismiss();
						
						actv.clearFocus();
						CommonUtility.hideSoftInput(DT00600.this, actv);
					}
				});
		
		historyWin.update();
		historyWin.showAsDropDown(actv, 0, 0);
	}
	
	@Override
	protected void onClickBack()
	{
		// Back simply ends this activity.
		finish();
	}

	@Override
	protected void onClickBookmark()
	{
		//ブックマークにお気に入りとして保存する
		Log.v(TAG, "invoke onClick() on btnBookMark");
		
		String depNode = actvDepEki.getText().toString();
		String arvNode = actvArvEki.getText().toString();
		
		StringBuilder info = new StringBuilder();

		// The bookmark stores stations, switches and options in the same key=value form as the
		// search parameters.
		info.append("gamenid=") .append("DT00600");
		info.append("&dep_node=").append(depNode);
		info.append("&arv_node=").append(arvNode);
		info.append("&via_node01=").append(actvPassEki01.getText().toString());
		info.append("&via_node02=").append(actvPassEki02.getText().toString());
		info.append("&via_node03=").append(actvPassEki03.getText().toString());
		// Date, time and search type are stored empty, so opening the bookmark falls back to the
		// current date and time and to departure.
		info.append("&year=");
		info.append("&month=");
		info.append("&day=");
		info.append("&hour=");
		info.append("&minute=");
		info.append("&search_type=");
		info.append("&shinkansen=").append(getBooleanString(cbShinkansen.isChecked()));
		info.append("&airplane=").append(getBooleanString(cbHihoki.isChecked()));
		info.append("&shindai=").append(getBooleanString(cbShindairetsuxya.isChecked()));
		info.append("&express=").append(getBooleanString(cbYuuryoutokkyuu.isChecked()));
		info.append("&nozomi=").append(getBooleanString(cbNozomi.isChecked()));
		info.append("&bus=").append(getBooleanString(cbBus.isChecked()));
		info.append("&jr=").append(preJr);
		info.append("&privately=").append(prePrivately );
		info.append("&sort=").append(preSort);
		info.append("&transfer=").append(preTransfer);
		info.append("&max_route=").append(preMaxRoute);
		info.append("&nearexpress=").append(preNearexpress);
		// The fare type is stored under init_faretype, the key saveRiyoHistory also writes.
		info.append("&init_faretype=").append(preFaretype);
		
		Log.v("DT00600_bookmark",info.toString());
		
		Bookmark bookmark = new Bookmark("DT00600");
		// The brief is the bookmark hint followed by "departure～arrival", and the same text is
		// passed to saveBookmark.
		bookmark.setBrief(getString(R.string.dt00600_bookmarkHint) + depNode + "～" + arvNode);
		bookmark.setInfo(info.toString());
		
		CommonUtility.saveBookmark(DT00600.this, getString(R.string.dt00600_bookmarkHint) + depNode + "～" + arvNode, bookmark);
	}
	
	@Override
	protected void onClickSetting()
	{
		// Settings opens DT00300 as a normal activity, outside the group.
		Intent intent = new Intent(this, DT00300.class);
		startActivity(intent);
	}
	
	@Override
	protected void onClickLanguage()
	{

	}

	@Override
	protected void onClickNotes()
	{
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		
		//駅名履歴を再読込
		historyLst = CommonUtility.readFile(this, R.string.Comm_EKI_History_File);
	}
	
	
	@Override
	protected void onStop()
	{
	
		// Focus is taken from all five station fields before the activity stops.
		actvArvEki.clearFocus();
		actvDepEki.clearFocus();
		actvPassEki01.clearFocus();
		actvPassEki02.clearFocus();
		actvPassEki03.clearFocus();
		
		super.onStop();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		//DT00601から戻った場合の処理
		if(resultCode == 1 && data != null && "DT00601".equals(data.getStringExtra("previousGamenID"))){
			// Restores the form from DT00601's params; only a result code of 1 with that
			// previousGamenID gets here.
			String params = data.getStringExtra("params");
			
			Map<String, String> paramsMap = CommonUtility.getParamtersMap(params);
			
			String dep_node = paramsMap.get("dep_node");
			String arv_node = paramsMap.get("arv_node");
			String vianode01 = paramsMap.get("via_node01");
			String vianode02 = paramsMap.get("via_node02");
			String vianode03 = paramsMap.get("via_node03");
			
			String year = paramsMap.get("year");
			String month = paramsMap.get("month");
			String day = paramsMap.get("day");
			String hour = paramsMap.get("hour");
			String minute = paramsMap.get("minute");
			String search_type = paramsMap.get("search_type");
			
			String shinkansen = paramsMap.get("shinkansen");
			String express = paramsMap.get("express");
			String nozomi = paramsMap.get("nozomi");
			String shindai = paramsMap.get("shindai");
			String airplane = paramsMap.get("airplane");
			String bus = paramsMap.get("bus");
			
			// The detail options overwrite the pre* fields directly. use_pass is not part of this
			// restore.
			preJr = paramsMap.get("jr");
			prePrivately = paramsMap.get("privately");
			preSort = paramsMap.get("sort");
			preTransfer = paramsMap.get("transfer");
			preMaxRoute = paramsMap.get("max_route");
			preNearexpress = paramsMap.get("nearexpress");
			preFaretype = paramsMap.get("faretype");
			
			String kipu18 = paramsMap.get("18kippu");
			String zipangu = paramsMap.get("zipangu");
			String jrpass = paramsMap.get("jrpass");
			
			
			Calendar cal = Calendar.getInstance();
			
			// Missing date or time parts come from the clock, as in init. Missing search type
			// falls back to departure.
			if(CommonUtility.isEmpty(year)){
				year = cal.get(Calendar.YEAR) + "";
				month = (cal.get(Calendar.MONTH)+1) + "";
				day = cal.get(Calendar.DATE) + "";

			}
			
			if(CommonUtility.isEmpty(hour)){
				hour = cal.get(Calendar.HOUR_OF_DAY) + "";
				minute = cal.get(Calendar.MINUTE) + "";
			}
			
			if(CommonUtility.isEmpty(search_type)){
				search_type = "departure";
			}
			
			actvDepEki.setText(dep_node);
			actvArvEki.setText(arv_node);
			actvPassEki01.setText(vianode01);
			actvPassEki02.setText(vianode02);
			actvPassEki03.setText(vianode03);
			
			cal.set(Calendar.YEAR, Integer.parseInt(year));
			cal.set(Calendar.MONTH, Integer.parseInt(month)-1);
			cal.set(Calendar.DATE, Integer.parseInt(day));
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			cal.set(Calendar.MINUTE, Integer.parseInt(minute));
			//祝日チェック
			int holiday = CommonUtility.getHoliday(Integer.parseInt(year),
					Integer.parseInt(month),
					Integer.parseInt(day));
			String date = "";
			if(holiday == 1){
				date += CommonUtility.getFormatString(cal.getTime(), "yyyy/MM/dd （祝）");
			}else{
				date += CommonUtility.getFormatYMDE(cal.getTime(), "yyyy/MM/dd");
			}
			
			// Unlike bindInitEvents, the time here is formatted from the calendar, so hour 9 and
			// minute 5 become "9:05".
			date += " " + CommonUtility.getFormatString(cal.getTime(), "H:mm");
			
			btnSearchDate.setText(date);
			
			String a = btnSearchDate.getText().toString();
			if(a.contains("祝") || a.contains("（日）")){
				btnSearchDate.setTextColor(Color.RED);
			}
			else if(a.contains("土")){
				btnSearchDate.setTextColor(Color.BLUE);
			}
			else{
				btnSearchDate.setTextColor(Color.BLACK);
			}


			if("departure".equals(search_type)){
				((RadioButton)rgSearchType.getChildAt(0)).setChecked(true);
			}else if("arrival".equals(search_type)){
				((RadioButton)rgSearchType.getChildAt(1)).setChecked(true);
			}else if("firsttrain".equals(search_type)){
				((RadioButton)rgSearchType.getChildAt(2)).setChecked(true);
			}else{
				((RadioButton)rgSearchType.getChildAt(3)).setChecked(true);
			}
			if("on".equals(shinkansen))
				cbShinkansen.setChecked(true);
			else
				cbShinkansen.setChecked(false);
			
			if("on".equals(airplane))
				cbHihoki.setChecked(true);
			else
				cbHihoki.setChecked(false);
			
			if("on".equals(shindai))
				cbShindairetsuxya.setChecked(true);
			else
				cbShindairetsuxya.setChecked(false);
			
			if("on".equals(express))
				cbYuuryoutokkyuu.setChecked(true);
			else
				cbYuuryoutokkyuu.setChecked(false);
			
			if("on".equals(nozomi))
				cbNozomi.setChecked(true);
			else
				cbNozomi.setChecked(false);
			
			if("on".equals(bus))
				cbBus.setChecked(true);
			else
				cbBus.setChecked(false);
			
			// sort, transfer, jr and privately must be present in the returned params, because
			// equals is called on each.
			if(preSort.equals("sum")){
				DisplayOrder.setText(R.string.dt00600_TransferSum_txt);
			}else if(preSort.equals("transfer")){
				DisplayOrder.setText(R.string.dt00600_TransferTra_txt);
			}else{
				DisplayOrder.setText(R.string.dt00600_TransferDefault_txt);
			}
			
			if(preTransfer.equals("slowly")){
				TransferTime.setText(R.string.dt00600_DisplaySlowly_txt);
			}else if(preTransfer.equals("slow")){
				TransferTime.setText(R.string.dt00600_DisplaySlow_txt);
			}else if(preTransfer.equals("fast")){
				TransferTime.setText(R.string.dt00600_DisplayFast_txt);
			}else{
				TransferTime.setText(R.string.dt00600_DisplayDefault_txt);
			}
			
			if(preJr.equals("on") && prePrivately.equals("on")){
				UseType.setText(R.string.dt00600_UseJrPrv_txt);
			}else if(preJr.equals("on")){
				UseType.setText(R.string.dt00600_UseJr_txt);
			}else if(prePrivately.equals("on")){
				UseType.setText(R.string.dt00600_UsePrv_txt);
			}else{
				UseType.setText("");
			}
			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String getBooleanString(boolean b) {
		// Turns a switch state into "on" or "off" for the bookmark string.
		return b ? "on" : "off";
	}
	
	@Override
	protected void onClickGPS() {
		
	}
	
	/**
	 * ホイール表示用のアダプター
	 *
	 */
	 class WheelViewAdpater extends AbstractWheelTextAdapter {
		 
		/**
		 * Item texts for the wheel, plus optional RGB triples, one per item, at the same index.
		 */
		public String[] datas;
		public List<Integer[]> textColors;
	 
		protected WheelViewAdpater(Context context,String[] datas,List<Integer[]> textColors) {
	        super(context, R.layout.dialog_item, 0);
	        this.datas = datas;
	        this.textColors = textColors;
	    }
		
		protected WheelViewAdpater(Context context,String[] datas) {
	        super(context, R.layout.dialog_item, 0);
	        this.datas = datas;
	        this.textColors = null;
	    }
	 
	    @Override
	    public int getItemsCount() {
	        return datas.length;
	    }
	 
	    @Override
	    protected CharSequence getItemText(int index) {
	        return datas[index];
	    }
	    
	    public int getItemColor(int index,int a){
	    	// Without colors, every item is black. Otherwise the item's r, g and b are combined
	    	// with the given alpha, for example {255,0,0} with alpha 255 gives opaque red.
	    	if(textColors == null){
	    		return Color.BLACK;
	    	}
	    	int r = textColors.get(index)[0];
	    	int g = textColors.get(index)[1];
	    	int b = textColors.get(index)[2];
	    	
	    	return Color.argb(a, r, g, b);
	    }
	 
	    @Override
	    public View getItem(int index, View cachedView, ViewGroup parent) {
	        // The base class builds or reuses the row, and the text and full-alpha color are then
	        // set on its R.id.text1 view.
	        View view = super.getItem(index, cachedView, parent);
	        TextView textView = (TextView)view.findViewById(R.id.text1);
	        
	        
	        textView.setTextColor(getItemColor(index,255));
	        textView.setText(getItemText(index));
	        return view;
	    }
	}
	 
	 /**
	  * Dropdown adapter whose entries can be replaced with setData. The datas array, not the
	  * superclass list, answers getCount and getItem.
	  */
	 class ActvAdapter extends ArrayAdapter<String> {
		
		 public String[] datas;
		 
		 public ActvAdapter(Context context, int resource,
				 int textViewResourceId, String[] datas) {
	        super(context,resource,textViewResourceId ,datas);
	        this.datas = datas;
	    }
		 
		 @Override
		 public int getCount() {
			 // A null array, as set by the swap button, counts as zero entries, so the dropdown
			 // shows nothing.
			 if (datas == null) {
				 return 0;
			 }
			 return datas.length;
		 }
		 
		 /**
		  * Replaces the entries and notifies the view so an open dropdown redraws.
		  */
		 public void setData(String[] datas) {
			 this.datas = datas;
			 notifyDataSetChanged();
		 }
		 
		 @Override
		 public String getItem(int index) {
			 // index must be below getCount, which reads the same array.
			 return datas[index];
		 }
	 }
}

/*
 * Runs a route-search form with departure, arrival and up to three via stations in autocomplete
 * fields, a date and a time chosen in wheel dialogs, a search-type radio group, two switches and
 * four spinners. On creation it reads an optional "params" query string from the intent and fills
 * the form from it, or else from defaults and the saved settings file. It then requests the
 * selectable dates (JSEC0001) and, when a base station is set, that station's name (JSEC0002), and
 * appends the current form to the usage log. Typing in a station field sends the text to a
 * suggestion service, and handlerNs writes the comma-separated reply into the field that asked,
 * recorded in getFocusAdapter and getFocusActv. Search serialises the form through
 * createSearchRouteResultParams and starts DT00611 for a result, and onActivityResult refills the
 * form from the parameters that come back. The shared flags showingFlg and fromSuggestion keep the
 * text listeners from reacting to text that the code sets itself.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.WheelView;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.IEkiClickListener;
import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.AbstractWheelTextAdapter;

public class DT00610 extends DT00600BaseActivity {
    /**
     * Log tag for every Log.v call in this class except the usage-log and bookmark traces, which
     * use their own tags.
     */
    public static String TAG = 	"jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00610";

    // UI定義
    /** EditText エリア */
    // 基準駅
    private TextView tvBaseEki;
    // 位置情報による駅指定
    private Button btnNearStation;
    // 出発地
    private InstantAutoCompleteTextView actvDepEki;
    // 出発地/目的地ととっかえる
    private ImageButton btnExchangeEki;
    // 出発地x目的地Clear
    private Button btnClear;
    // 目的地
    private InstantAutoCompleteTextView actvArvEki;
    // 1kaikeiyuti
    private InstantAutoCompleteTextView actvPassEki01;
    // 2kaikeiyuti
    private InstantAutoCompleteTextView actvPassEki02;
    // 3kaikeiyuti
    private InstantAutoCompleteTextView actvPassEki03;

    /** Button エリア */
    // Date Set
    private Button btnSearchDate;
    // Time Set
    private Button btnSearchTime;

    // 検索ボタン
    private Button btnSearch;

    // 発着選択RadioGroup
    private RadioGroup rgSearchType;

    // JR路線を含む
    private Switch cbJR;
    // 私鉄路線を含む
    private Switch cbShitetsu;

    // 表示順のスピナー
    private Spinner spDisplayOrder;
    // 乗継時間
    private Spinner spTransferTime;
    // 表示件数
    private Spinner spResultCount;
    // 料金種別
    private Spinner spFaretype;

    // インテントから取得したパラメータ
    private Map<String, String> preParamsMap;
    /**
     * Values parsed from the incoming params string; they stay null when no params were passed,
     * and bindInitEvents reads them only when preParamsMap is non-null.
     */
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
    private String preJr;
    private String prePrivately;
    private String preSort;
    private String preTransfer;
    private String preMaxRoute;
    private String preFaretype;
    private String preLang;

    /**
     * Station history lines read from the history file at the end of bindInitEvents and read again
     * on every onResume; shown as the dropdown whenever a station field is empty, and its length
     * decides the dropdown height.
     */
    private String[] historyLst;
    /**
     * Popup built by createHistoryPopupList; it is dismissed by its own key and item-click
     * listeners.
     */
    private PopupWindow historyWin;
    /** 最後に操作フォーカスが移動したフォーカス */
    private InstantAutoCompleteTextView getFocusActv;
    /** 補完リスト反映を停止するフラグ */
    private boolean showingFlg = true;
    /** 補完リスト */
    private ActvAdapter getFocusAdapter;
    /**
     * Last JSEC0001 result without an error; null until callback001 accepts a reply, and the date
     * button ignores clicks while it is null or holds no dates.
     */
    private JSEC0001DTO jsec0001dto;
    /**
     * One adapter per station field, in the order departure, arrival, via 01, via 02, via 03; the
     * exchange and clear buttons empty all five with setData(null).
     */
    private ActvAdapter getFocusAdapter1;

    private ActvAdapter getFocusAdapter2;
    /**
     * This activity, assigned in init and used for item-height lookups inside the listeners.
     */
    private Context context;
    private ActvAdapter getFocusAdapter3;
    private ActvAdapter getFocusAdapter4;
    private ActvAdapter getFocusAdapter5;


    /**
     * The base onCreate takes the layout id; init must run after it because it looks up views from
     * that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt00610);

        // 初期化処理を呼び出す
        this.init();
    }

    /**
     * Appends one usage record: every "faretype" substring in the query string becomes
     * "init_faretype", every "DT00611" becomes "DT00610", and "&os_type=2" is added, so a fragment
     * "faretype=ic" is stored as "init_faretype=ic".
     */
    private void saveRiyoHistory(String params){
        //利用ログ保存
        params=params.replace("faretype","init_faretype").replace("DT00611","DT00610");
        StringBuilder sb = new StringBuilder(params);
        sb.append("&");
        sb.append("os_type");
        sb.append("=");
        sb.append("2");
        Log.v("DT00600RIYO",sb.toString());
        // The record and the current formatted date are written as one two-element entry;
        // MODE_APPEND keeps earlier records.
        String[] arr= new String[]{sb.toString(),CommonUtility.getCurrentFormatDate2()};
        CommonUtility.writeFile(this,R.string.Comm_Riyo_History_File,arr, Context.MODE_APPEND);
    }

    /** 画面の初期化処理 */
    private void init() {
        //バリデーションチェック
        super.checkValid();

        //画面表示・コンポーネント定義
        context = this;
        // When this extra is missing or empty, preParamsMap stays null and bindInitEvents takes
        // the first-visit path.
        String strParams = this.getIntent().getStringExtra("params");

        if(CommonUtility.isNotEmpty(strParams)){
            preParamsMap = CommonUtility.getParamtersMap(strParams);
            this.preDepNode = preParamsMap.get("dep_node");
            this.preArvNode = preParamsMap.get("arv_node");
            this.preViaNode01 = preParamsMap.get("via_node01");
            this.preViaNode02 = preParamsMap.get("via_node02");
            this.preViaNode03 = preParamsMap.get("via_node03");


            this.preYear = preParamsMap.get("year");
            this.preMonth = preParamsMap.get("month");
            this.preDay = preParamsMap.get("day");
            this.preHour = preParamsMap.get("hour");
            this.preMinute = preParamsMap.get("minute");
            this.preSearchType = preParamsMap.get("search_type");
            this.preJr = preParamsMap.get("jr");
            this.prePrivately = preParamsMap.get("privately");
            this.preSort = preParamsMap.get("sort");
            this.preTransfer = preParamsMap.get("transfer");
            this.preMaxRoute = preParamsMap.get("max_route");
            // Fare type is read under init_faretype, the key that onClickBookmark writes and
            // saveRiyoHistory substitutes.
            this.preFaretype = preParamsMap.get("init_faretype");


            // Missing date parts fall back to today and a missing hour to the current time; the
            // month is stored one-based because Calendar.MONTH is zero-based, so March gives 2 and
            // is stored as "3". Only preYear and preHour are tested, so month and day are replaced
            // together with the year, and the minute with the hour.
            Calendar nowDate = Calendar.getInstance();
            if(CommonUtility.isEmpty(this.preYear)){
                preYear = nowDate.get(Calendar.YEAR) + "";
                preMonth = (nowDate.get(Calendar.MONTH)+1) + "";
                preDay = nowDate.get(Calendar.DATE) + "";
            }
            if(CommonUtility.isEmpty(preHour)){
                preHour = nowDate.get(Calendar.HOUR_OF_DAY) + "";
                preMinute = nowDate.get(Calendar.MINUTE) + "";
            }
            if(CommonUtility.isEmpty(preSearchType)){
                preSearchType = "departure";
            }
            if(CommonUtility.isEmpty(preLang)){
                preLang = "ja";
            }
        }

        // Finds the views and attaches the spinner adapters; every later bind step depends on
        // these fields.
        this.initComponents();

        this.bindInitEvents();

        this.bindEkiInputEvents();

        this.bindDateSetEvents();

        this.bindSearchEvents();
        this.bindOtherEvents();
        saveRiyoHistory(createSearchRouteResultParams());
    }

    /** 諸画面のコンポーネント初期化 */
    private void initComponents() {
        // The header title is set through the base activity.
        this.setHeaderTitle(R.string.dt00610_title);

        // EditText エリア
        tvBaseEki  = (TextView)this.findViewById(R.id.dt00610_tvBaseEki);
        // Initial focus goes to the base-station label rather than to any of the five station
        // fields.
        tvBaseEki.requestFocus();
        btnNearStation  = (Button)this.findViewById(R.id.dt00610_btnNearStation);
        actvDepEki = (InstantAutoCompleteTextView)this.findViewById(R.id.dt00610_actvDepEki);
        btnExchangeEki  = (ImageButton)this.findViewById(R.id.dt00610_btnExchangeEki);
        btnClear = (Button)this.findViewById(R.id.dt00610_btnClear);
        actvArvEki = (InstantAutoCompleteTextView)this.findViewById(R.id.dt00610_actvArvEki);
        actvPassEki01 = (InstantAutoCompleteTextView)this.findViewById(R.id.dt00610_actvPassEki01);
        actvPassEki02 = (InstantAutoCompleteTextView)this.findViewById(R.id.dt00610_actvPassEki02);
        actvPassEki03 = (InstantAutoCompleteTextView)this.findViewById(R.id.dt00610_actvPassEki03);

        // Button エリア
        btnSearchDate = (Button)this.findViewById(R.id.dt00610_btnSearchDate);
        btnSearchTime = (Button)this.findViewById(R.id.dt00610_btnSearchTime);

        btnSearch = (Button)this.findViewById(R.id.dt00610_btnSearch);
        // The search button text comes from a string resource rather than from the layout.
        btnSearch.setText(this.getString(R.string.dt00610_searchButon_txt));
        
        rgSearchType = (RadioGroup)this.findViewById(R.id.dt00610_rgSearchType);

        // Check Box エリア
        cbJR = (Switch) this.findViewById(R.id.dt00610_cbJR);
        cbShitetsu = (Switch) this.findViewById(R.id.dt00610_cbShitetsu);

        // 表示順のスピナー
        spDisplayOrder = (Spinner) this.findViewById(R.id.dt00610_spDisplayOrder);
        // The array order must match getDisplayOrder and getDisplayOrderPos: position 0 is "time",
        // 1 is "sum", any other position is "transfer".
        ArrayAdapter<String> displayOrderAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.dt00600_display_order_array));
        //表示順のドロップダウンリストのレイアウトを設定
        displayOrderAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        spDisplayOrder.setAdapter(displayOrderAdapter);

        // 乗継時間
        spTransferTime = (Spinner) this.findViewById(R.id.dt00610_spTransferTime);
        // The array order must match getTransferTime: positions 0 to 3 give "normal", "slowly",
        // "slow" and "fast".
        ArrayAdapter<String> transferTimeAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.dt00600_transfer_time_array));
        //乗継時間のドロップダウンリストのレイアウトを設定
        transferTimeAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        spTransferTime.setAdapter(transferTimeAdapter);

        // 表示件数
        spResultCount = (Spinner) this.findViewById(R.id.dt00610_spResultCount);
        // Position 0 sends max_route 3 and any other position sends 5.
        ArrayAdapter<String> displayCountAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.dt00600_display_count_array));
        //表示件数のドロップダウンリストのレイアウトを設定
        displayCountAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        spResultCount.setAdapter(displayCountAdapter);

        // 料金種別
        spFaretype = (Spinner) this.findViewById(R.id.dt00610_spFaretype);
        // Position 0 sends fare type "ic" and any other position sends "ticket".
        ArrayAdapter<String> fareTypeAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.dt00600_fare_type_array));
        //料金種別のドロップダウンリストのレイアウトを設定
        fareTypeAdapter.setDropDownViewResource(R.layout.myspinner_dropdown);
        spFaretype.setAdapter(fareTypeAdapter);
    }

    /** 画面の初期処理 */
    private void bindInitEvents(){
        // Base station name and id come from the settings file named for DT00300, the screen
        // onClickSetting opens.
        String strKijyon = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,"kiJyonEki");
        String strKijyonId = CommonUtility.getStrProperty(this, R.string.file_activity_dt00300_settings,"kiJyonEkiId");
        // テキストエリアのテキストクリア
        actvDepEki.setText("");
        // The label reads "<caption>：<name>" with only the caption shrunk to 80%; for a
        // three-character caption the span covers characters 0 to 2.
        if(CommonUtility.isNotEmpty(strKijyon)) {
            // 基準駅が設定されている場合
            SpannableString spannableString = new SpannableString(this.getString(R.string.dt00600_baseEki) + "：" + strKijyon);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), 0, this.getString(R.string.dt00600_baseEki).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tvBaseEki.setText(spannableString);
            tvBaseEki.setVisibility(View.VISIBLE);
            // callback002 may later write this station's name into the departure field.
            requestEkiName(strKijyonId);
        } else {
            // 基準駅が設定されていない場合
            tvBaseEki.setVisibility(View.GONE);
        }

        // Restore path: every form value comes from the parsed params.
        if(preParamsMap != null){
            // 前画面から経路が戻る場合
            actvDepEki.setText(preDepNode);
            actvArvEki.setText(preArvNode);
            actvPassEki01.setText(preViaNode01);
            actvPassEki02.setText(preViaNode02);
            actvPassEki03.setText(preViaNode03);
            Calendar ca = Calendar.getInstance();
            // Integer.parseInt throws on null or non-numeric text, so the params must carry month
            // and day whenever they carry year, and minute whenever they carry hour.
            ca.set(Calendar.YEAR, Integer.parseInt(preYear));
            ca.set(Calendar.MONTH, (Integer.parseInt(preMonth)-1));
            ca.set(Calendar.DATE, (Integer.parseInt(preDay)));
            ca.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(preHour)));
            ca.set(Calendar.MINUTE, (Integer.parseInt(preMinute)));
            // A holiday flag of 1 gives a fixed "（祝）" suffix; otherwise getFormatYMDE formats the
            // date. The colour is then chosen from the resulting text: "祝" or "（日）" gives red, "土"
            // gives blue, anything else black.
            int holidayFlg = CommonUtility.getHoliday(Integer.parseInt(preYear),Integer.parseInt(preMonth),Integer.parseInt(preDay));
            String dateStr = null;
            if(holidayFlg==1){
                dateStr = CommonUtility.getFormatString(ca.getTime(), "yyyy年M月d日 （祝）");
            } else {
                dateStr = CommonUtility.getFormatYMDE(ca.getTime(), "yyyy年M月d日");
            }
            btnSearchDate.setText(dateStr);
            String tmp = btnSearchDate.getText().toString();
            if(tmp.contains("祝") || tmp.contains("（日）")){
                btnSearchDate.setTextColor(Color.RED);
            } else if(tmp.contains("土")){
                btnSearchDate.setTextColor(Color.BLUE);
            } else {
                btnSearchDate.setTextColor(Color.BLACK);
            }
            btnSearchTime.setText(CommonUtility.getFormatString(ca.getTime(), "H:mm"));
            // Relies on the radio group's children being RadioButtons in the order departure,
            // arrival, first train, last train; any other value selects the fourth child.
            if("departure".equals(preSearchType)){
            	((RadioButton)rgSearchType.getChildAt(0)).setChecked(true);
            } else if("arrival".equals(preSearchType)){
                ((RadioButton)rgSearchType.getChildAt(1)).setChecked(true);
            } else if("firsttrain".equals(preSearchType)){
                ((RadioButton)rgSearchType.getChildAt(2)).setChecked(true);
            } else {
                ((RadioButton)rgSearchType.getChildAt(3)).setChecked(true);
            }
            // Only the exact value "on" turns a switch on; null, "off" or anything else turns it
            // off.
            if("on".equals(preJr)){
                cbJR.setChecked(true);
            } else {
                cbJR.setChecked(false);
            }
            if("on".equals(prePrivately)){
                cbShitetsu.setChecked(true);
            } else {
                cbShitetsu.setChecked(false);
            }
            // Unknown or null values fall to the last spinner position, for example a null sort
            // selects position 2.
            spDisplayOrder.setSelection(getDisplayOrderPos(preSort));
            spTransferTime.setSelection(getTransferTimePos(preTransfer));
            // Only "5" selects position 1; "3", null or anything else selects position 0.
            if("5".equals(preMaxRoute)){
                spResultCount.setSelection(1);
            } else {
                spResultCount.setSelection(0);
            }

            // Only "ticket" selects position 1; every other value selects "ic".
            if("ticket".equals(preFaretype)){
                spFaretype.setSelection(1);
            } else {
                spFaretype.setSelection(0);
            }
        } else {
            // 初回の場合
            actvArvEki.setText("");
            // First-visit path: hard defaults first, then each value found non-empty in the saved
            // settings file overrides its default.
            actvPassEki01.setText("");
            actvPassEki02.setText("");
            actvPassEki03.setText("");
            // Today's date and the current time seed the date and time buttons.
            Calendar ca = Calendar.getInstance();
            int year = ca.get(Calendar.YEAR);
            int month = ca.get(Calendar.MONTH) + 1;
            int day = ca.get(Calendar.DATE);
            int holidayFlg = CommonUtility.getHoliday(year,month,day);
            String dateStr = null;
            if(holidayFlg==1){
                dateStr = CommonUtility.getFormatString(ca.getTime(), "yyyy年M月d日 （祝）");
            } else {
                dateStr = CommonUtility.getFormatYMDE(ca.getTime(), "yyyy年M月d日");
            }
            btnSearchDate.setText(dateStr);
            btnSearchTime.setText(CommonUtility.getFormatString(ca.getTime(), "H:mm"));
            String tmp = btnSearchDate.getText().toString();
            if(tmp.contains("祝") || tmp.contains("（日）")){
                btnSearchDate.setTextColor(Color.RED);
            } else if(tmp.contains("土")){
                btnSearchDate.setTextColor(Color.BLUE);
            } else {
                btnSearchDate.setTextColor(Color.BLACK);
            }
        	((RadioButton)rgSearchType.getChildAt(0)).setChecked(true);

            cbJR.setChecked(true);
            cbShitetsu.setChecked(true);
            spDisplayOrder.setSelection(0);
            spTransferTime.setSelection(0);
            // Defaults to position 1, which createSearchRouteResultParams sends as max_route 5.
            spResultCount.setSelection(1);
            spFaretype.setSelection(0);

            // Saved settings are read under the keys jr, privately, sort, transfer, max_route and
            // faretype; an empty value keeps the default set above.
            String jr = CommonUtility.getStrProperty(this, R.string.Comm_DT00610_Setting_File,"jr");
            if(CommonUtility.isNotEmpty(jr)){
                if("on".equals(jr)){
                    cbJR.setChecked(true);
                } else {
                    cbJR.setChecked(false);
                }
            }

            String privately = CommonUtility.getStrProperty(this, R.string.Comm_DT00610_Setting_File,"privately");
            if(CommonUtility.isNotEmpty(privately)){
                if("on".equals(privately)){
                    cbShitetsu.setChecked(true);
                } else {
                    cbShitetsu.setChecked(false);
                }
            }

            String sort = CommonUtility.getStrProperty(this, R.string.Comm_DT00610_Setting_File,"sort");
            if(CommonUtility.isNotEmpty(sort)){
                spDisplayOrder.setSelection(getDisplayOrderPos(sort));
            }

            String transfer = CommonUtility.getStrProperty(this, R.string.Comm_DT00610_Setting_File,"transfer");
            if(CommonUtility.isNotEmpty(transfer)){
                spTransferTime.setSelection(getTransferTimePos(transfer));
            }

            String maxRoute = CommonUtility.getStrProperty(this, R.string.Comm_DT00610_Setting_File,"max_route");
            if(CommonUtility.isNotEmpty(maxRoute)){
                if("5".equals(maxRoute)){
                    spResultCount.setSelection(1);
                } else {
                    spResultCount.setSelection(0);
                }
            }

            String faretype = CommonUtility.getStrProperty(this, R.string.Comm_DT00610_Setting_File,"faretype");
            if(CommonUtility.isNotEmpty(faretype)){
                if("ticket".equals(faretype)){
                    spFaretype.setSelection(1);
                } else {
                    spFaretype.setSelection(0);
                }
            }
        }
        // Runs on both paths; until its reply is accepted the date button does nothing.
        this.requestRiyohi();

        // The log line reads length, so readFile must return an array and not null.
        historyLst = CommonUtility.readFile(DT00610.this,R.string.Comm_EKI_History_File);
        Log.v(TAG, "[size of history is] " + historyLst.length);
    }

    /** 駅入力イベント初期化 */
    private void bindEkiInputEvents(){
        // Each field gets its own adapter so suggestions fetched for one field never show in
        // another; all five start from the same history array.
        getFocusAdapter1 = new ActvAdapter(DT00610.this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
        getFocusAdapter2 = new ActvAdapter(DT00610.this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
        getFocusAdapter3 = new ActvAdapter(DT00610.this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
        getFocusAdapter4 = new ActvAdapter(DT00610.this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
        getFocusAdapter5 = new ActvAdapter(DT00610.this, android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);

        // A threshold of 1 lets a dropdown open after a single character.
        actvDepEki.setThreshold(1);
        actvArvEki.setThreshold(1);
        actvPassEki01.setThreshold(1);
        actvPassEki02.setThreshold(1);
        actvPassEki03.setThreshold(1);

        // With more than five entries the dropdown is capped at 5.75 rows, so the sixth row is cut
        // through; an item height of 100 pixels gives 575. Five or fewer entries wrap their
        // content.
        if(historyLst.length > 5){
            actvDepEki.setDropDownHeight((int) (CommonUtility.getItemHeight(DT00610.this) * 5.75));
            actvArvEki.setDropDownHeight((int) (CommonUtility.getItemHeight(DT00610.this) * 5.75));
            actvPassEki01.setDropDownHeight((int) (CommonUtility.getItemHeight(DT00610.this) * 5.75));
            actvPassEki02.setDropDownHeight((int) (CommonUtility.getItemHeight(DT00610.this) * 5.75));
            actvPassEki03.setDropDownHeight((int) (CommonUtility.getItemHeight(DT00610.this) * 5.75));
            Log.v(TAG, "" + CommonUtility.getItemHeight(DT00610.this));
        } else {
            actvDepEki.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actvArvEki.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actvPassEki01.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actvPassEki02.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            actvPassEki03.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Adapters are attached only after the heights are set, and the listeners bound below rely
        // on each field keeping this same adapter.
        actvDepEki.setAdapter(getFocusAdapter1);
        actvArvEki.setAdapter(getFocusAdapter2);
        actvPassEki01.setAdapter(getFocusAdapter3);
        actvPassEki02.setAdapter(getFocusAdapter4);
        actvPassEki03.setAdapter(getFocusAdapter5);

        // 出発駅
        this.bindTextChangeEvents(actvDepEki,getFocusAdapter1);
        // 目的駅
        this.bindTextChangeEvents(actvArvEki,getFocusAdapter2);
       // 経由駅01
        this.bindTextChangeEvents(actvPassEki01,getFocusAdapter3);
        // 経由駅02
        this.bindTextChangeEvents(actvPassEki02,getFocusAdapter4);
        // 経由駅03
        this.bindTextChangeEvents(actvPassEki03,getFocusAdapter5);
    }

    /**
     * 部品イベントバインド
     *
     * @param actv 駅入力部品
     * @param adapter 補完リストのアダプタ
     */
    private void bindTextChangeEvents(final InstantAutoCompleteTextView actv,final ActvAdapter adapter){
        // A click on an empty field shows the history dropdown; a field with text, or an empty
        // history, shows nothing.
        actv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "invoke onClick() on actv");
                if(CommonUtility.isNotEmpty(actv.getText().toString())){
                    return;
                } else {
                    if(historyLst.length > 0){
                        adapter.setData(historyLst);
                        if(historyLst.length > 5){
                            actv.setDropDownHeight((int) (CommonUtility.getItemHeight(context) * 5.75));
                            Log.v(TAG, "" + CommonUtility.getItemHeight(context));
                        } else {
                            actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        actv.showDropDown();
                    }
                }
            }
        });

        // The same history dropdown opens on gaining focus, but only for an empty field, while
        // showingFlg is true and history is non-empty; losing focus does nothing.
        actv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.v(TAG, "invoke onFocusChange() on actv");
                if(CommonUtility.isNotEmpty(actv.getText().toString())){
                    return;
                } else {
                    if(showingFlg == false){
                        return;
                    }
                    if(hasFocus && historyLst.length > 0){
                        adapter.setData(historyLst);
                        if(historyLst.length > 5){
                            actv.setDropDownHeight((int) (CommonUtility.getItemHeight(context) * 5.75));
                            Log.v(TAG, "" + CommonUtility.getItemHeight(context));
                        } else {
                            actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                        actv.showDropDown();
                    }
                }
            }
        });

        // Delete clears fromSuggestion so that editing a picked value requests suggestions again;
        // returning false leaves the key to normal handling.
        actv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_DEL){
                    fromSuggestion = null;
                }
                return false;
            }
        });

        // setText calls this watcher synchronously, which is why the exchange and clear buttons
        // can silence it by clearing showingFlg around their edits.
        actv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                Log.v(TAG, "invoke afterTextChanged() on actv");
                // Checks run in order: suppressed while showingFlg is false; empty text reloads
                // the history data and sends no request; the first change in the field last picked
                // from the dropdown is skipped; anything else requests suggestions.
                if(showingFlg == false){
                    return;
                }
                if(CommonUtility.isEmpty(actv.getText().toString())){
                    if(historyLst.length > 0){
                        adapter.setData(historyLst);
                        if(historyLst.length > 5){
                            actv.setDropDownHeight((int) (CommonUtility.getItemHeight(context) * 5.75));
                            Log.v(TAG, "" + CommonUtility.getItemHeight(context));
                        } else {
                            actv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                    return;
                }
                // Consuming the flag here means only one change is skipped after a pick.
                if(fromSuggestion != null && actv == fromSuggestion){
                    fromSuggestion = null;
                    return;
                }
                // A change in any other field also clears the flag, so a pick in one field never
                // suppresses requests from another.
                fromSuggestion = null;
                // handlerNs writes its reply into whatever these two fields hold when it arrives,
                // so a reply lands in the field that sent the most recent request.
                getFocusAdapter = adapter;
                getFocusActv = actv;
                DT00610.this.requestEkiSuggestion(actv.getText().toString());
            }
        });

        // Hides the keyboard and marks this field so the watcher skips its next change.
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommonUtility.hideSoftInput(DT00610.this, actv);
                    fromSuggestion = actv;
                }
            });
    }

    /** 日期選択イベント初期化 */
    private void bindDateSetEvents(){
        btnSearchDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date dialog can only offer dates from the JSEC0001 reply.
                if(jsec0001dto == null || jsec0001dto.riyohiJohos.size() == 0){
                    return;
                }
                LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(DT00610.this);
                final View layout = layoutInflater.inflate(R.layout.date_select_dialog, null);

                int size = jsec0001dto.riyohiJohos.size();
                final String[] dates = new String[size];
                List<Integer[]> textColors = new ArrayList<Integer[]>();
                RiyohiJoho riyohiJoho = null;
                // Each date's text is its RiyohiJoho.toString, and its colour triple comes from
                // getYohi: "祝" or "日" gives (255,0,0), "土" gives (0,0,255), anything else black;
                // the list stays index-aligned with dates.
                for(int i=0;i<size;i++){
                    riyohiJoho = jsec0001dto.riyohiJohos.get(i);
                    dates[i] = riyohiJoho.toString();
                    Integer[] colors = new Integer[3];
                    if("祝".equals(riyohiJoho.getYohi()) || "日".equals(riyohiJoho.getYohi())){
                        colors[0] = 255;
                        colors[1] = 0;
                        colors[2] = 0;
                    } else if("土".equals(riyohiJoho.getYohi())){
                        colors[0] = 0;
                        colors[1] = 0;
                        colors[2] = 255;
                    } else{
                        colors[0] = 0;
                        colors[1] = 0;
                        colors[2] = 0;
                    }
                    textColors.add(colors);
                }
                // The wheel starts on the entry whose text equals the button text, so the button's
                // date format must match RiyohiJoho.toString for the match to succeed.
                int index = CommonUtility.getIndex(dates, btnSearchDate.getText().toString());

                // The whole picker layout is used as the dialog's custom title view.
                final AlertDialog dialog = new AlertDialog.Builder(DT00610.this)
                        .setCustomTitle(layout).create();
                dialog.show();
                final DT00610.WheelViewAdpater adapter;
                final WheelView wheelView = (WheelView) layout.findViewById(R.id.wheelView01);
                // The wheel shows three rows at a time, centred on the current item.
                wheelView.setVisibleItems(3);
                adapter =  new DT00610.WheelViewAdpater(DT00610.this,dates,textColors);
                wheelView.setViewAdapter(adapter);
                wheelView.setCurrentItem(index);

                Button btnSetDate = (Button)layout.findViewById(R.id.btnSetDate);
                // Moves the wheel to today's date, formatted the same way as the button text,
                // without closing the dialog.
                btnSetDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String formatYMDE = CommonUtility.getFormatYMDE(new Date(), "yyyy年M月d日");
                        int index=CommonUtility.getIndex(dates,formatYMDE);
                        wheelView.setCurrentItem(index);
                    }
                });

                Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button btnSetting = (Button)layout.findViewById(R.id.btnSetting);
                // Copies the chosen entry's text and its colour at full alpha to the date button,
                // so a Saturday entry (0,0,255) turns the button opaque blue.
                btnSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnSearchDate.setText(adapter.getItemText(wheelView.getCurrentItem()));
                        btnSearchDate.setTextColor(adapter.getItemColor(wheelView.getCurrentItem(),255));
                        dialog.dismiss();
                    }
                });
            }
        });

        btnSearchTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button text is split at ":" so "9:05" gives hour "9", matching the unpadded
                // getHours entries; text without a colon would make split[1] throw.
                LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(DT00610.this);
                final View layout = layoutInflater.inflate(R.layout.time_select_dialog, null);

                String[] hours = getHours();
                String[] minutes = getMinutes();
                String timeStr = btnSearchTime.getText().toString();
                String[] split =  timeStr.split(":");
                String hour = split[0];
                String minute = split[1];

                int index = CommonUtility.getIndex(hours, hour);
                final WheelView wheelView01 = (WheelView) layout.findViewById(R.id.wheelView01);
                wheelView01.setVisibleItems(3);
                final DT00610.WheelViewAdpater adapter01 =  new DT00610.WheelViewAdpater(DT00610.this,hours);
                wheelView01.setViewAdapter(adapter01);
                wheelView01.setCurrentItem(index);

                index = CommonUtility.getIndex(minutes, minute);
                final WheelView wheelView02 = (WheelView) layout.findViewById(R.id.wheelView02);
                wheelView02.setVisibleItems(3);
                final DT00610.WheelViewAdpater adapter02 =  new DT00610.WheelViewAdpater(DT00610.this,minutes);
                wheelView02.setViewAdapter(adapter02);
                wheelView02.setCurrentItem(index);

                final AlertDialog dialog = new AlertDialog.Builder(DT00610.this)
                        .setCustomTitle(layout).create();
                dialog.show();

                Button btnSetTime = (Button)layout.findViewById(R.id.btnSetTime);
                btnSetTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Calendar nowDate = Calendar.getInstance();
                        String preHour = nowDate.get(Calendar.HOUR_OF_DAY) + "";
                        String preMinute = CommonUtility.addZero(nowDate.get(Calendar.MINUTE),2);
                        int index_tmp = CommonUtility.getIndex(DT00610.this.getHours(), preHour);
                        wheelView01.setCurrentItem(index_tmp);
                        index_tmp = CommonUtility.getIndex(DT00610.this.getMinutes(), preMinute);
                        wheelView02.setCurrentItem(index_tmp);
                    }
                });

                Button btnCancel = (Button)layout.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Button btnSetting = (Button)layout.findViewById(R.id.btnSetting);
                btnSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes "<hour>:<minute>", for example "7:03", the form that
                        // createSearchRouteResultParams parses back.
                        String hour = adapter01.getItemText(wheelView01.getCurrentItem()).toString();
                        String minute = adapter02.getItemText(wheelView02.getCurrentItem()).toString();
                        btnSearchTime.setText(hour + ":" + minute);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /** 検索ボタンのイベント初期化 */
    private void bindSearchEvents(){
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Departure and arrival are required, each with its own message; the via stations
                // are optional.
                String depEki = actvDepEki.getText().toString();
                if(CommonUtility.isEmpty(depEki)){
                    CommonUtility.showErrorMessage(DT00610.this, R.string.Message_M0009);
                    return;
                }
                String arvEki = actvArvEki.getText().toString();
                if(CommonUtility.isEmpty(arvEki)){
                    CommonUtility.showErrorMessage(DT00610.this, R.string.Message_M0010);
                    return;
                }

                String searchRouteParams = createSearchRouteResultParams();
                Log.v(TAG, "[searchRouteParams is]\n" + searchRouteParams);

                Intent intent = new Intent();
                intent.setClass(DT00610.this, DT00611.class);
                intent.putExtra("params", searchRouteParams);
                // Request code 100; onActivityResult does not check it and relies on the result
                // code and the previousGamenID extra instead.
                startActivityForResult(intent,100);
            }
        });
    }

    /** 其他部品イベントバインド */
    private void bindOtherEvents(){
        // 出発地、目的地交換
        btnExchangeEki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showingFlg is cleared and all adapters are emptied so the swaps below neither
                // request suggestions nor open the history dropdown.
                showingFlg = false;
                getFocusAdapter1.setData(null);
                getFocusAdapter2.setData(null);
                getFocusAdapter3.setData(null);
                getFocusAdapter4.setData(null);
                getFocusAdapter5.setData(null);

                switchText(actvDepEki, actvArvEki);

                // The branches reverse the filled via stations and pack them into the first slots;
                // for example A,_,C becomes C,_,A after the first swap and C,A,_ after the second,
                // and _,B,C becomes C,B,_. A single entry in slot 1, or no entries, needs no swap.
                boolean[] statusArray = checkPassEkiStatus();
                if(statusArray[0] == false && statusArray[1] == true && statusArray[2] == false){
                    switchText(actvPassEki01, actvPassEki02);
                } else if(statusArray[0] == false && statusArray[1] == false && statusArray[2] == true){
                    switchText(actvPassEki01, actvPassEki03);
                } else if(statusArray[0] == true && statusArray[1] == true && statusArray[2] == false){
                    switchText(actvPassEki01, actvPassEki02);
                } else if(statusArray[0] == true && statusArray[1] == false && statusArray[2] == true){
                    switchText(actvPassEki01, actvPassEki03);
                    switchText(actvPassEki02, actvPassEki03);
                } else if(statusArray[0] == false && statusArray[1] == true && statusArray[2] == true){
                    switchText(actvPassEki01, actvPassEki03);
                }  else if(statusArray[0] == true && statusArray[1] == true && statusArray[2] == true){
                    switchText(actvPassEki01, actvPassEki03);
                }
                // Listeners react again only after every swap has fired its watcher; the adapters
                // stay empty until a click, focus or empty text reloads history.
                showingFlg = true;
            }
        });

        // クリア
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same suppression as the exchange button, so emptying five fields doesn't reload
                // history or open dropdowns.
                showingFlg = false;
                getFocusAdapter1.setData(null);
                getFocusAdapter2.setData(null);
                getFocusAdapter3.setData(null);
                getFocusAdapter4.setData(null);
                getFocusAdapter5.setData(null);

                actvDepEki.setText("");
                actvArvEki.setText("");
                actvPassEki01.setText("");
                actvPassEki02.setText("");
                actvPassEki03.setText("");
                showingFlg = true;
            }
        });

        // 近い駅
        btnNearStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The near-station picker fills only the departure field; because showingFlg stays
                // true, this setText runs the departure watcher like typed text.
                showNearStation(context, new IEkiClickListener() {
                    @Override
                    public void onEkiClick(String ekiName) {
                        actvDepEki.setText(ekiName);
                    }
                });
            }
        });
    }

    /** 経由駅の入力チェック */
    private boolean[] checkPassEkiStatus(){
        // Returns one flag per via field, in slot order 01, 02, 03, each true when that field has
        // text.
        boolean[] array = new boolean[3];
        if(CommonUtility.isNotEmpty(actvPassEki01.getText().toString())){
            array[0] = true;
        } else {
            array[0] = false;
        }
        if(CommonUtility.isNotEmpty(actvPassEki02.getText().toString())){
            array[1] = true;
        } else {
            array[1] = false;
        }
        if(CommonUtility.isNotEmpty(actvPassEki03.getText().toString())){
            array[2] = true;
        } else {
            array[2] = false;
        }
        return array;
    }

    /** 駅情報入れ換え */
    private void switchText(AutoCompleteTextView ac1, AutoCompleteTextView ac2){
        // Swaps through a temporary string; each setText fires that field's listeners.
        String tmp = ac1.getText().toString();
        ac1.setText(ac2.getText().toString());
        ac2.setText(tmp);
    }

    /** 駅ＩＤより駅名結果の反映 */
    private void requestEkiName(String id){
        // Sends "target=JSEC0002&ekiid=<id>"; a null id is concatenated as the text "null". The
        // reply goes to callback002.
        Log.v(TAG, "invoke requestEkiName() for JSEC0002");
        Map<String, String> params = new HashMap<String, String>();
        params.put("target", "JSEC0002");
        params.put("ekiid", "" + id);
        String paramsText = "target=JSEC0002&ekiid=" + id;
        CommonUtility.loadCsv(paramsText, callback002);
    }

    /** 利用日情報のリクエスト */
    private void requestRiyohi(){
        // Sends "target=JSEC0001&type=0"; the reply goes to callback001.
        Log.v(TAG, "invoke requestRiyohi() for JSEC0001");
        Map<String, String> params = new HashMap<String, String>();
        params.put("target", "JSEC0001");
        params.put("type", "0");
        String paramsText = "target=JSEC0001&type=0";
        CommonUtility.loadCsv(paramsText,callback001);
    }

    /** ns.cgi 駅リクエストテータの取得 */
    private void requestEkiSuggestion(String kw){
        // The keyword is URL-encoded as UTF-8 before sending, so a space becomes "+"; the reply is
        // delivered to handlerNs.
        Log.v(TAG, "invoke requestRiyohi() for ns.cgi");
        try {
            CommonUtility.requestCsv(this, "https://timetable.example/hyperdia/digital2_c/cgi/ns.cgi", URLEncoder.encode(kw,"utf-8"), 20000, handlerNs,false);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
    }

    /** 駅情報結果CSVの解析 */
    private JSEC0002DTO analyzeJSEC0002Csv(String csv){
        String[] lineArray = csv.split("\n");
        JSEC0002DTO csv0002DTO = new JSEC0002DTO();
        ErrorJoho errorJoho = new ErrorJoho(lineArray[1]);
        csv0002DTO.errorJoho = errorJoho;
        if("0".equals(errorJoho.getErrCode())){
            HyperEkiJoho hyperEkiJoho = new HyperEkiJoho(lineArray[2]);
            csv0002DTO.hyperEkiJoho = hyperEkiJoho;
        } else {
            CommonUtility.showErrorMessage(DT00610.this,errorJoho.getErrMsg());
        }
        return csv0002DTO;
    }

    /** 利用日情報結果CSVの解析 */
    private JSEC0001DTO analyzeJSEC0001Csv(String csv){

        String[] lineArray = csv.split("\n");
        int lineCount = lineArray.length;
        JSEC0001DTO csv0001DTO = new JSEC0001DTO();
        // 利用日種別数
        int riyohiTypeCount = 0;
        // 処理中の領域の開始行番号・終了行番号
        int beginLineNo = 0, lastLineNo = 0;
        // 利用日数
        int riyohiCount = 0;
        for(int i=0;i<lineCount;i++){
            // 処理行文字列
            String lineText = lineArray[i];
            if(i==1){
                // エラー情報行
                ErrorJoho errorJoho = new ErrorJoho(lineText);
                csv0001DTO.errorJoho = errorJoho;
            } else if(i==2) {
                // 利用日種別数行
                riyohiTypeCount = Integer.parseInt(lineText);
                lastLineNo = riyohiTypeCount + 2;
                beginLineNo = 2;
            } else if(riyohiTypeCount>0 && i>beginLineNo && i<=lastLineNo){
                RiyohiTypeJoho riyohiTypeJoho = new RiyohiTypeJoho(lineText);
                csv0001DTO.riyohiTypeJohos.add(riyohiTypeJoho);
            } else if(riyohiTypeCount>0 && i==lastLineNo+1){
                // 利用日数行
                riyohiCount = Integer.parseInt(lineText);
                lastLineNo = i + riyohiCount;
                beginLineNo = i;
                riyohiTypeCount = 0;
            } else if(riyohiCount>0){
                RiyohiJoho riyohiJoho = new RiyohiJoho(lineText);
                csv0001DTO.riyohiJohos.add(riyohiJoho);
            }
        }
        return csv0001DTO;
    }

    /** 時の取得 */
    private String[] getHours(){
        // Hours "0" to "23" without padding, matching the "H" part of the time button.
        String[] hours = new String[24];
        for(int i=0;i <hours.length;i++){
            hours[i] = i + "";
        }
        return hours;
    }

    /** 分の取得 */
    private String[] getMinutes(){
        // Built with addZero(i, 2), the same call btnSetTime uses, so minute lookups match between
        // the two.
        String[] minuteArray = new String[60];
        for(int i=0;i <minuteArray.length;i++){
            minuteArray[i] = CommonUtility.addZero(i,2);
        }
        return minuteArray;
    }

    /** 検索画面の検索パラメタ取得 */
    private String createSearchRouteResultParams(){
        // Builds the query for DT00611 from the current widget state; the date and time are parsed
        // back from the button texts, so those texts must stay in the formats this class writes.
        SearchResultParams params = new SearchResultParams();
        params.gamenid = "DT00611";
        params.dep_node = actvDepEki.getText().toString();
        params.arv_node = actvArvEki.getText().toString();
        params.via_node01 = actvPassEki01.getText().toString();
        params.via_node02 = actvPassEki02.getText().toString();
        params.via_node03 = actvPassEki03.getText().toString();
        String dateStr = btnSearchDate.getText().toString();
        String timeStr = btnSearchTime.getText().toString();
        int[] yearmonthday = CommonUtility.parseYMDEDateString(dateStr);
        String[] hourminute = CommonUtility.parseHMTimeString(timeStr);
        params.year = yearmonthday[0];
        params.month = yearmonthday[1];
        params.day = yearmonthday[2];
        params.hour = Integer.parseInt(hourminute[0]);
        params.minute = Integer.parseInt(hourminute[1]);
        params.search_type = getSearchType();

        // These transport flags are always sent as false from this screen.
        params.shinkansen = false;
        params.airplane = false;
        params.shindai = false;
        params.express = false;
        params.nozomi = false;
        params.bus = false;

        params.jr = cbJR.isChecked();
        params.privately = cbShitetsu.isChecked();

        params.sort = this.getDisplayOrder();
        params.transfer = this.getTransferTime();
        // Position 0 sends 3 routes and any other position 5, matching how bindInitEvents maps "5"
        // back to position 1.
        if(0==spResultCount.getSelectedItemPosition()){
            params.max_route = 3;
        } else{
            params.max_route = 5;
        }

        params.nearexpress = false;
        if(0==spFaretype.getSelectedItemPosition()){
            params.faretype = "ic";
        } else{
            params.faretype = "ticket";
        }

        // The returned string is what the search button passes to DT00611 and what init logs
        // through saveRiyoHistory.
        return params.toString();
    }

    /** 発着選択状態 */
    private String getSearchType(){
        // Matches the checked button by its label against string resources, not by position; any
        // label that matches none of the first three gives "lasttrain". A group with nothing
        // checked would make findViewById return null, so one button must always be checked, as
        // bindInitEvents ensures.
        String searchType = "";
        RadioButton radioBtnSearchType = (RadioButton) findViewById(rgSearchType.getCheckedRadioButtonId());
        String strType = radioBtnSearchType.getText().toString();
        if(this.getString(R.string.dt00600_rbDeparture_txt).equals(strType)){
            searchType = "departure";
        } else if(this.getString(R.string.dt00600_rbArrive_txt).equals(strType)){
            searchType = "arrival";
        } else if(this.getString(R.string.dt00600_rbBegin_txt).equals(strType)){
            searchType = "firsttrain";
        } else {
            searchType = "lasttrain";
        }

        return searchType;
    }

    /** 表示順取得 */
    private String getDisplayOrder(){
        // Inverse of getDisplayOrderPos: 0 gives "time", 1 gives "sum", any other position gives
        // "transfer".
        String displayOrder = "";
        int idx = spDisplayOrder.getSelectedItemPosition();
        if(idx == 0){
            displayOrder = "time";
        } else if(idx == 1){
            displayOrder = "sum";
        } else {
            displayOrder = "transfer";
        }
        return displayOrder;
    }

    /** 乗継時間取得 */
    private String getTransferTime(){
        // Inverse of getTransferTimePos: positions 0 to 2 give "normal", "slowly" and "slow", and
        // any other position gives "fast".
        String transfer = "";
        int idx = spTransferTime.getSelectedItemPosition();
        if(idx == 0){
            transfer = "normal";
        } else if(idx == 1){
            transfer = "slowly";
        } else if(idx == 2){
            transfer = "slow";
        } else {
            transfer = "fast";
        }
        return transfer;
    }

    /** 表示順リストのポジション */
    private int getDisplayOrderPos(String displayOrder){
        // Null or unknown text maps to position 2, the same position as "transfer".
        int idx = 0;
        if("time".equals(displayOrder)){
            idx = 0;
        } else if("sum".equals(displayOrder)){
            idx = 1;
        } else {
            idx = 2;
        }
        return idx;
    }

    /**
     * Maps transfer text to its spinner position; null or unknown text maps to 3, the position for
     * "fast".
     */
    private int getTransferTimePos(String transferTime){
        int idx = 0;
        if("normal".equals(transferTime)){
            idx = 0;
        } else if("slowly".equals(transferTime)){
            idx = 1;
        } else if("slow".equals(transferTime)){
            idx = 2;
        } else {
            idx = 3;
        }
        return idx;
    }

    /**
     * Receives suggestion replies; a message with arg1 0 is ignored. The reply text is split on
     * commas, so "A,B,C" gives three entries; an empty reply splits into one empty entry, which
     * the isNotEmpty check filters out.
     */
    Handler handlerNs = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1 == 0){
                return;
            }
            // リターンされた内容をログ出力
            Log.v(TAG, "[handlerNs receive csv]\n" + msg.obj.toString());
            String temp = ((String)msg.obj);
            String[] nodeSuggestions = temp.split(",");
            if(nodeSuggestions.length > 0 && CommonUtility.isNotEmpty(temp)){
                // Writes into the adapter and field recorded by the text watcher of the last
                // requesting field, with the same 5.75-row cap used for history.
                getFocusAdapter.setData(nodeSuggestions);
                if(nodeSuggestions.length > 5){
                    getFocusActv.setDropDownHeight((int) (CommonUtility.getItemHeight(context) * 5.75));
                } else {
                    getFocusActv.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    };

    /**
     * Clears the previous result first, so a reply with an error leaves the date button inert
     * rather than offering old dates.
     */
    CommonUtility.Callback callback001 = new CommonUtility.Callback() {
        @Override
        public void invoke(String csv) {
            jsec0001dto = null;
            JSEC0001DTO csv0001DTO = analyzeJSEC0001Csv(csv);
            if (!csv0001DTO.errorJoho.isError()) {
                jsec0001dto = csv0001DTO;
            }
        }
    };

    CommonUtility.Callback callback002 = new CommonUtility.Callback() {
        @Override
        public void invoke(String csv) {
            // analyzeJSEC0002Csv already shows the error message when the reply reports one, so
            // the error branch here has nothing left to do.
            JSEC0002DTO csv0002DTO = analyzeJSEC0002Csv(csv);
            if (csv0002DTO.errorJoho.isError()) {
                // エラーの場合
            } else {
                // 基準駅を表示
                String name = csv0002DTO.hyperEkiJoho.getName();
                // On success, the departure field is filled with the base station's name unless a
                // departure station was restored from the parameters.
                if (preParamsMap == null || CommonUtility.isEmpty(preDepNode)) {
                    actvDepEki.setText(name);
                }
            }
        }
    };
    /**
     * Field whose dropdown item was last picked; cleared by Delete, by the next change in that
     * field, or by a change in any other field.
     */
    private InstantAutoCompleteTextView fromSuggestion;

    /**
     * Builds a popup list of the station history under the given field, as wide as the field;
     * picking an entry sets the field's text, closes the popup, clears focus and hides the
     * keyboard.
     */
    private void createHistoryPopupList(final AutoCompleteTextView actv){
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(DT00610.this,android.R.layout.simple_dropdown_item_1line, android.R.id.text1, historyLst);
        // 作成するListView
        final ListView historyList = new ListView(DT00610.this);
        historyList.setLayoutParams(new RelativeLayout.LayoutParams(actv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        historyList.setAdapter(adapter);
        historyList.setBackgroundResource(android.R.drawable.alert_light_frame);
        // PopupWindow
        // 第一引数はListViewとする
        // 第二引数は入力部品の幅、第三引数はwrap_contentとする
        historyWin = new PopupWindow(historyList,actv.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        historyWin.setFocusable(true);
        // ListViewの以外の部分をタッチしたらPopupWindowは消えるようにする
        historyWin.setOutsideTouchable(true);
        // 外側タッチで閉じるために背景を設定する
        historyWin.setBackgroundDrawable(new BitmapDrawable());
        // キーが押されたら閉じる
        historyList.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                historyWin.dismiss();
                return false;
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "onItemClick on historyWin, position is" + position);
                // クリックした項目のTextViewを取得、IDが@android:id/text1のTextViewが対象
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                actv.setText(text1.getText().toString());
                historyWin.dismiss();
                actv.clearFocus();
                CommonUtility.hideSoftInput(DT00610.this, actv);
            }
        });
        // DropDown表示
        historyWin.update();
        // 1つ下の位置に表示させる
        historyWin.showAsDropDown(actv, 0, 0);
    }

    @Override
    protected void onClickBack() {
         // Back closes this screen without saving anything.
         this.finish();
    }

    @Override
    protected void onClickGPS() {
    }

    @Override
    protected void onClickBookmark() {
        // Bookmarks the stations and options under gamenid DT00600; year, month, day, hour, minute
        // and search_type are left empty, so reopening it through init falls back to today, the
        // current time and "departure".
        Log.v(TAG, "invoke onClick() on btnBookMark");
        String depEki = actvDepEki.getText().toString();
        String arvEki = actvArvEki.getText().toString();
        StringBuilder strParams = new StringBuilder();
        strParams.append("gamenid=");
        strParams.append("DT00600");
        strParams.append("&dep_node=");
        strParams.append(depEki);
        strParams.append("&arv_node=");
        strParams.append(arvEki);

        strParams.append("&via_node01=");
        strParams.append(actvPassEki01.getText().toString());
        strParams.append("&via_node02=");
        strParams.append(actvPassEki02.getText().toString());
        strParams.append("&via_node03=");
        strParams.append(actvPassEki03.getText().toString());

        strParams.append("&year=");
        strParams.append("&month=");
        strParams.append("&day=");
        strParams.append("&hour=");
        strParams.append("&minute=");
        strParams.append("&search_type=");

        // Switches are stored as "on"/"off", the values bindInitEvents tests for.
        strParams.append("&jr=");
        strParams.append(getBooleanString(cbJR.isChecked()));
        strParams.append("&privately=");
        strParams.append(getBooleanString(cbShitetsu.isChecked()));
        strParams.append("&sort=");
        strParams.append(this.getDisplayOrder());
        strParams.append("&transfer=");
        strParams.append(this.getTransferTime());
        strParams.append("&max_route=");
        if(0==spResultCount.getSelectedItemPosition()){
            strParams.append("3");
        } else{
            strParams.append("5");
        }
        // Fare type goes under init_faretype, the key init reads.
        strParams.append("&init_faretype=");
        if(0==spFaretype.getSelectedItemPosition()){
            strParams.append("ic");
        } else{
            strParams.append("ticket");
        }
        Log.v("DT00600_bookmark", strParams.toString());
        //ブックマークの保存
        Bookmark bookmark = new Bookmark("DT00610");
        bookmark.setBrief(getString(R.string.dt00610_bookmarkHint) +
                depEki + "～" +
                arvEki
        );
        bookmark.setInfo(strParams.toString());
        CommonUtility.saveBookmark(this, getString(R.string.dt00610_bookmarkHint) +
                depEki + "～" +
                arvEki, bookmark);
    }

    @Override
    protected void onClickLanguage() {
    }

    @Override
    protected void onClickNotes() {
    }

    @Override
    protected void onClickSetting() {
        //設定画面へ遷移
        Intent intent = new Intent();
        // Opens DT00300, whose settings file supplies the base station read in bindInitEvents.
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 画面復帰する度に履歴を使い回すためリロード処理を実施する
        historyLst = CommonUtility.readFile(DT00610.this,R.string.Comm_EKI_History_File);
    }

    @Override
    protected void onStop() {
        // Focus is cleared from all five station fields before the base onStop runs.
        actvArvEki.clearFocus();
        actvDepEki.clearFocus();
        actvPassEki01.clearFocus();
        actvPassEki02.clearFocus();
        actvPassEki03.clearFocus();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only result code 1 from DT00611, identified by its previousGamenID extra, refills the
        // form; other results go straight to the base class.
        if(resultCode == 1 && data != null){
            if("DT00611".equals(data.getStringExtra("previousGamenID"))){
                String params = data.getStringExtra("params");
                Map<String, String> paramsMap = CommonUtility.getParamtersMap(params);
                String depNode = paramsMap.get("dep_node");
                String arvNode = paramsMap.get("arv_node");
                String viaNode01 = paramsMap.get("via_node01");
                String viaNode02 = paramsMap.get("via_node02");
                String viaNode03 = paramsMap.get("via_node03");

                String year = paramsMap.get("year");
                String month = paramsMap.get("month");
                String day = paramsMap.get("day");
                String hour = paramsMap.get("hour");
                String minute = paramsMap.get("minute");
                String searchType = paramsMap.get("search_type");
                String jr = paramsMap.get("jr");
                String privately = paramsMap.get("privately");
                String sort = paramsMap.get("sort");
                String transfer = paramsMap.get("transfer");
                String maxRoute = paramsMap.get("max_route");
                // Fare type is read here under faretype, the key createSearchRouteResultParams
                // sets on SearchResultParams.
                String faretype = paramsMap.get("faretype");

                // The same defaults as init: today's date, the current time and "departure" when
                // missing.
                Calendar ca = Calendar.getInstance();
                if(CommonUtility.isEmpty(year)){
                    year = ca.get(Calendar.YEAR) + "";
                    month = (ca.get(Calendar.MONTH)+1) + "";
                    day = ca.get(Calendar.DATE) + "";
                }
                if(CommonUtility.isEmpty(hour)){
                    hour = ca.get(Calendar.HOUR_OF_DAY) + "";
                    minute = ca.get(Calendar.MINUTE) + "";
                }
                if(CommonUtility.isEmpty(searchType)){
                    searchType = "departure";
                }

                // showingFlg stays true here, so each non-empty value set below runs that field's
                // watcher and requests suggestions.
                actvDepEki.setText(depNode);
                actvArvEki.setText(arvNode);
                actvPassEki01.setText(viaNode01);
                actvPassEki02.setText(viaNode02);
                actvPassEki03.setText(viaNode03);

                ca.set(Calendar.YEAR, Integer.parseInt(year));
                ca.set(Calendar.MONTH, (Integer.parseInt(month)-1));
                ca.set(Calendar.DATE, (Integer.parseInt(day)));
                ca.set(Calendar.HOUR_OF_DAY, (Integer.parseInt(hour)));
                ca.set(Calendar.MINUTE, (Integer.parseInt(minute)));
                String dateStr = null;
                // Same holiday suffix and colour rules as bindInitEvents.
                int holidayFlg=CommonUtility.getHoliday(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));
                if(holidayFlg==1){
                    dateStr = CommonUtility.getFormatString(ca.getTime(), "yyyy年M月d日 （祝）");
                } else {
                    dateStr = CommonUtility.getFormatYMDE(ca.getTime(), "yyyy年M月d日");
                }
                btnSearchDate.setText(dateStr);
                String tmp = btnSearchDate.getText().toString();
                if(tmp.contains("祝") || tmp.contains("（日）")){
                    btnSearchDate.setTextColor(Color.RED);
                } else if(tmp.contains("土")){
                    btnSearchDate.setTextColor(Color.BLUE);
                } else {
                    btnSearchDate.setTextColor(Color.BLACK);
                }
                btnSearchTime.setText(CommonUtility.getFormatString(ca.getTime(), "H:mm"));
                if("departure".equals(searchType)){
                	((RadioButton)rgSearchType.getChildAt(0)).setChecked(true);
                } else if("arrival".equals(searchType)){
                    ((RadioButton)rgSearchType.getChildAt(1)).setChecked(true);
                } else if("firsttrain".equals(searchType)){
                    ((RadioButton)rgSearchType.getChildAt(2)).setChecked(true);
                } else {
                    ((RadioButton)rgSearchType.getChildAt(3)).setChecked(true);
                }

                if("on".equals(jr)){
                    cbJR.setChecked(true);
                } else {
                    cbJR.setChecked(false);
                }
                if("on".equals(privately)){
                    cbShitetsu.setChecked(true);
                } else {
                    cbShitetsu.setChecked(false);
                }
                spDisplayOrder.setSelection(getDisplayOrderPos(sort));
                spTransferTime.setSelection(getTransferTimePos(transfer));
                if("5".equals(maxRoute)){
                    spResultCount.setSelection(1);
                } else {
                    spResultCount.setSelection(0);
                }

                if("ticket".equals(faretype)){
                    spFaretype.setSelection(1);
                } else {
                    spFaretype.setSelection(0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getBooleanString(boolean isChecked){
        // Maps a switch state to the "on"/"off" text that the restore code compares against.
        String val = isChecked==true?"on":"off";
        return val;
    }

    /**
     * For the TextView in the EditText dropdown.
     */
    class ActvAdapter extends ArrayAdapter<String>{
        /**
         * The adapter's content, read by getCount and getItem in place of the base class's list,
         * so setData can swap it, null included, in one call.
         */
        public String[] datas;
        public ActvAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            // The same array is also handed to the base class at construction time.
            super(context, resource, textViewResourceId, objects);
            this.datas = objects;
        }

        @Override
    	public int getCount() {
    		// A null array counts as zero rows, which is how setData(null) empties a dropdown.
    		if(this.datas == null){
    			return 0;
    		}
    		return this.datas.length;
    	}

        public void setData(String[] datas){
            this.datas = datas;
            // Notifying makes a shown dropdown redraw with the new entries.
            notifyDataSetChanged();
        }

        @Override
        public String getItem(int position){
    	   // Reads straight from the current array with no bounds check, so positions must come
    	   // from the current getCount.
    	   return this.datas[position];
        }
    }

    /**
     * 日付・時刻選択ダイアログ用のホイールアダプタ
     */
    class WheelViewAdpater extends AbstractWheelTextAdapter{

        /**
         * Texts shown on the wheel, one per row.
         */
        public String[] datas;
        /**
         * One RGB triple per entry, index-aligned with datas, or null for the hour and minute
         * wheels.
         */
        public List<Integer[]> textColors;
        protected WheelViewAdpater(Context context,String[] datas,List<Integer[]> textColors) {
            // Rows are inflated from dialog_item; NO_RESOURCE means the base class is given no
            // text-view id, and getItem sets the text itself.
            super(context, R.layout.dialog_item, NO_RESOURCE);
            this.datas = datas;
            this.textColors = textColors;
        }

        protected WheelViewAdpater(Context context,String[] datas) {
            super(context, R.layout.dialog_item, NO_RESOURCE);
            this.datas = datas;
            // Without colour triples every row is black.
            textColors = null;
        }

        @Override
        public int getItemsCount() {
            // Row count is the length of datas, so the wheel has exactly one row per text.
            return datas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The row text is the raw string at that index, which the date and time dialogs copy
            // back to their buttons.
            CharSequence charSequence = datas[index];
            return charSequence;
        }

        /**
         * Builds a colour from the triple at that index and the given alpha, so (255,0,0) at alpha
         * 255 gives opaque red; without triples the result is black.
         */
        public int getItemColor(int index,int alpha){
            int result = Color.BLACK;
            if(null != textColors){
                Integer[] colors = textColors.get(index);
                result = Color.argb(alpha,colors[0],colors[1],colors[2]);
            }
            return result;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Takes the base-inflated row and sets its text1 view's colour and text directly for
            // every row.
            View view = super.getItem(index, cachedView, parent);
            TextView textView = (TextView)view.findViewById(R.id.text1);
            textView.setTextColor(getItemColor(index,255));
            textView.setText(getItemText(index));
            return view;
        }
    }


}

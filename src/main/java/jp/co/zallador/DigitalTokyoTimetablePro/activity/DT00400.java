/*
 * Provides a free-word search screen with three modes: station, line and train name. Each mode
 * button checks the text box, then runs a search that builds a query string, fetches CSV text
 * through CommonUtility.loadCsv, parses it into a JSE00400DTO and shows the result. Stations go
 * into the flat listView, while lines and trains are grouped under headings in the shared
 * expandableListView. The searchQuery and searchType fields carry the last button search into the
 * usage-history line written right after it. Another app can open the screen with a params extra
 * that fills the box and starts a search directly, and onResume reapplies the text size to
 * whichever adapters exist.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00400DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00400EkiListAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00400RoadExpandableListAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00400TrainExpandableListAdapter;

public class DT00400 extends BaseActivity {
    /**
     * Filled with the default display's metrics in init; only widthPixels is read, to size the
     * three buttons.
     */
    private DisplayMetrics dm;

    private Button searchEki;
    private Button searchRoad;
    private Button searchTrain;

    private EditText editText;
    private TextView header;
    private ListView listView;
    private ExpandableListView expandableListView;

    private Context context;
    /**
     * Each adapter stays null until its search first returns rows, which is why onResume checks
     * for null; a later search with hits replaces the adapter instead of updating it.
     */
    private DT00400EkiListAdapter ekiAdapter;
    private DT00400RoadExpandableListAdapter roadAdapter;
    private DT00400TrainExpandableListAdapter trainAdapter;

    /**
     * Set by editTextCheck to the box text with full-width spaces removed, or by onCreate to the
     * raw passed value; saveRiyoHistory writes whatever it holds.
     */
    private String searchQuery;
    /**
     * The button handlers store "0", "1" or "2" for station, line or train search; onCreate stores
     * whatever search_type value it receives.
     */
    private String searchType;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout id goes to BaseActivity's two-argument onCreate, and init looks up this
        // layout's views, so it runs after this call.
        super.onCreate(savedInstanceState, R.layout.dt00400);
        init();
        // 他のアプリから呼ばれたときの処理
        Intent intent = getIntent();
        // The extra is a query-style string such as search_query=abc&search_type=1; without it the
        // screen opens with an empty box and no results.
        String strParams = intent.getStringExtra("params");
        if (strParams == null) {
            return;
        }
        String[] params = strParams.split("&");
        for (int i = 0; i < params.length; ++i) {
            // A pair without "=" gives a one-element array, so keyValue[1] is read only after a
            // length check. An empty or full-width-space-only search_query returns at once, which
            // also skips every pair after it.
            String[] keyValue = params[i].split("=");
            // search_query の値を取得し、検索エリアに値を設定する。
            if (keyValue[0].equals("search_query")) {
                // 他アプリから渡されたパラメータが空白だけ、もしくは空の場合
                if (keyValue.length < 2 || !CommonUtility.isNotEmpty(keyValue[1].replaceAll("　", ""))) {
                    // 何もせずに画面遷移前の状態にもどる
                    return;
                }
                // The raw value, full-width spaces included, goes into both the box and
                // searchQuery.
                editText.setText(keyValue[1]);
                searchQuery = keyValue[1];
            }
            // search_type の値が存在すれば、各検索ボタン押下処理を実施する
            if (keyValue[0].equals("search_type")) {
                // 他アプリから検索文字列のパラメータが渡されていれば、検索文字列に値を設定してください。
                // ただしパラメータが空白だけ、もしくは空の場合は、何も実行しないで標準通り表示してください。
                if (keyValue.length > 1 && CommonUtility.isNotEmpty(editText.getText().toString())) {
                    // search_type acts only when the box already holds text, so search_query must
                    // come earlier in the string: search_query=abc&search_type=1 runs the line
                    // search, while the reverse order runs nothing. Values other than 0, 1 and 2
                    // are stored but start no search, and this path writes no history line.
                    searchType = keyValue[1];
                    if(keyValue[1].equals("0")){
                        searchEkiFunc();
                    }
                    if(keyValue[1].equals("1")){
                        searchRoadFunc();
                    }
                    if(keyValue[1].equals("2")){
                        searchTrainFunc();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the front, every existing adapter has its click flag
        // cleared and gets the current size from getTextSize, so a size changed on the settings
        // screen opened by onClickSetting is shown after the redraw.
        if (ekiAdapter != null) {
            ekiAdapter.setClickFlg(false);
            ekiAdapter.setTextSize(getTextSize());
            ekiAdapter.notifyDataSetChanged();
        }
        if (roadAdapter != null) {
            roadAdapter.setClickFlg(false);
            roadAdapter.setTextSize(getTextSize());
            roadAdapter.notifyDataSetChanged();
        }
        if (trainAdapter != null) {
            trainAdapter.setClickFlg(false);
            trainAdapter.setTextSize(getTextSize());
            trainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * onCreate呼び出し時の初期表示処理
     */
    private void init() {
        // The search methods build their adapters with this context field, and onCreate may call
        // them right after init, so it is set first.
        context = this;
        dm = new DisplayMetrics();

        searchEki = (Button) findViewById(R.id.dt00400_search_a);
        searchRoad = (Button) findViewById(R.id.dt00400_search_b);
        searchTrain = (Button) findViewById(R.id.dt00400_search_c);

        LinearLayout threeButtonLayout = (LinearLayout) findViewById(R.id.dt00400_threebutton_layout);
        threeButtonLayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));

        editText = (EditText) findViewById(R.id.dt00400_freeword);
        header = (TextView)findViewById(R.id.dt00400_header);
        // An empty, non-selectable footer view is added below, before searchEkiFunc sets any
        // adapter; older platform versions accept footers only before setAdapter.
        listView = (ListView) findViewById(R.id.dt00400_ListView);
        // 検索結果のリストの末尾にダミーのFooterViewを追加
        listView.addFooterView(new View(this), null, false);

        expandableListView = (ExpandableListView) findViewById(R.id.dt00400_expandableListView);

        // Must run before the width calculation below, which reads dm.widthPixels.
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ////////////////////////////////////////
        //レイアウトをリサイズ
        ////////////////////////////////////////
        int leftRightMergin = Integer.valueOf(this.getString(R.string.dt00400_button_layout_margin));
        // Splits the screen width, less the margin resource converted by dip2px, into three equal
        // button widths; for example, 1080 px wide with a 60 px margin gives (1080 - 60) / 3 = 340
        // px each, and integer division drops any remainder.
        int btnWidth = (dm.widthPixels - CommonUtility.dip2px(this, leftRightMergin)) / 3;

        searchEki.getLayoutParams().width = btnWidth;
        searchRoad.getLayoutParams().width = btnWidth;
        searchTrain.getLayoutParams().width = btnWidth;

        // ブックマークボタンを非表示にする
        setBtnBookmarkVisibility(View.GONE);

        // 駅検索ボタン押下時の処理
        searchEki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ソフトキーボードを閉じる
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed before the check, so it is gone even when the empty-input
                // dialog appears.
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // editTextCheck also refreshes searchQuery, which saveRiyoHistory reads a few
                // lines later; searchType is set only after the search so the history line records
                // this button.
                if(editTextCheck()){
                    // 前回行ったエキスパンダブルリストビューの表示をクリアする
                    expandableListView.setVisibility(View.GONE);
                    // 駅検索処理を呼ぶ
                    searchEkiFunc();
                    // 検索ボタンのいずれかが押下されたことを保持
                    searchType = "0";
                    //利用履歴保存
                    saveRiyoHistory();
                }
            }
        });

        // 路線検索ボタン押下時の処理
        searchRoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ソフトキーボードを閉じる
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // Only the station list is hidden here; the expandable list, shared with train
                // search, receives its new adapter or is hidden inside searchRoadFunc.
                if(editTextCheck()){
                    // 前回行った駅リストの表示をクリアする
                    listView.setVisibility(View.GONE);
                    // 路線検索処理を呼ぶ
                    searchRoadFunc();
                    // 検索ボタンのいずれかが押下されたことを保持
                    searchType = "1";
                    //利用履歴保存
                    saveRiyoHistory();
                }
            }
        });

        // 列車名検索ボタン押下時の処理
        searchTrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // ソフトキーボードを閉じる
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // Same steps as the line button; train and line results share expandableListView,
                // so this search replaces whatever the line search showed there.
                if(editTextCheck()){
                    // 前回行った駅リストの表示をクリアする
                    listView.setVisibility(View.GONE);
                    // 列車名検索処理を呼ぶ
                    searchTrainFunc();
                    // 検索ボタンのいずれかが押下されたことを保持
                    searchType = "2";
                    //利用履歴保存
                    saveRiyoHistory();
                }
            }
        });
    }
    /**利用履歴保存 */
    private void saveRiyoHistory(){

        // Builds one line in the same key=value&... form as the params extra, for example
        // gamenid=DT00400&search_query=abc&search_type=1&os_type=2, from the current searchQuery
        // and searchType fields.
        StringBuilder strBuf = new StringBuilder();
        strBuf.append("gamenid").append("=").append("DT00400");
        strBuf.append("&");
        strBuf.append("search_query").append("=").append(searchQuery);
        strBuf.append("&");
        strBuf.append("search_type").append("=").append(searchType);
        strBuf.append("&");
        strBuf.append("os_type").append("=").append("2");
        Log.v("DT00400RIYO", strBuf.toString());
        // The line and a formatted current date go to writeFile together, and MODE_APPEND keeps
        // the earlier entries in the history file.
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File, new String[]{strBuf.toString(),CommonUtility.getCurrentFormatDate2()}, Context.MODE_APPEND);
    }

    /** 検索フリーワード値チェック */
    private boolean editTextCheck() {
        // 何も文字列が入力されていない場合は、メッセージを表示して処理を終了する
        searchQuery = editText.getText().toString().replaceAll("　","");
        // Full-width spaces are stripped first, so input made only of them counts as empty;
        // searchQuery receives this stripped value even when the check fails.
        if(!CommonUtility.isNotEmpty(editText.getText().toString().replaceAll("　",""))) {
            // The dialog only informs: its OK button just dismisses it, and the false return stops
            // the caller before any search or history write.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.Message_M0029));
            dialog.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.create().show();
            return false;
        }else{
            return true;
        }
    }

    /**
     * Back only finishes this activity, returning to whichever screen started it.
     */
    @Override
    protected void onClickBack() {
        // 画面切り替えをする
        finish();
    }

    /**
     * The GPS, language, notes and bookmark actions from BaseActivity do nothing on this screen;
     * the bookmark button is also hidden in init.
     */
    @Override
    protected void onClickGPS() {}

    @Override
    protected void onClickLanguage() {}

    @Override
    protected void onClickNotes() {}

    @Override
    protected void onClickBookmark() {
    }

    /**
     * Opens the DT00300 screen; when it closes, onResume reapplies the text-size setting to the
     * result lists.
     */
    @Override
    protected void onClickSetting() {
        // 画面切り替えをする
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 画面を押下したときにキーボードがアクティブの場合には、キーボードを非表示にする
        hideKeyboad();
        // Returns false so the event is not reported as consumed here.
        return false;
    }

    /**
     * Runs for every touch on the window before any child view sees it, hiding the keyboard and
     * then passing the event on unchanged, so buttons and lists still respond.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 画面を押下したときにキーボードがアクティブの場合には、キーボードを非表示にする
        hideKeyboad();
        // 親クラスのメソッドを実行
        return super.dispatchTouchEvent(ev);
    }

    /**
     * キーボードを閉じ、ダミーのViewにFocusを移す
     */
    protected void hideKeyboad() {
        // ダミーのViewを取得し、そのViewにFocusをあてる
        View dummy = findViewById(R.id.dummy);
        // キーボードを閉じる
        CommonUtility.hideSoftInput(this, editText);
        // Besides the CommonUtility call, the keyboard is also hidden through the dummy view's
        // window token; HIDE_NOT_ALWAYS leaves it open if it was shown with SHOW_FORCED.
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(dummy.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Moving focus to the dummy view takes it away from editText.
        dummy.requestFocus();
    }

    /** 駅検索処理 */
    private void searchEkiFunc(){
        // 検索条件（駅名）の取得
        String inputStr = editText.getText().toString().replaceAll("　","");
        // ヘッダーに駅検索のテキストを設定する
        header.setText(R.string.dt00400_ekiSearch);
        header.setVisibility(View.VISIBLE);
        // 駅検索を行う
        Map<String, String> parmas = new HashMap<String, String>(); //1. Query String Table
        // The parameters sit in a HashMap, whose key order is unspecified, so the joined string
        // may list target, input and type in any order; for input abc it might read
        // type=0&input=abc&target=JSE00400.
        parmas.put("target", "JSE00400");
        parmas.put("input", inputStr);
        parmas.put("type", "0");
        StringBuilder strBuf = new StringBuilder();
        // Each pair ends with "&"; the map always holds three entries, so the buffer is never
        // empty when its last character is removed below.
        for(String key : parmas.keySet()){
                strBuf.append(key).append("=").append(parmas.get(key)).append("&");
        }
        // 最後(末尾)の"&"文字を消去
        strBuf.deleteCharAt(strBuf.length()-1);
        // CSVファイルデータを取得する
        String result = CommonUtility.loadCsv(strBuf.toString());
        // 戻り値を解析、分析する
        JSE00400DTO ekiDTO = analyzeJSE00400_0Csv(result);
        // エラーコードが"0"以外であれば処理を終了する
        if(!"0".equals(ekiDTO.errorJoho.getErrCode())) {
            // The parser has already shown the error message, so this only hides the earlier
            // results.
            listView.setVisibility(View.GONE);
            return;
        }
        // データ件数が1件以上ある場合、検索結果を表示する
        if(ekiDTO.count != 0) {
            // Listの生成
            List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
            // 駅IDと駅名の値をListの値にセットしていく
            for(int i=0; i<ekiDTO.eki.length; i++){
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("ekiId", ekiDTO.ekiId[i]);
                data.put("eki", ekiDTO.eki[i]);
                data.put("kana", ekiDTO.kana[i]);
                data.put("toDoufukenmei", ekiDTO.toDoufukenmei[i]);
                dataList.add(data);
            }
            // ListViewの生成
            ekiAdapter = new DT00400EkiListAdapter(context, dataList);
            // テキストサイズの設定
            ekiAdapter.setTextSize(getTextSize());
            // ListViewにListValueを設定する
            listView.setAdapter(ekiAdapter);
            listView.setVisibility(View.VISIBLE);
        }else{
            // With zero hits the list is hidden and ekiAdapter keeps whatever it held before.
            listView.setVisibility(View.GONE);
        }
    }


    /** 路線検索処理 */
    private void searchRoadFunc(){
        String inputStr = editText.getText().toString().replaceAll("　","");

        // 路線検索を行う
        header.setText(R.string.dt00400_roadSearch);
        header.setVisibility(View.VISIBLE);

        Map<String, String> parmas = new HashMap<String, String>(); //1. Query String Table
        parmas.put("target", "JSE00400");
        parmas.put("input", inputStr);
        // The query string is built and trimmed exactly as in searchEkiFunc, only with type 1, and
        // goes to the line parser.
        parmas.put("type", "1");
        StringBuilder strBuf = new StringBuilder();
        for(String key : parmas.keySet()){
            strBuf.append(key).append("=").append(parmas.get(key)).append("&");
        }
        // 最後(末尾)の"&"文字を消去
        strBuf.deleteCharAt(strBuf.length()-1);

        // CSVファイルデータを取得する
        String result = CommonUtility.loadCsv(strBuf.toString());
        // 戻り値を解析、分析する
        JSE00400DTO ekiDTO = analyzeJSE00400_1Csv(result);
        // エラーコードが"0"以外であれば処理を終了する
        if(!"0".equals(ekiDTO.errorJoho.getErrCode())) {
            expandableListView.setVisibility(View.GONE);
            return;
        }
        // データ件数が1件以上ある場合、検索結果を表示する
        if(ekiDTO.count != 0) {
            // Listの生成
            List<Map<String, Object>> parentDataList = new ArrayList<Map<String, Object>>();
            HashMap<String, List<Map<String, Object>>> childDataList = new HashMap<String, List<Map<String, Object>>>();
            // flg marks rows whose road name already has a parent, so each distinct name yields
            // one parent in first-seen order; for road = [A, B, A] the parents are A with
            // roadId[0] and B with roadId[1], and row 2 is marked while row 0 is handled.
            int[] flg = new int[ekiDTO.road.length];

            // 路線情報の設定を行う
            for(int i=0; i<ekiDTO.road.length; i++){
                if(flg[i] == 0){
                    Map<String, Object> roadData = new HashMap<String, Object>();
                    roadData.put("roadId", ekiDTO.roadId[i]);
                    roadData.put("road", ekiDTO.road[i]);
                    parentDataList.add(roadData);
                    String now = ekiDTO.road[i];
                    for(int j=0; j<ekiDTO.road.length; j++){
                        if(flg[j] == 0 && now.equals(ekiDTO.road[j])){
                            flg[j] = 1;
                        }
                    }
                }
            }

            // 各路線の選区情報の設定を行う
            for(Map<String, Object> parent : parentDataList){
                List<Map<String, Object>> childMap = new ArrayList<Map<String, Object>>();
                // Children are gathered per parent by matching road names, in row order; with road
                // = [A, B, A] parent A gets the senku entries of rows 0 and 2. Rows that share a
                // road name but differ in roadId fall under the first row's roadId.
                for(int i=0; i<ekiDTO.road.length; i++){
                    if(parent.get("road").equals(ekiDTO.road[i])){
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("senkuId", ekiDTO.senkuId[i]);
                        data.put("senku", ekiDTO.senku[i]);
                        childMap.add(data);
                    }
                }
                // The child lists are keyed by road name, the same string stored under "road" in
                // each parent map.
                childDataList.put((String)parent.get("road"), childMap);
            }
            // ExpandableListViewの生成
            roadAdapter = new DT00400RoadExpandableListAdapter(context, parentDataList, childDataList);
            // テキストサイズの設定
            roadAdapter.setTextSize(getTextSize());
            // ListViewにListValueを設定する
            expandableListView.setAdapter(roadAdapter);
            expandableListView.setVisibility(View.VISIBLE);
        }else{
            expandableListView.setVisibility(View.GONE);
        }
    }

    /** 列車名検索処理 */
    private void searchTrainFunc(){
        String inputStr = editText.getText().toString().replaceAll("　","");

        // 列車名検索を行う
        header.setText(R.string.dt00400_trianSearch);
        header.setVisibility(View.VISIBLE);

        Map<String, String> parmas = new HashMap<String, String>(); //1. Query String Table
        parmas.put("target", "JSE00400");
        parmas.put("input", inputStr);
        // Same query-string build as the other two searches, with type 2, sent to the train
        // parser.
        parmas.put("type", "2");
        StringBuilder strBuf = new StringBuilder();
        for(String key : parmas.keySet()){
            strBuf.append(key).append("=").append(parmas.get(key)).append("&");
        }
        // 最後(末尾)の"&"文字を消去
        strBuf.deleteCharAt(strBuf.length()-1);
        // CSVファイルデータを取得する
        String result = CommonUtility.loadCsv(strBuf.toString());
        // 戻り値を解析、分析する
        JSE00400DTO ekiDTO = analyzeJSE00400_2Csv(result);
        // エラーコードが"0"以外であればリストを非表示にする
        if(!"0".equals(ekiDTO.errorJoho.getErrCode())) {
            expandableListView.setVisibility(View.GONE);
        }
        // データ件数が1件以上ある場合、検索結果を表示する
        if(ekiDTO.count != 0) {
            // Listの生成
            List<Map<String, Object>> parentDataList = new ArrayList<Map<String, Object>>();
            HashMap<String, List<Map<String, Object>>> childDataList = new HashMap<String, List<Map<String, Object>>>();
            // Grouping works as in searchRoadFunc, by train name; the parent maps carry only the
            // name, with no id.
            int[] flg = new int[ekiDTO.resshya.length];

            // 列車情報の設定を行う
            for(int i=0; i<ekiDTO.resshya.length; i++){
                if(flg[i] == 0){
                    Map<String, Object> resshyaData = new HashMap<String, Object>();
                    resshyaData.put("resshya", ekiDTO.resshya[i]);
                    parentDataList.add(resshyaData);
                    String now = ekiDTO.resshya[i];
                    for(int j=0; j<ekiDTO.resshya.length; j++){
                        if(flg[j] == 0 && now.equals(ekiDTO.resshya[j])){
                            flg[j] = 1;
                        }
                    }
                }
            }

            // 列車情報の選区情報の設定を行う
            for(Map<String, Object> parent : parentDataList){
                List<Map<String, Object>> childMap = new ArrayList<Map<String, Object>>();
                for(int i=0; i<ekiDTO.resshya.length; i++){
                    if(parent.get("resshya").equals(ekiDTO.resshya[i])){
                        Map<String, Object> data = new HashMap<String, Object>();
                        // Each child keeps its type; type "0" adds resshyaId, type "1" adds
                        // resshyaSenkuId and resshyaSenku, and any other type leaves just the type
                        // in the map.
                        data.put("resshyaType", ekiDTO.resshyaType[i]);
                        // 種別が"0"の場合は列車IDを設定する
                        if(ekiDTO.resshyaType[i].equals("0")){
                            data.put("resshyaId", ekiDTO.resshyaId[i]);
                        }
                        // 種別が"1"の場合は選区ID・選区名を設定する
                        else if(ekiDTO.resshyaType[i].equals("1")){
                            data.put("resshyaSenkuId", ekiDTO.resshyaSenkuId[i]);
                            data.put("resshyaSenku", ekiDTO.resshyaSenku[i]);
                        }
                        childMap.add(data);
                    }
                }
                childDataList.put((String)parent.get("resshya"), childMap);
            }
            // ExpandableListViewの生成
            trainAdapter = new DT00400TrainExpandableListAdapter(context, parentDataList, childDataList);
            // テキストサイズの設定
            trainAdapter.setTextSize(getTextSize());
            // ListViewにListValueを設定する
            expandableListView.setAdapter(trainAdapter);
            expandableListView.setVisibility(View.VISIBLE);
        }else{
            expandableListView.setVisibility(View.GONE);
        }
    }

    /** JSE00400CSV(0)解析 */
    private JSE00400DTO analyzeJSE00400_0Csv(String result){
        // Reads the station CSV: row 1 holds the error information, row 2 the hit count, and rows
        // 3 onward one station each as id, name, kana and an optional fourth field; row 0 is not
        // read.
        int ret2;
        String wk = null;
        String[] wks = null;

        // CSVの改行ごとに文字列を読み込む
        String[] rows = result.split("\n");
        // エラー情報の生成
        ErrorJoho errorJoho = new ErrorJoho(rows[1]);
        // JSE00400DTOの生成
        JSE00400DTO ekiDTO = new JSE00400DTO();
        // エラーコードをエンティティに保持する
        ekiDTO.errorJoho = errorJoho;

        // エラーが発生した場合、失敗処理を行う
        if(!"0".equals(errorJoho.getErrCode())) {
            // エラーダイアログを表示する
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
            // On an error code other than "0" the message is shown here and the DTO returns with
            // only errorJoho set, which every caller checks before reading any array.
            return ekiDTO;
        }
        // 件数行の行データを取得する
        wk = rows[2];
        // データ件数をdtoに保持する
        ret2 = Integer.valueOf(wk);
        // count sizes every array below and the loop reads exactly that many rows; with count 2
        // the stations are rows[3] and rows[4].
        ekiDTO.count = ret2;

        // 各項目の配列を生成する
        ekiDTO.eki = new String[ret2];
        ekiDTO.ekiId = new String[ret2];
        ekiDTO.kana = new String[ret2];
        ekiDTO.toDoufukenmei = new String[ret2];

        // データ件数分の駅名・駅IDの値をセットする
        for(int i=0; i<ret2; i++) {
            wks = rows[i+3].split(",",-1);
            ekiDTO.eki[i] = wks[1];
            ekiDTO.ekiId[i] = wks[0];
            ekiDTO.kana[i] = wks[2];
            if(wks.length==4){
                ekiDTO.toDoufukenmei[i] = wks[3];
            }else{
                ekiDTO.toDoufukenmei[i] ="";
            }

        }
        return ekiDTO;
    }

    /** JSE00400CSV(1)解析 */
    private JSE00400DTO analyzeJSE00400_1Csv(String result){
        // Reads the line CSV: error information on row 1, the hit count on row 3, and data from
        // row 4 as roadId, road, senkuId and senku; rows 0 and 2 are not read.
        int ret2;
        String wk = null;
        String[] wks = null;

        // CSVの改行ごとに文字列を読み込む
        String[] rows = result.split("\n");
        // エラー情報の生成
        ErrorJoho errorJoho = new ErrorJoho(rows[1]);
        // JSE00400DTOの生成
        JSE00400DTO ekiDTO = new JSE00400DTO();
        // エラーコードをエンティティに保持する
        ekiDTO.errorJoho = errorJoho;

        // エラーが発生した場合、失敗処理を行う
        if(!"0".equals(errorJoho.getErrCode())) {
            // エラーダイアログを表示する
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
            return ekiDTO;
        }
        // エキスパンダブルリストの件数行の行データを取得する
        wk = rows[3];
        // データ件数をdtoに保持する
        ret2 = Integer.valueOf(wk);
        ekiDTO.count = ret2;

        // 各項目の配列を生成する
        ekiDTO.roadId = new String[ret2];
        ekiDTO.road = new String[ret2];
        ekiDTO.senkuId = new String[ret2];
        ekiDTO.senku = new String[ret2];

        // 路線情報、選区情報の取得
        for(int i=0; i<ret2; i++) {
            // With count 3 the loop reads rows 4, 5 and 6, and each needs at least four fields.
            wks = rows[i+4].split(",",-1);
            ekiDTO.road[i] = wks[1];
            ekiDTO.roadId[i] = wks[0];
            ekiDTO.senkuId[i] = wks[2];
            ekiDTO.senku[i] = wks[3];
        }
        return ekiDTO;
    }

    /** JSE00400CSV(2)解析 */
    private JSE00400DTO analyzeJSE00400_2Csv(String result){
        // Reads the train CSV: error information on row 1, the count on row 4, and data from row 5
        // as type and name, followed by a train id for type "0" or a senku id and senku name for
        // type "1"; rows 0, 2 and 3 are not read.
        int ret2;
        String wk = null;
        String[] wks = null;
        // CSVの改行ごとに文字列を読み込む
        String[] rows = result.split("\n");
        // エラー情報の生成
        ErrorJoho errorJoho = new ErrorJoho(rows[1]);
        // JSE00400DTOの生成
        JSE00400DTO ekiDTO = new JSE00400DTO();
        // エラーコードをエンティティに保持する
        ekiDTO.errorJoho = errorJoho;
        // エラーが発生した場合、失敗処理を行う
        if(!"0".equals(errorJoho.getErrCode())) {
            // エラーダイアログを表示する
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
            return ekiDTO;
        }
        // エキスパンダブルリストの件数行の行データを取得する
        wk = rows[4];
        // データ件数をdtoに保持する
        ret2 = Integer.valueOf(wk);
        ekiDTO.count = ret2;

        // 各項目の配列を生成する
        ekiDTO.resshyaType = new String[ret2];
        ekiDTO.resshyaId = new String[ret2];
        ekiDTO.resshya = new String[ret2];
        ekiDTO.resshyaSenkuId = new String[ret2];
        ekiDTO.resshyaSenku = new String[ret2];

        // 種別、列車ID・選区ID、列車名・選区名の取得
        for(int i=0; i<ret2; i++) {
            // Only the columns for the row's type are stored, so the id and senku slots of other
            // types stay null.
            wks = rows[i+5].split(",",-1);
            ekiDTO.resshyaType[i] = wks[0];
            ekiDTO.resshya[i] = wks[1];
            // 種別が"0"の場合
            if(ekiDTO.resshyaType[i].equals("0")){
                ekiDTO.resshyaId[i] = wks[2];
            }
            // 種別が"1"の場合
            else if(ekiDTO.resshyaType[i].equals("1")){
                ekiDTO.resshyaSenkuId[i] = wks[2];
                ekiDTO.resshyaSenku[i] = wks[3];
            }
        }
        return ekiDTO;
    }

    /**
     * Reads the saved size setting from the DT00300 settings store and returns 25 when it ends
     * with the large-size title string, otherwise 22; onResume and each search pass this value to
     * their adapters.
     */
    private int getTextSize(){
        String tmp = CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings, this.getString(R.string.title_dt00300_size));
        int textSize = 22;
        if(tmp.endsWith(this.getString(R.string.title_dt00300_large))){
            textSize = 25;
        }
        return textSize;
    }
}

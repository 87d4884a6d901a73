package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00100DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00703DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00703Adapter;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.ILocationListener;
import jp.co.zallador.DigitalTokyoTimetablePro.utils.LocationUtils;

public class DT00703 extends BaseActivity {
    private DisplayMetrics displayMetrics;
    private Button search;
    private EditText editText;
    private String searchQuery;
    private String searchType;
    private ListView listView;
    private DT00703Adapter ekiAdapter;
    private Context context;
    private ExpandableListView  expandableListView;
    private TextView header;
    /**
     * One row per distinct station id from the history file. Element 4 holds how many records
     * share that id, stored as text.
     */
    private List<String[]> historyData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dt00703);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The adapter exists only after some list was built. Text size is reapplied on every
        // resume because the size setting is chosen on DT00300.
        if (ekiAdapter != null) {
            ekiAdapter.setClickFlg(false);
            ekiAdapter.setTextSize(getTextSize());
            ekiAdapter.notifyDataSetChanged();
        }
    }

    private void init() {
        setHeaderTitle(R.string.dt00703_title_suffix);
        this.context = this;
        displayMetrics = new DisplayMetrics();
        search = (Button) findViewById(R.id.btn_search);
        editText = (EditText) findViewById(R.id.dt00703_freeword);
        listView = (ListView) findViewById(R.id.dt00703_ListView);
        // Adds an empty, non-selectable footer row after the last item.
        listView.addFooterView(new View(this), null, false);
        expandableListView = (ExpandableListView)findViewById(R.id.dt00703_expandableListView);
        expandableListView.addFooterView(new View(this), null, false);
        setBtnBookmarkVisibility(View.GONE);
        setBtnGPSVisibility(View.VISIBLE);

        // The history list is the first content shown, before any search.
        loadHistory();
        /**
         * 駅名または地点名入力
         */
        search.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                // searchType is assigned only after the search has already run.
                if (editTextCheck()) {
                    expandableListView.setVisibility(View.GONE);
                    searchEkiFunc();
                    searchType = "0";
                }
            }
        });
    }

    private void loadHistory() {
        historyData = new ArrayList<String[]>();
        // Records are appended to the file, so reversing puts the most recently written record
        // first.
        List<String[]> aHistoryData = CommonUtility.readFileLst(this, R.string.Comm_DT00700_History_File);
        Collections.reverse(aHistoryData);

        List<String[]> aHistoryData_new = new ArrayList<String[]>();
        for(String[] s : aHistoryData){
            // Keeps the first four fields and adds a fifth, the use count, starting at "1". Field
            // 2 must contain "ekiid=", and "time=" when a station appears twice, or the splits
            // below throw.
            aHistoryData_new.add(new String[]{s[0], s[1], s[2], s[3], "1"});
        }
        // Holds the record waiting to be added as a new station; its slot 0 stays null until a
        // record is assigned.
        String[] hisist_0 = new String[aHistoryData_new.size()];
        List<String> lstEkiid = new ArrayList<String>();
        // For each record, the rows already kept are scanned. If its ekiid was seen, the matching
        // row's count grows. If not, the record is queued and added after the scan. Trace for ids
        // A, B, A: A is added by the size check, B is queued and added, and the second A raises
        // A's count to 2, giving A(2), B(1).
        for(String[] sHis : aHistoryData_new){
            for (String[] sHis_new : historyData) {
                if(lstEkiid.contains(sHis[2].split("ekiid=")[1].split("&")[0])){
                    if (sHis_new[2].split("ekiid=")[1].split("&")[0].equals(sHis[2].split("ekiid=")[1].split("&")[0])) {
                        Integer count = Integer.parseInt(sHis_new[4]) + 1;

                        // The merged row keeps the four fields of whichever record has the larger
                        // time value, compared as numbers.
                        if (Double.parseDouble(sHis_new[2].split("time=")[1].split("&")[0]) < Double.parseDouble(sHis[2].split("time=")[1].split("&")[0])) {
                            sHis_new[0] = sHis[0];
                            sHis_new[1] = sHis[1];
                            sHis_new[2] = sHis[2];
                            sHis_new[3] = sHis[3];
                        }
                        sHis_new[4] = count.toString();
                    }
                }else{
                    hisist_0 = sHis;
                }
            }
            if(hisist_0[0] != null  ){
                historyData.add(hisist_0);
                lstEkiid.add(hisist_0[2].split("ekiid=")[1].split("&")[0]);
                hisist_0 = new String[aHistoryData_new.size()];
            }
            // With no rows yet the inner scan never runs, so the first record is added directly
            // here.
            if(historyData.size() == 0){
                historyData.add(sHis);
                lstEkiid.add(sHis[2].split("ekiid=")[1].split("&")[0]);
            }

        }
        // 利用回数の多い順に並べ替える
        Integer[][] sUse = new Integer[historyData.size()][2];
        // Pairs each row's index with its count so sorting the pairs gives the display order.
        for(int i=0; i<historyData.size(); i++){
            sUse[i][0] = i;
            sUse[i][1] = Integer.parseInt(historyData.get(i)[4]);
        }

        // Sorts by count, highest first. Arrays.sort on objects is stable, so equal counts keep
        // their newest-first order. Counts 1, 3, 1 give the order 1, 0, 2.
        Arrays.sort(sUse,new Comparator<Integer[]>() {
            @Override
            public int compare(Integer[] lhs, Integer[] rhs) {

                return (rhs[1] - lhs[1]);
            }
        });
        List<String[]> historyData_1  = new ArrayList<String[]>();

        for(int i=0; i<historyData.size(); i++){
            historyData_1.add(historyData.get(sUse[i][0]));
        }
        List<Map<String, Object>> aEkiMapList = new ArrayList<Map<String, Object>>();
        if (historyData_1.size() != 0) {
            for (String[] temp : historyData_1) {
                // Takes the text between "ekiid=" and the next "&"; for "...ekiid=123&time=..."
                // this gives "123".
                String ekiId = temp[2].split("ekiid=")[1].split("&")[0];

                Map<String, Object> ekiMap = new HashMap<String, Object>();
                ekiMap.put("ekiId", ekiId);
                // The display name is the saved title with the bookmark-hint text removed.
                ekiMap.put("eki", temp[0].replace(getString(R.string.dt00700_bookmarkHint), ""));
                ekiMap.put("kana", "");
                ekiMap.put("toDoufukenmei", "");
                aEkiMapList.add(ekiMap);
            }
            ekiAdapter = new DT00703Adapter(context, aEkiMapList);
            ekiAdapter.setTextSize(getTextSize());
            listView.setAdapter(ekiAdapter);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the usage string from searchQuery and searchType and only logs it; nothing is written
     * to a file here.
     */
    private void saveRiyoHistory() {
        String params = "";
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("gamenid");
        stringBuilder.append("=");
        stringBuilder.append("DT00700");
        stringBuilder.append("&");
        stringBuilder.append("search_query");
        stringBuilder.append("=");
        stringBuilder.append(searchQuery);
        stringBuilder.append("&");
        stringBuilder.append("search_type");
        stringBuilder.append("=");
        stringBuilder.append(searchType);
        stringBuilder.append("&");
        stringBuilder.append("os_type");
        stringBuilder.append("=");
        stringBuilder.append("2");
        params = stringBuilder.toString();
        Log.v("DT00703RIYO", params);
    }

    /**
     * 入力文字check.(検索）
     *
     * @return Boolean true入力OK false入力NG
     */
    private boolean editTextCheck() {
        boolean result = false;
        searchQuery = editText.getText().toString().replaceAll("\u3000", "");
        if (CommonUtility.isNotEmpty(editText.getText().toString().replaceAll("\u3000", ""))) {
            return true;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.Message_M0078));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
        // The valid case already returned true, so this path always returns false after showing
        // the alert.
        return result;
    }

    /**
     * タッチイベント
     *
     * @param event
     * @return
     */
    public boolean onTouchEvent(MotionEvent event) {
        //タッチイベントから呼び出す
        this.hideKeyboad();
        // Returns false so the touch is not treated as consumed.
        return false;
    }

    /**
     * 　タッチイベント
     *
     * @param event
     * @return
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        //タッチイベントから呼び出す
        this.hideKeyboad();
        // Every touch hides the keyboard first, then is dispatched normally.
        return super.dispatchTouchEvent(event);
    }

    /**
     * 　キーボード非表示、カーソルclear
     */
    protected void hideKeyboad() {
        // The layout must contain a view with id dummy. Giving it focus takes the cursor out of
        // the search field.
        View dummy = findViewById(R.id.dummy);
        CommonUtility.hideSoftInput(this, editText);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(dummy.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        dummy.requestFocus();
    }

    /**
     * 駅名または地点名入力後の処理
     */

    private void searchEkiFunc() {
        // Stripped the same way as in editTextCheck, so the query matches what was validated.
        String input = editText.getText().toString().replaceAll("\u3000", "");
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("target", "JSE00400");
        parameters.put("input", input);
        parameters.put("type", "0");
        StringBuilder stringBuilder = new StringBuilder();
        // HashMap iteration order is unspecified, so the parameter order in the query may vary.
        // The deleteCharAt below removes the trailing "&", giving for example
        // "target=JSE00400&input=X&type=0".
        for (String key : parameters.keySet()) {
            stringBuilder.append(key).append("=").append(parameters.get(key)).append("&");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        String jse00400_Result = CommonUtility.loadCsv(stringBuilder.toString());

        JSE00703DTO jse00703_Result = analyzeJSE00703_0Csv(jse00400_Result);
        // On a server error the parser has already shown the message; the list is hidden.
        if (!"0".equals(jse00703_Result.errorJoho.getErrCode())) {
            listView.setVisibility(View.GONE);
            return;
        }
        // A count of zero leaves whatever list was shown before unchanged.
        if (jse00703_Result.count != 0) {
            List<Map<String, Object>> aEkiMapList = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < jse00703_Result.eki.length; i++) {
                Map<String, Object> ekiMap = new HashMap<String, Object>();
                ekiMap.put("ekiId", jse00703_Result.ekiId[i]);
                ekiMap.put("eki", jse00703_Result.eki[i]);
                ekiMap.put("kana", jse00703_Result.kana[i]);
                ekiMap.put("toDoufukenmei", jse00703_Result.toDoufukenmei[i]);
                aEkiMapList.add(ekiMap);
            }
            ekiAdapter = new DT00703Adapter(context, aEkiMapList);
            ekiAdapter.setTextSize(getTextSize());
            listView.setAdapter(ekiAdapter);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects at least count + 3 lines. Row fields are id, name, kana and an optional prefecture.
     * Splitting with limit -1 keeps trailing empty fields, so "12,A,a," gives four fields with an
     * empty prefecture, while "12,A,a" gives three and the prefecture becomes "".
     */
    private JSE00703DTO analyzeJSE00703_0Csv(String jse00400Csv) {
        String[] jse00400_Result = jse00400Csv.split("\n");
        JSE00703DTO jse00703_Result = new JSE00703DTO();
        String errorMsg = jse00400_Result[1];

        ErrorJoho errorJoho = new ErrorJoho(errorMsg);
        jse00703_Result.errorJoho = errorJoho;
        if ("0".equals(errorJoho.getErrCode())) {
            int count = Integer.valueOf(jse00400_Result[2]);
            jse00703_Result.count = count;

            jse00703_Result.eki = new String[count];
            jse00703_Result.ekiId = new String[count];
            jse00703_Result.kana = new String[count];
            jse00703_Result.toDoufukenmei = new String[count];
            for (int i = 0; i < count; i++) {
                String[] temp = jse00400_Result[3 + i].split(",", -1);
                jse00703_Result.eki[i] = temp[1];
                jse00703_Result.ekiId[i] = temp[0];
                jse00703_Result.kana[i] = temp[2];
                if(temp.length == 4){
                    jse00703_Result.toDoufukenmei[i] = temp[3];
                }else{
                    jse00703_Result.toDoufukenmei[i] = "";
                }
            }
        } else {
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
            return jse00703_Result;
        }
        return jse00703_Result;
    }

    private int getTextSize() {
        // The default is 22; it becomes 25 only when the stored size setting ends with the "large"
        // label text.
        int textSize = 22;
        // looking settings data from local device
        String textSizeLooking = CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings, getString(R.string.title_dt00300_size));
        if (textSizeLooking.endsWith(getString(R.string.title_dt00300_large))) {
            textSize = 25;
        }
        return textSize;
    }

    @Override
    protected void onClickBack() {
        this.finish();
    }

    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickNotes() {
    }

    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        intent.setClass(this, DT00300.class);
        startActivity(intent);
    }

    /**
     * Returns null on a non-zero error code; on success the result may still hold zero rows.
     */
    private JSE00100DTO getNearStation(double latitude, double longitude) {
        JSE00100DTO jse00100Result = null;
        Map<String, String> parameters = new HashMap<String, String>();

        parameters.put("target", "JSE00100");
        parameters.put("latitude", Double.toString(latitude));
        parameters.put("longitude", Double.toString(longitude));

        StringBuilder stringBuilder = new StringBuilder();
        for (String key : parameters.keySet()) {
            stringBuilder.append(key).append("=").append(parameters.get(key)).append("&");
        }
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        String jse00100Csv = CommonUtility.loadCsv(stringBuilder.toString());
        jse00100Result = parseJSE00100Result(jse00100Csv);
        if (!"0".equals(jse00100Result.errorJoho.getErrCode())) {
            return null;
        }
        return jse00100Result;
    }

    /**
     * Same layout as analyzeJSE00703_0Csv, but rows hold id, name, an unused field 2, hyperdiaEki
     * at field 3 and kana at field 4. Kana falls back to "" when missing, while hyperdiaEki stays
     * null when there are fewer than four fields.
     */
    private JSE00100DTO parseJSE00100Result(String jse00100Csv) {
        String[] jse00100 = jse00100Csv.split("\n");
        JSE00100DTO jse00100Result = new JSE00100DTO();
        String errorMsg = jse00100[1];

        ErrorJoho errorJoho = new ErrorJoho(errorMsg);
        jse00100Result.errorJoho = errorJoho;
        if ("0".equals(errorJoho.getErrCode())) {
            jse00100Result.count = Integer.valueOf(jse00100[2]);

            jse00100Result.eki = new String[jse00100Result.count];
            jse00100Result.kana = new String[jse00100Result.count];
            jse00100Result.hyperdiaEki = new String [jse00100Result.count];
            jse00100Result.ekiId = new String[jse00100Result.count];

            for (int i = 0; i < jse00100Result.count; i++) {
                String[] temp = jse00100[3 + i].split(",", -1);
                jse00100Result.eki[i] = temp[1];
                jse00100Result.ekiId[i] = jse00100[3 + i].split(",")[0];
                jse00100Result.kana[i] = temp.length > 4 ? temp[4] : "";
                if(temp.length > 3)
                    jse00100Result.hyperdiaEki[i] = temp[3];
            }
        } else {
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
            return jse00100Result;
        }
        return jse00100Result;
    }

    public void showNearStation(){
        // The timeout callback does nothing, so a failed fix leaves the screen unchanged. A
        // location fix fetches nearby stations and replaces the list only when at least one
        // station is found.
        LocationUtils.getInstance().requestCurrentLocation(this, new ILocationListener(){
            @Override
            public void onTimeout(){

            }

            @Override
            public void onLocationChanged(double latitude, double longitude){
                JSE00100DTO jse00100Result = getNearStation(latitude, longitude);
                if (jse00100Result != null && jse00100Result.count != 0) {
                    List<Map<String, Object>> aEkiMapList = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < jse00100Result.eki.length; i++) {
                        Map<String, Object> ekiMap = new HashMap<String, Object>();
                        ekiMap.put("ekiId", jse00100Result.ekiId[i]);
                        ekiMap.put("eki", jse00100Result.eki[i]);
                        ekiMap.put("kana", jse00100Result.kana[i]);
                        ekiMap.put("toDoufukenmei", "");
                        aEkiMapList.add(ekiMap);
                    }
                    ekiAdapter = new DT00703Adapter(context, aEkiMapList);
                    ekiAdapter.setTextSize(getTextSize());
                    listView.setAdapter(ekiAdapter);
                    listView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    @Override
    protected void onClickGPS() {
        // An empty provider type accepts either GPS or network. If neither is enabled, permission
        // is requested instead of searching.
        if(isGpsOrNerWorkEnabled("")){
            //位置情報プロバイダが有効
            showNearStation();
        }else{
            //権限許可取る
            doGeolocationPermissionsShowPrompt();
        }
    }

    /**
     * パミッションの処理を戻さる。
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The near-station search runs whenever the grant check passes, whatever the requestCode.
        if(checkGPSPermissionsResultEnable(grantResults)){
            //権限オーケー
            showNearStation();
        }else{
            CommonUtility.showErrorMessage(context, R.string.Message_M0073);
            return;
        }
    }

    /**
     * 位置情報プロバイダの有効チェック
     *
     * @param providerType
     * @return boolean
     */
    public boolean isGpsOrNerWorkEnabled(String providerType) {
        boolean result = false;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // getProviders(true) returns only enabled providers; with none enabled the answer is
        // always false.
        List<String> providerList = locationManager.getProviders(true);
        if (providerList == null || providerList.size() == 0) {
            return false;
        }

        // "gps" or "network" checks just that provider; any other value, including "", accepts
        // either one.
        if ("gps".equals(providerType)) {
            return providerList.contains(LocationManager.GPS_PROVIDER);
        } else if ("network".equals(providerType)) {
            return providerList.contains(LocationManager.NETWORK_PROVIDER);
        }else{
            if(providerList.contains(LocationManager.GPS_PROVIDER) || providerList.contains(LocationManager.NETWORK_PROVIDER)){
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onClickLanguage() {
    }
}

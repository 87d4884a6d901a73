/*
 * Shows the train-formation search screen: the user enters a train number, an optional line name
 * and a day class, and the results appear grouped in an expandable list. A search can start from
 * the search button, or from the "params" intent extra when the screen is created. searchTrainFunc
 * builds a query string from the input fields and passes it to CommonUtility.loadCsv.
 * analyzeJSE03100_2Csv parses the CSV reply into a JSE03100DTO. The rows are then grouped by their
 * retuban value and handed to DT03100TrainExpandableListAdapter. A button-driven search that
 * passes editTextCheck also appends a usage-history line to a file.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE03100DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT03100TrainExpandableListAdapter;

/**
 * [System]<br>
 * [KeyWords]列車編成情報PC列車編成一覧(03100)<br>
 * [Description] <br>
 * PC列車編成一覧.画面<br>
 * [LeftToDo] None
 */
public class DT03100 extends BaseActivity {

    /**
     * Set to this activity in init and later passed to the list adapter and the settings lookup in
     * getTextSize.
     */
    private Context context;

    private EditText editTextTrain; // 列車
    private EditText editTextLine; // 路線


    private Button btnClass; // クラス選択

    private Button search;
    private DisplayMetrics dm; //屏幕

    private ExpandableListView expandableListView;
    private DT03100TrainExpandableListAdapter trainAdapter;
    private ListView listView;

    private MenuAdapter menuAdapter;

    /**
     * Holds the query with full-width spaces removed. It is set from the intent extra in onCreate
     * or by editTextCheck, and saveRiyoHistory reads it, so it must be set before a history line
     * is written.
     */
    private String searchQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The base class receives the layout id here, so init can look up views straight after
        // this call.
        super.onCreate(savedInstanceState, R.layout.dt03100);

        //初期化
        init();
        // The extra has the form "key=value&key=value". For example,
        // "search_query=123&search_type=1" fills the train field and then runs a search.
        String path =  getIntent().getStringExtra("params");
        // With no extra, the screen stays empty and waits for the search button.
        if(path == null) return;
        String[] abc=path.split("&");
        for(int i=0;i<abc.length;i++) {
            String[] mab = abc[i].split("=");
            // split always returns at least one element, so mab[0] exists even for an empty pair.
            if(mab[0].equals("search_query")){
                // A pair with no "=" value, or a value made only of full-width spaces, counts as
                // empty.
                String queryText = mab.length > 1 ? mab[1].replaceAll("　", "") : "";
                if(CommonUtility.isNotEmpty(queryText)){
                    editTextTrain.setText(mab[1]);
                    searchQuery = mab[1];
                }else{
                    // An empty query ends onCreate, so any search_type pair after it is skipped
                    // and no search runs. Pairs are handled in order, so search_query must come
                    // before search_type for the field to be filled first.
                    return;
                }
            }
            if(mab[0].equals("search_type")){
                // An extra-driven search skips editTextCheck and does not write a history line.
                searchTrainFunc();
            }
        }
    }

    /**
     * Opens a drop-down menu of day classes under btnClass, and writes the chosen label back onto
     * the button. searchTrainFunc later maps that label to a flag. Because onResume calls this
     * method, the listeners are replaced each time the screen resumes.
     */
    private void bindClassEvents() {
        // Taps on the surrounding display-order area are forwarded to the class button.
        findViewById(R.id.dt03100_vwDisplayOrder)
                .setOnClickListener(new android.view.View.OnClickListener() {

                    public void onClick(View v) {
                        btnClass.performClick();
                    }
                });

        btnClass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String[] datas = getResources().getStringArray(
                        R.array.dt03100_class_items);
                // The adapter is rebuilt on every open from the string array resource.
                menuAdapter = new MenuAdapter(DT03100.this, R.layout.class_menu_item, android.R.id.text1, datas);
                LayoutInflater mTempInflater = LayoutInflater.from(DT03100.this);
                View view = mTempInflater.inflate(R.layout.class_menu, null);
                ListView listView = (ListView) view.findViewById(android.R.id.list);
                listView.setFocusable(true);
                listView.setAdapter(menuAdapter);
                final PopupWindow classWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // Focus, outside-touchable and a background drawable are set together so that a
                // touch outside the popup dismisses it.
                classWin.setFocusable(true);
                classWin.setOutsideTouchable(true);
                classWin.setBackgroundDrawable(new BitmapDrawable());
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> listView, View viewItem,
                                            int index, long id) {
                        btnClass.setText(datas[index]);
                        classWin.dismiss();
                    }
                });

                classWin.showAsDropDown(btnClass, 0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindClassEvents();
        // The adapter exists only after a search with a non-zero count. On resume it is reset and
        // its text size is re-read from the settings file.
        if(trainAdapter!=null) {
            trainAdapter.setClickFlg(false);
            trainAdapter.setTextSize(getTextSize());
            trainAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports the event as not consumed.
        hideKeyboad();
        return false;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Hides the keyboard on every touch anywhere on screen, before the touch is dispatched.
        hideKeyboad();
        return super.dispatchTouchEvent(ev);
    }

     //hide keyboard
    protected void hideKeyboad() {

        // Focus is moved to the dummy view at the end, so neither text field keeps focus.
        View view = findViewById(R.id.dummy);
        CommonUtility.hideSoftInput(this,editTextTrain);
        CommonUtility.hideSoftInput(this,editTextLine);
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        view.requestFocus();
    }

    /**
     * 画面初期化
     */
    private void init() {
        setHeaderTitle(R.string.dt03100_title_suffix);
        context = this;

        dm = new DisplayMetrics();
        search = (Button) findViewById(R.id.btn_search);
        editTextTrain = (EditText) findViewById(R.id.dt03100_freeword);
        editTextLine = (EditText) findViewById(R.id.dt03100_lineName);
        btnClass = (Button) findViewById(R.id.dt03100_btnClass);
        listView = (ListView) findViewById(R.id.dt03100_ListView);
        expandableListView = (ExpandableListView) findViewById(R.id.dt03100_expandableListView);//ExpandableListView

        setBtnBookmarkVisibility(View.GONE);
        // The keyboard is hidden first. editTextCheck must run before saveRiyoHistory because it
        // sets searchQuery.
        search.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextTrain.getWindowToken(),0);
                imm.hideSoftInputFromWindow(editTextLine.getWindowToken(),0);
                if(editTextCheck()){
                    listView.setVisibility(View.GONE);
                    searchTrainFunc();
                    saveRiyoHistory();
                }
            }
        });
    }

    /**
     * Appends a line to the usage-history file with MODE_APPEND. The line holds
     * "gamenid=DT03100&search_query=<query>&os_type=2" together with the current formatted time.
     */
    private void saveRiyoHistory(){
        StringBuffer saveBuff = new StringBuffer();
        saveBuff.append("gamenid").append("=").append("DT03100");
        saveBuff.append("&");
        saveBuff.append("search_query").append("=").append(searchQuery);
        saveBuff.append("&");
        saveBuff.append("os_type").append("=").append("2");

        final String param = saveBuff.toString();
        Log.v("DT03100RIYO",param);
        final String currentTime = CommonUtility.getCurrentFormatDate2();

        // 書込
        CommonUtility.writeFile(DT03100.this, R.string.Comm_Riyo_History_File,
                new String[] { param, currentTime },Context.MODE_APPEND);
    }

    /**
     * Stores the trimmed query in searchQuery even when it is empty. For empty input it shows
     * message M0075 and returns false, so no search runs.
     */
    private boolean editTextCheck(){
        searchQuery = editTextTrain.getText().toString().replaceAll("　", "");
        if(!CommonUtility.isNotEmpty(editTextTrain.getText().toString().replaceAll("　", ""))){
            AlertDialog.Builder dialog = new AlertDialog.Builder(DT03100.this);
            dialog.setMessage(getString(R.string.Message_M0075));
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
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
     * 列車情報取得を行う
     */
    private void searchTrainFunc() {
        // Full-width spaces are removed from the train number, but the line name is sent as typed.
        String trainNumber = editTextTrain.getText().toString().replaceAll("　", "");
        String lineName = editTextLine.getText().toString();
        String bhFlg = "0";
        // Maps the class label to bhflag: 全日 gives "0", 平日 gives "1" and 土休 gives "2". Any other
        // label keeps the default "0".
        switch (btnClass.getText().toString()){
            case "全日":
                bhFlg = "0";
                break;
            case "平日":
                bhFlg = "1";
                break;
            case "土休":
                bhFlg = "2";
                break;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("trainnumber",trainNumber);
        params.put("linename",lineName);
        params.put("bhflag",bhFlg);
        params.put("target","JSE03100");
        StringBuffer url = new StringBuffer();
        // HashMap iteration order decides the order of the pairs, so the key order in the query
        // string is not fixed.
        for(String key : params.keySet()){
            url.append(key).append("=").append(params.get(key)).append("&");
        }
        // Removes the "&" left after the last pair. The map always has four entries, so the buffer
        // is never empty here.
        url.deleteCharAt(url.length()-1);
        String resCsv = CommonUtility.loadCsv(url.toString());
        JSE03100DTO res = analyzeJSE03100_2Csv(resCsv);
        // On a non-zero error code the list is hidden. The parser has already shown the error
        // message.
        if(!"0".equals(res.errorJoho.getErrCode())){
            expandableListView.setVisibility(View.GONE);
        }
        // When the count is zero, the previous adapter and its data stay in place.
        if(res.count != 0){
            List<Map<String,Object>> groupDataList = new ArrayList<>();
            List<Map<String,Object>> childDataList = null; //子数据
            HashMap<String,List<Map<String,Object>>> childDataList_ = new HashMap<>();
            //进行筛选列车id
            int [] array = new int [res.retuban.length];
            for(int i=0;i<res.retuban.length;i++){
                if(array[i]==0){
                    Map<String,Object> map = new HashMap<>();
                    map.put("resshya",res.retuban[i]);
                    groupDataList.add(map);
                    String tmp = res.retuban[i];
                    for(int j=0;j<res.retuban.length;j++){
                        if(array[j]==0){
                            if(tmp.equals(res.retuban[j])){
                                array[j]=1;
                            }
                        }
                    }
                }

            }
            //有共有几类列车存储在groupDataList
            for(Map<String, Object> map : groupDataList){
                childDataList = new ArrayList<>();
                for(int i=0;i<res.retuban.length;i++){
                    if(((String)map.get("resshya")).equals(res.retuban[i])){
                        Map<String, Object> map_child = new HashMap<>();
                        map_child.put("resshyaSenkuId",res.resshyaSenkuId[i]);
                        map_child.put("resshyaSenku",res.resshyaSenku[i]);
                        map_child.put("resshyaId",res.resshyaId[i]);
                        map_child.put("bhFlag", res.bhFlag[i]);
                        childDataList.add(map_child);
                    }
                }
                // Child lists are stored by retuban, so the adapter looks them up with the group's
                // "resshya" value.
                childDataList_.put((String)map.get("resshya"), childDataList);

            }
            trainAdapter = new DT03100TrainExpandableListAdapter(
                    context, groupDataList, childDataList_);
            trainAdapter.setTextSize(getTextSize());
            expandableListView.setAdapter(trainAdapter);
            expandableListView.setVisibility(View.VISIBLE);
        }

    }
    private JSE03100DTO analyzeJSE03100_2Csv(String resCsv){
        String[] stringArray = resCsv.split("\n");
        ErrorJoho error = new ErrorJoho(stringArray[1]);
        JSE03100DTO jse03100DTO = new JSE03100DTO();
        jse03100DTO.errorJoho = error;
        // On error only errorJoho is filled, and the arrays are left unset.
        if(!"0".equals(error.getErrCode())){
            CommonUtility.showErrorMessage(this,error.getErrMsg());
        }else {
            int count = Integer.valueOf(stringArray[2]);
            jse03100DTO.count = count;
            jse03100DTO.retuban = new String[count];
            jse03100DTO.resshyaId = new String[count];
            jse03100DTO.resshya = new String[count];
            jse03100DTO.resshyaSenkuId = new String[count];
            jse03100DTO.resshyaSenku = new String[count];
            jse03100DTO.bhFlag = new String[count];
            for(int i=0;i<count;i++){
                // The limit of -1 keeps trailing empty fields, so an empty bhFlag still gives five
                // fields.
                String[] stringArray1 = stringArray[3+i].split(",",-1);
                // Every row gets the same retuban, taken from the header line rather than from the
                // row itself.
                jse03100DTO.retuban[i] = stringArray[0].split(",")[1];
                jse03100DTO.resshya[i] = stringArray1[0];
                jse03100DTO.resshyaId[i] = stringArray1[1];
                jse03100DTO.resshyaSenkuId[i] = stringArray1[2];
                jse03100DTO.resshyaSenku[i] = stringArray1[3];
                jse03100DTO.bhFlag[i] = stringArray1[4];
            }
        }
        return jse03100DTO;
    }

    /**
     * Returns 25 when the stored size setting ends with the "large" label, and 22 otherwise.
     */
    private int getTextSize(){
        String textSize = CommonUtility.getStrProperty(context, R.string.file_activity_dt00300_settings,
                getString(R.string.title_dt00300_size));
        return (textSize.endsWith(getString(R.string.title_dt00300_large)) ? 25 : 22);
    }

    /**
     * Serves items from its own datas array instead of the superclass list. setData can therefore
     * swap the contents, and getCount and getItem follow the new array.
     */
    class MenuAdapter extends ArrayAdapter<String> {

        public String[] datas;

        public MenuAdapter(Context context, int resource, int textViewResourceId,
                           String[] objects) {
            super(context, resource, textViewResourceId, objects);
            this.datas = objects;
        }

        @Override
        public int getCount() {
            return datas.length;
        }

        public void setData(String[] datas) {
            this.datas = datas;
            this.notifyDataSetChanged();
        }

        @Override
        public String getItem(int position) {
            return datas[position];
        }
    }
    /**
     * 戻るボタンを押下時
     */
    @Override
    protected void onClickBack() {
        finish();

    }

    @Override
    protected void onClickBookmark() {

    }

    @Override
    protected void onClickGPS() {
    }

    @Override
    protected void onClickLanguage() {
    }

    /**
     * 設定ボタンを押下時
     */
    @Override
    protected void onClickSetting() {
        Intent intent = new Intent();
        // Opens DT00300. The text size chosen there is picked up again in onResume.
        intent.setClass(DT03100.this, DT00300.class);
        startActivity(intent);
    }

    /**
     * メモボタンを押下時
     */
    @Override
    protected void onClickNotes() {

    }

}

/*
 * Shows the bookmarks from the bookmark file in a draggable, deletable list, leaving out four
 * screen types. The edit button switches edit mode by setting flags on the adapter and redrawing;
 * in edit mode, a tap on the background or on a row clears any open delete confirmation. init
 * rebuilds the list from the file on creation and again on every resume. The "params" extra can
 * set flag1500, which is copied into every row, and each opening appends a usage record to the
 * history file.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01300DeletableAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01300DragListView;

/**
 * DT01300画面
 * ブックマーク編集画面
 *
 */

public class DT01300 extends BaseActivity {

    //DragListViewオジェクト
    DT01300DragListView listView;
    //アダプター
    DT01300DeletableAdapter adapter;
    /** 編集画面押下判断フラグ*/
    boolean bFlag;
    /**
     * Set when the params extra contains gamen_type=Sales; every bookmark row then carries
     * flag1500 "on", otherwise "off".
     */
    private boolean flag1500;
    /**
     * 画面の初期化
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dt01300);

        // The extra is a list of key=value pairs separated by '&'; when the extra is null, parsing
        // is skipped.
        String paramsStr=getIntent().getStringExtra("params");
        String[] params=null;
        if(paramsStr!=null){
            params=paramsStr.split("&");
            for(int i = 0;i < params.length;i++){
                // The limit of -1 keeps an empty value, so "key=" yields two elements; a pair
                // without '=' yields one element, and reading param[1] then throws.
                String[] param=params[i].split("=", -1);
                if(param[0].equals("search_query")){
                    // A search_query that is empty once full-width spaces are removed stops the
                    // loop, so later pairs are not read. Example: a search_query of only a
                    // full-width space followed by gamen_type=Sales leaves flag1500 false.
                    if(!CommonUtility.isNotEmpty(param[1].replaceAll("　", ""))){
                        break;
                    }}
                if(param[0].equals("gamen_type")){
                    if(CommonUtility.isNotEmpty(param[1])){
                        if(param[1].equals("Sales")){
                            flag1500=true;
                        }
                    }}
            }
        }


        setBtnBookmarkVisibility(View.GONE);
        setHeaderTitle(R.string.title_dt01300);

        // 画面の各項目を初期化
        init();
        //ファイルに画面の利用記録を保存
        saveRiyoHistory();
    }

    /**
     * ファイルに画面の利用記録を保存
     */
    private void saveRiyoHistory() {
        // Same record format as the update screen, with this screen's id, stored together with the
        // current formatted date.
        StringBuilder params = new StringBuilder();
        params.append("gamenid");
        params.append("=");
        params.append("DT01300");
        params.append("&");
        params.append("os_type");
        params.append("=");
        params.append("2");
        Log.v("DT01300RIYO", params.toString());
        // ファイルに書き込み
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
                new String[]{params.toString(),CommonUtility.getCurrentFormatDate2()},
                Context.MODE_APPEND);
    }


    /**
     * 再描画
     */
    @Override
    protected void onResume() {
        // Rebuilds the list whenever the screen returns, so bookmark changes made elsewhere
        // appear; because onResume follows onCreate, init runs twice on the first display.
        super.onResume();
        init();
    }

    /**
     * 文字の大きさ取得
     * @return int
     */
    private int getTextSize() {
        int textSize;
        String title = CommonUtility.getStrProperty(this,
                R.string.file_activity_dt00300_settings,
                getString(R.string.title_dt00300_size));
        // Returns 24 when the saved size setting ends with the "large" string, otherwise 21; the
        // value is passed to the adapter.
        if (title.endsWith(getString(R.string.title_dt00300_large))) {
            textSize = 24;
        } else {
            textSize = 21;
        }
        return textSize;
    }

    /**
     * 画面の各項目を初期化
     */
    private void init() {

        Button button = (Button) findViewById(R.id.dt01300_edit_button);
        listView = (DT01300DragListView) findViewById(R.id.dt01300_listView);
        // 編集ボタン
        button.setBackgroundResource(R.drawable.bookmark_editbutton);

        // Rows whose type is DT00610, DT00611, DT02100 or DT02400 are left out of the editable
        // list.
        List<Map<String, Object>> data = getBoomarkData();
        List<Map<String, Object>> newData = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> map : data) {
            if (!"DT00610".equals(map.get("type"))
                    && !"DT00611".equals(map.get("type"))
                    && !"DT02100".equals(map.get("type"))
                    && !"DT02400".equals(map.get("type"))) {
                newData.add(map);
            }
        }
        // With no rows an empty adapter is set, and none of the listeners below are attached.
        if(newData.size()!=0){ // ブックマークは１件以上
            adapter = new DT01300DeletableAdapter(DT01300.this, newData);
            adapter.setTextSize(getTextSize());
            listView.setAdapter(adapter);
            LinearLayout back=(LinearLayout)this.findViewById(R.id.dt01300_back);
            back.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // In edit mode with a delete confirmation open, a background tap hides it; the
                    // new boolean array resets every row's entry to false.
                    if(bFlag && adapter.imgDVisible){
                        adapter.imgDVisible=false;
                        adapter.imgVisible=new boolean[adapter.getCount()];
                        adapter.notifyDataSetChanged();
                    }
                }});
            // Every rebuild starts outside edit mode, matching the button background that was
            // reset above.
            bFlag = false;
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Leaving edit mode clears all three adapter flags and restores the standard
                    // list selector.
                    if (bFlag) {
                        button.setBackgroundResource(R.drawable.bookmark_editbutton);
                        adapter.imgVisibility = false;
                        adapter.imgDVisible = false;
                        adapter.imgVisible = new boolean[adapter.getCount()];
                        button.setPressed(false);
                        bFlag = false;
                        adapter.notifyDataSetChanged();
                        listView.setSelector(android.R.drawable.list_selector_background);
                    } else {
                        // ブックマーク編集選択
                        button.setBackgroundResource(R.drawable.bookmark_comp);
                        // Entering edit mode sets imgVisibility and uses a transparent selector,
                        // so tapped rows show no highlight.
                        adapter.imgVisibility = true;
                        button.setPressed(true);
                        bFlag = true;
                        adapter.notifyDataSetChanged();
                        listView.setSelector(android.R.color.transparent);
                    }
                }
            });
            //背景押下
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){//リストタップの処理
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                    // Same clearing as the background tap, so a row tap closes an open delete
                    // confirmation.
                    if(bFlag && adapter.imgDVisible){
                        adapter.imgDVisible=false;
                        adapter.imgVisible=new boolean[adapter.getCount()];
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }else{
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            adapter=new DT01300DeletableAdapter(DT01300.this, list);
            listView.setAdapter(adapter);
        }

    }

    /**
     * ブックマークデータを取得
     *   タイトル
     *   概要
     *   種別
     *   位置情報
     *   登録日時
     * @return ブックマークデータのリスト
     */
    private List<Map<String, Object>> getBoomarkData() {
        // The file is read as rows of columns; only rows with exactly five columns (title, brief,
        // type, info, date) are used, and other rows are skipped.
        List<Map<String, Object>> data=new ArrayList<Map<String, Object>>();
        Map<String, Object> item;
        //ブックマークファイル読み込み
        List<String[]> boomarklist=CommonUtility.readFileLst(this,R.string.Comm_BOOKMARK_File);
        Integer count=0;
        if(boomarklist.size()!=0){		//ブックマークファイルがある場合
            for(;count<boomarklist.size();count++){
                item = new HashMap<String, Object>();
                // 5項目の行のみ対象
                if(boomarklist.get(count).length == 5){
                    item.put("title",
                            boomarklist.get(count)[0].replaceAll("%0a", "\n"));
                    //概要
                    item.put("brief",
                            boomarklist.get(count)[1].replaceAll("%0a", "\n"));
                    //種別
                    item.put("type", boomarklist.get(count)[2]);		//種別
                    //位置情報
                    item.put("info",
                            boomarklist.get(count)[3].replaceAll("%0a", "\n"));
                    //登録日時
                    item.put("date", boomarklist.get(count)[4]);
                    // ブックマーク削除
                    item.put("img",
                            R.drawable.bookmark_delete);		// 編集削除ボタン
                    //削除確認
                    item.put("imgD",
                            R.drawable.delete);		// 編集削除ボタン
                    // ブックマークシフト
                    item.put("imgDrag",
                            R.drawable.bookmark_shift);		// 編集シフトボタン
                    if(flag1500){
                        item.put("flag1500", "on");
                    }else{
                        item.put("flag1500", "off");
                    }
                    data.add(item);
                }
            }
        }
        return data;
    }

    /**
     * 戻るボタン押下時処理
     */
    @Override
    protected void onClickBack() {
        //レイアウト指定（前の画面を表示）
        finish();
    }

    /**
    *ギアボタン押下時処理
    */
    @Override
    protected void onClickSetting() {
        // Opens DT00300 on top of this screen, which stays on the back stack.
        Intent intent = new Intent();
        //レイアウト指定（次の画面を表示）
        intent.setClass(this, DT00300.class);
        //画面遷移
        startActivity(intent);
    }

    /**
    * GPSボタン押下時処理
    */
    @Override
    protected void onClickGPS() {

    }

    /**
    * 多言語ボタン押下時処理
    */
    @Override
    protected void onClickLanguage() {

    }

    /**
    * 注記ボタン押下時処理
    */
    @Override
    protected void onClickNotes() {

    }

    /**
     * ブックマークボタン押下時処理
     */
    @Override
    protected void onClickBookmark() {

    }
}

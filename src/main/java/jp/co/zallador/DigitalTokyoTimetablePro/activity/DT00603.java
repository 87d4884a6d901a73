/*
 * Shows the route search history with the file's last row first. From it the user can either
 * reopen a past search in DT00601 or toggle a delete mode. init reads the history file, reverses
 * it, binds it to a DT00603ListViewAdapter and wires three listeners: the row tap, the background
 * tap and the delete/complete button. All three share the field bFlag as the delete mode. In
 * delete mode a tap only resets the adapter's delete state. Otherwise setParams parses the row's
 * third field, saved date and time included, into SearchResultParams, and the parent group moves
 * to DT00601. onRestart leaves delete mode and rebuilds everything through init.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SearchResultParams;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00603ListViewAdapter;

/**
 * @file DT00603.java
 * 検索履歴画面のアクティビティ
 */
public class DT00603 extends DT00600BaseActivity {
    public static final String TAG = "jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00603";   // TAG
    private SearchResultParams params;              // 次アクティビティに渡す検索パラメータ
    /**
     * Set only by setParams from a lang pair, so a history row without one reuses the last value,
     * or "" at first.
     */
    private String lang = "";           // 言語
    /**
     * Package-private and read by all three listeners. onRestart sets it to false before calling
     * init, so the screen comes back out of delete mode.
     */
    boolean bFlag = false;           // 削除モード中かどうか

    /**
     * アクティビティの初期化処理
     *
     * @param savedInstanceState アクティビティの以前の状態が渡されてくる。値がない場合はnullが渡る
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives this screen's layout to the base class's two-argument onCreate before init looks
        // up historyList and btn_delete.
        super.onCreate(savedInstanceState, R.layout.dt00603);
        // The cast throws ClassCastException if this activity is hosted by any other kind of
        // parent.
        mParent = (ActivityGroupActivity) getParent();

        // load data
        init();
    }

    /**
     * 設定の読み込んと画面の初期化
     */
    private void init() {
        // LIST
        List<String[]> historyLst = CommonUtility.readFileLst(this, R.string.Comm_DT00601_History_File);
        // A separate list, so reversing it below does not reorder the list object that readFileLst
        // returned.
        List<String[]> myLst = new ArrayList<>();

        if (historyLst.size() != 0) {
            for (String[] history : historyLst) {
                myLst.add(history); // add data
            }
        }

        // 逆順
        Collections.reverse(myLst);

        // find object
        final ListView myRouteList = (ListView) findViewById(R.id.historyList);

        // Each init call, from onCreate and from onRestart, makes a new adapter and new listeners,
        // so the list shows the file's content as read at that moment.
        final DT00603ListViewAdapter Adapter = new DT00603ListViewAdapter(this, myLst);
        myRouteList.setAdapter(Adapter);
        myRouteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // in delete mode a tap only hides the delete button
                if (bFlag) {
                    // Acts only while imgDVisible is set. Replacing imgVisible with a fresh array
                    // of getCount() false entries clears it for every row. A tap in delete mode
                    // never opens a search.
                    if (Adapter.imgDVisible) {
                        Adapter.imgDVisible = false;
                        Adapter.imgVisible = new boolean[Adapter.getCount()];
                        Adapter.notifyDataSetChanged();
                    }
                } else {
                    ActivityGroupActivity parent = (ActivityGroupActivity) getParent();
                    // Rows come from the reversed list, so position 0 is the file's last row.
                    // setParams reads the row's third field and needs at least three fields.
                    params = setParams((String[]) Adapter.getItem(position));

                    // setParams has already cleared the three pass flags, so at most one is turned
                    // on here; any other guide type leaves them all empty.
                    switch (parent.checkGuideType()) {
                        case "jrp":     // JR PASS
                            params.jrpass = "on";
                            break;
                        case "zipangu":     // ZIPANGU
                            params.zipangu = "on";
                            break;
                        case "18kippu":     // 18kippu
                            params.kippu18 = "on";
                            break;
                    }

                    // For example, a row with lang=ja yields the params string followed by
                    // "&lang=ja".
                    String nextPage = params.toString() + "&lang=" + lang;

                    // open DT00601
                    Intent intent = new Intent();
                    intent.setClass(DT00603.this, DT00601.class);
                    intent.putExtra("params", nextPage);
                    // The parent group receives the intent naming DT00601 and performs the move
                    // itself.
                    parent.moveActivityFromGroup(intent);
                }
            }
        });

        // Tapping outside the rows in delete mode does the same reset as a row tap, and outside
        // delete mode it does nothing.
        LinearLayout layout = (LinearLayout) findViewById(R.id.dt00603_back);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hide the delete button of the selected row
                if (bFlag) {
                    if (Adapter.imgDVisible) {
                        Adapter.imgDVisible = false;
                        Adapter.imgVisible = new boolean[Adapter.getCount()];
                        Adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Declared final so the click listener can change its text and background.
        final Button button = (Button) findViewById(R.id.btn_delete);

        // Brings the button and adapter in line with bFlag each time init runs. After onRestart,
        // bFlag is false, so the else branch applies.
        if (bFlag)   // 削除処理中
        {
            button.setText(R.string.dt00603_btnComplete_txt);
            button.setBackgroundResource(R.drawable.dt00603_complete);
            Adapter.imgVisibility = true;
            Adapter.notifyDataSetChanged();
            // A transparent selector removes the row press highlight while deleting.
            myRouteList.setSelector(android.R.color.transparent);
        } else {
            button.setText(R.string.dt00603_btnDelete_txt);
            button.setBackgroundResource(R.drawable.dt00603_delete);
            Adapter.imgVisibility = false;
            Adapter.imgDVisible = false;
            Adapter.imgVisible = new boolean[Adapter.getCount()];
            Adapter.notifyDataSetChanged();
        }

        // toggle delete mode
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Each press flips bFlag. Entering delete mode sets imgVisibility and the complete
                // label. Leaving it clears imgVisibility, imgDVisible and imgVisible and restores
                // the delete label. Both branches update bFlag before calling
                // notifyDataSetChanged.
                if (!bFlag) {
                    button.setText(R.string.dt00603_btnComplete_txt);
                    button.setBackgroundResource(R.drawable.dt00603_complete);
                    Adapter.imgVisibility = true;
                    bFlag = true;
                    Adapter.notifyDataSetChanged();
                    myRouteList.setSelector(android.R.color.transparent);   // 無色
                } else {
                    button.setText(R.string.dt00603_btnDelete_txt);
                    button.setBackgroundResource(R.drawable.dt00603_delete);
                    Adapter.imgVisibility = false;
                    Adapter.imgDVisible = false;
                    Adapter.imgVisible = new boolean[Adapter.getCount()];
                    bFlag = false;
                    Adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 履歴のデータを元にしてパラメータを作成する
     *
     * @param history 履歴の情報
     * @return パラメータ
     */
    private SearchResultParams setParams(String[] history) {
        // Unlike the bookmark screen, the date, time and search_type come from the row itself. Any
        // of them missing from the row keeps the new object's default.
        params = new SearchResultParams();

        // query string of the history entry
        String s[] = history[2].split("&");
        String[] array;
        String name = "";
        String value = "";

        int i;
        // For example, "month=08&hour=07&search_type=arrival" gives month 8, hour 7 and
        // search_type "arrival"; a pair such as "sort=" has no value part and is skipped.
        for (i = 0; i < s.length; i++) {

            array = s[i].split("=");

            // skip entries without a value
            if (array.length > 1) {

                // Only the text between the first and second '=' becomes the value, and if a name
                // repeats, the later pair wins.
                name = s[i].split("=")[0];
                value = s[i].split("=")[1];
                if (name.equals("arv_node"))
                {
                    params.arv_node = value;
                } else if (name.equals("dep_node"))
                {
                    params.dep_node = value;
                } else if (name.equals("via_node01")) {
                    params.via_node01 = value;
                } else if (name.equals("via_node02")) {
                    params.via_node02 = value;
                } else if (name.equals("via_node03")) {
                    params.via_node03 = value;
                } else if (name.equals("shinkansen"))
                {
                    // Boolean options become true only for exactly "on"; any other value sets
                    // false.
                    if (value.equals("on")) {
                        params.shinkansen = true;
                    } else {
                        params.shinkansen = false;
                    }
                } else if (name.equals("express"))
                {
                    if (value.equals("on")) {
                        params.express = true;
                    } else {
                        params.express = false;
                    }
                } else if (name.equals("nozomi"))
                {
                    if (value.equals("on")) {
                        params.nozomi = true;
                    } else {
                        params.nozomi = false;
                    }
                } else if (name.equals("shindai"))
                {
                    if (value.equals("on")) {
                        params.shindai = true;
                    } else {
                        params.shindai = false;
                    }
                } else if (name.equals("airplane"))
                {
                    if (value.equals("on")) {
                        params.airplane = true;
                    } else {
                        params.airplane = false;
                    }
                } else if (name.equals("bus"))
                {
                    if (value.equals("on")) {
                        params.bus = true;
                    } else {
                        params.bus = false;
                    }
                } else if (name.equals("jr"))
                {
                    if (value.equals("on")) {
                        params.jr = true;
                    } else {
                        params.jr = false;
                    }
                } else if (name.equals("privately"))
                {
                    if (value.equals("on")) {
                        params.privately = true;
                    } else {
                        params.privately = false;
                    }
                } else if (name.equals("sort"))
                {
                    params.sort = value;
                } else if (name.equals("transfer"))
                {
                    params.transfer = value;
                } else if (name.equals("max_route"))
                {
                    // Throws NumberFormatException if the stored value is not a plain integer,
                    // which ends the tap handler before any navigation.
                    params.max_route = Integer.parseInt(value);
                } else if (name.equals("nearexpress"))
                {
                    if (value.equals("on")) {
                        params.nearexpress = true;
                    } else {
                        params.nearexpress = false;
                    }
                } else if (name.equals("year"))
                {
                    params.year = Integer.parseInt(value);
                } else if (name.equals("month"))
                {
                    // One leading zero is dropped before parsing, so "08" becomes "8". Text that
                    // is still not digits makes Integer.parseInt throw NumberFormatException.
                    if (value.startsWith("0")) {
                        value = value.substring(1);
                    }
                    params.month = Integer.parseInt(value);
                } else if (name.equals("day"))
                {
                    if (value.startsWith("0")) {
                        value = value.substring(1);
                    }
                    params.day = Integer.parseInt(value);
                } else if (name.equals("hour"))
                {
                    if (value.startsWith("0")) {
                        value = value.substring(1);
                    }
                    params.hour = Integer.parseInt(value);
                } else if (name.equals("minute"))
                {
                    if (value.startsWith("0")) {
                        value = value.substring(1);
                    }
                    // The same single leading-zero removal as month, day and hour, so "05" parses
                    // to 5.
                    params.minute = Integer.parseInt(value);
                } else if (name.equals("search_type"))
                {
                    // Kept as stored, whereas the bookmark screen always uses "departure".
                    params.search_type = value;
                } else if (name.equals("faretype"))
                {
                    params.faretype = value;
                } else if (name.equals("lang"))
                {
                    // Kept in the activity field because the click handler appends it to the
                    // params string separately.
                    lang = value;
                } else if (name.equals("use_pass"))
                {
                    params.use_pass = value;
                }
            }
        }

        // '18きっぷ'、'zipangu'、'jRpass'を初期化する
        params.jrpass = "";
        // Cleared after parsing so that pass flags stored in the history never carry over; only
        // the guide type checked in the tap handler applies.
        params.zipangu = "";
        params.kippu18 = "";

        // Also left in the params field, which the tap handler reads right after this call.
        return params;
    }

    /**
     * 次画面から戻った場合の処理
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param intent      intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only defers to the base implementation, so a result coming back changes nothing on this
        // screen.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onRestart() {
        // bFlag must be reset before init, because init reads it to set the button text and the
        // adapter state.
        super.onRestart();
        // leave delete mode
        bFlag = false;
        // load data
        init();
    }

    /**
     * The base class's header callbacks are overridden with empty bodies, so these actions do
     * nothing on this screen.
     */
    @Override
    protected void onClickLanguage() {
    }

    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickSetting() {
    }

    @Override
    protected void onClickNotes() {
    }

    @Override
    protected void onClickBack() {
    }

    @Override
    protected void onClickGPS() {
    }
}

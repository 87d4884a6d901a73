/*
 * Lists the saved bookmarks that belong to the route search screen. Tapping one rebuilds its
 * search and opens DT00601 through the parent activity group. init reads the bookmark file, keeps
 * the rows whose third field is "DT00601", and binds them to the list. The click handler calls
 * setParams, which parses the row's fourth field of name=value pairs into a fresh
 * SearchResultParams and keeps any lang pair in a field. The handler then turns on the pass flag
 * for the parent's guide type and hands over the params string plus lang as the "params" extra.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SearchResultParams;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00602ListViewAdapter;

/**
 * @file DT00602.java
 * マイルート画面のアクティビティ
 */
public class DT00602 extends DT00600BaseActivity {
    public static final String TAG = "jp.co.zallador.DigitalTokyoTimetablePro.activity.DT00602";   // TAG
    private SearchResultParams params;  // マイルートのデータから作成した検索パラメータ
    /**
     * Written only by setParams when a bookmark has a lang pair, so a bookmark without one reuses
     * the value from the previous tap, or "" on the first tap.
     */
    private String lang = "";   // 言語

    /**
     * when creating this view
     *
     * @param savedInstanceState アクティビティの以前の状態が渡されてくる。値がない場合はnullが渡る
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives this screen's layout to the base class's two-argument onCreate before init looks
        // up myRouteList with findViewById.
        super.onCreate(savedInstanceState, R.layout.dt00602);
        // The cast throws ClassCastException if this activity is hosted by any other kind of
        // parent.
        mParent = (ActivityGroupActivity) getParent();

        // load data
        init();
    }

    /**
     * マイルートのデータを読み込む
     */
    private void init() {
        // LIST
        List<String[]> configLst = CommonUtility.readFileLst(this, R.string.Comm_BOOKMARK_File);
        // Holds only the rows for the route search screen, in file order.
        List<String[]> myLst = new ArrayList<>();

        if (configLst.size() != 0) {
            // Each row needs at least three fields for this check, and each kept row needs a
            // fourth field for setParams.
            for (String[] config : configLst) {

                // only bookmarks of the route search screen
                if (config[2].equals("DT00601")) {
                    myLst.add(config);      // add to list
                }
            }
        }

        // find object
        ListView myRouteList = (ListView) findViewById(R.id.myRouteList);

        // Declared final so the anonymous listener can read rows back from it by position.
        final DT00602ListViewAdapter Adapter = new DT00602ListViewAdapter(this, myLst);
        myRouteList.setAdapter(Adapter);
        myRouteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Also resets jrpass, zipangu and kippu18 to "", so the switch below turns on at
                // most one of them.
                params = setParams((String[]) Adapter.getItem(position));

                // parent
                ActivityGroupActivity parent = (ActivityGroupActivity) getParent();

                Intent intent;

                // Guide
                switch (parent.checkGuideType()) {
                    // Any guide type other than these three leaves all three pass flags empty.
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

                // For example, a bookmark holding lang=en gives the params string followed by
                // "&lang=en". One without a lang pair gives "&lang=" plus the previous value, or
                // nothing.
                String nextPage = params.toString() + "&lang=" + lang;

                // open DT00601
                intent = new Intent();
                intent.setClass(DT00602.this, DT00601.class);
                intent.putExtra("params", nextPage);
                // Navigation goes through the parent group, which receives an intent naming
                // DT00601 that carries the params extra.
                parent.moveActivityFromGroup(intent);
            }
        });
    }

    /**
     * create params
     *
     * @param myroute マイルートの情報
     * @return パラメータ
     */
    private SearchResultParams setParams(String[] myroute) {
        // Assigns the field as well as returning it, so params holds the search of the last tapped
        // bookmark.
        params = new SearchResultParams();

        // query string of the bookmark
        String s[] = myroute[3].split("&");
        String[] array;
        String name = "";
        String value = "";

        // Pairs are split on '&' and then on '='. For example, "dep_node=A&sort=&bus=on" gives
        // three pairs: "sort=" splits into one part and is skipped, and bus becomes true.
        int i;
        for (i = 0; i < s.length; i++) {

            array = s[i].split("=");

            // skip entries without a value
            if (array.length > 1) {

                // Only the text between the first and second '=' becomes the value, so "a=b=c"
                // sets a to "b".
                name = s[i].split("=")[0];
                value = s[i].split("=")[1];

                // Names not matched below are ignored, and when a name repeats, the later pair
                // wins.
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
                    // Boolean options become true only for exactly "on". Any other value, such as
                    // "off" or "1", sets false, and an option missing from the row keeps the new
                    // object's default.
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
                } else if (name.equals("faretype"))
                {
                    params.faretype = value;
                } else if (name.equals("lang"))
                {
                    // Goes to the activity field rather than into params because the click handler
                    // appends it to the string separately.
                    lang = value;
                } else if (name.equals("use_pass")) {
                    params.use_pass = value;
                }
            }
        }

        // '18きっぷ'、'zipangu'、'jRpass'を初期化する
        params.jrpass = "";
        // Cleared after parsing so that pass flags saved in the bookmark never carry over; only
        // the guide type checked in the click handler applies.
        params.zipangu = "";
        params.kippu18 = "";

        // 日時 指定 情報
        Calendar calendar1 = Calendar.getInstance();
        // Bookmarks carry no date or time, so the search always starts from the current moment as
        // a departure search.
        params.year = calendar1.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero, so January (0) is stored as 1.
        params.month = calendar1.get(Calendar.MONTH) + 1;
        params.day = calendar1.get(Calendar.DAY_OF_MONTH);
        params.hour = calendar1.get(Calendar.HOUR_OF_DAY);
        params.minute = calendar1.get(Calendar.MINUTE);
        params.search_type = "departure";

        return params;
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

/*
 * Shows a one-month calendar and two hour and minute wheels so the user can pick a date, a time
 * and a search type (departure, arrival, first train or last train), then passes the choice to the
 * parent ActivityGroupActivity through dataSet604. On creation, init reads the date, time and
 * search type from the intent's params string, requests the JSEC0001 day list, and then builds the
 * calendar, the wheels and the button handlers in that order. The day list is turned into one
 * digit string per month (editbit, keyed by editYearMonth), and setCalList turns that into
 * changed-day and holiday lists for the calendar adapter. calYear, calMonth and calDay hold the
 * picked date, calYeartemp and calMonthtemp hold the month on screen, and selectcell holds the
 * picked day cell.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSEC0001DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.RiyohiTypeJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT00700CalendarAdapter;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DateWidgetDayCell;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.wheel.WheelView;
import jp.co.zallador.DigitalTokyoTimetablePro.wheel.adapters.AbstractWheelTextAdapter;

public class DT00604 extends DT00600BaseActivity {

    /**
     * Log tag; it is the fully qualified class name.
     */
    public static final String TAG = DT00604.class.getName();

    // 種別
    private RadioGroup rgSearchType;

    /** カレンダーリスト */
    private List<Map<String, String>> calendarLst = new ArrayList<Map<String, String>>();

    /** 運行日コレクション */
    private List<List<String>> runningLst = new ArrayList<List<String>>();

    /** 変更日コレクション */
    private List<List<String>> modifyLst = new ArrayList<List<String>>();

    /** 区切り日（毎月の始めの日）のコレクション */
    private List<List<String>> calHolidayList = new ArrayList<List<String>>();


    /** 経路選択をクリックの場合、選択の日付 */
    private DateWidgetDayCell selectcell;

    /** カレンダーGridView */
    private GridView calender;

    /** カレンダー年,月 */
    private TextView top_Date;

    /** 前月ボタン */
    private Button btn_preMonth;

    /** 次月ボタン */
    private Button btn_nextMonth;

    /** 現在の年 */
    private Integer calYear;

    /** 現在の月 */
    private Integer calMonth;

    /** 現在の日 */
    private Integer calDay;

    /** 現在の時 */
    private Integer calHour;

    /** 現在の分 */
    private Integer calMinute;

    /** 表示用の時間 */
    private String calTime;

    /**
     * Year of the month on screen. The previous and next buttons move it, and setCalList builds
     * the calendar from it, apart from the picked date in calYear.
     */
    private Integer calYeartemp;
    /**
     * Month (1 to 12) on screen; it wraps with calYeartemp, so 12 plus one gives 1 of the next
     * year.
     */
    private Integer calMonthtemp;

    /**
     * One digit string per month of the day list, one character per day in order. '5' marks a
     * holiday and '0' any other day; setCalList later pads it with '2'.
     */
    private List<String> editbit = new ArrayList<String>();
    /**
     * "year/month" keys in the same order as editbit, so index i of both lists describes the same
     * month; the first and last entries bound month navigation.
     */
    private List<String> editYearMonth = new ArrayList<String>();

    /** JSEC0001DTO */
    private JSEC0001DTO jsec0001dto;

    // アクティビティ起動
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class inflates the given layout; every findViewById below depends on it.
        super.onCreate(savedInstanceState, R.layout.dt00604);

        // mParent receives the final selection through dataSet604, so this activity only works
        // when hosted inside an ActivityGroupActivity.
        mParent = (ActivityGroupActivity) getParent();

        // データを設定する
        init();
    }

    // 言語
    @Override
    protected void onClickLanguage() {

    }

    // GPS
    @Override
    protected void onClickGPS() {

    }

    // ノート
    @Override
    protected void onClickNotes() {

    }

    // ブックマーク
    @Override
    protected void onClickBookmark() {

    }

    // 設定
    @Override
    protected void onClickSetting() {

    }

    // 戻る
    @Override
    protected void onClickBack() {

    }

    private void init() {

        // 受け取ったデータを取得する
        Map<String, String> paramMap = CommonUtility.getParamtersMap(this
                .getIntent().getStringExtra("params"));

        // Integer.parseInt throws NumberFormatException if a key is missing or not numeric, so the
        // caller must always pass year, month, day, hour and minute.
        calYear = Integer.parseInt(paramMap.get("year"));
        calMonth = Integer.parseInt(paramMap.get("month"));
        calDay = Integer.parseInt(paramMap.get("day"));

        calHour = Integer.parseInt(paramMap.get("hour"));
        calMinute = Integer.parseInt(paramMap.get("minute"));

        // Built from the raw strings, so it keeps whatever padding the caller used: "7" and "5"
        // give "7:5".
        calTime = paramMap.get("hour") + ":" + paramMap.get("minute");

        this.rgSearchType = (RadioGroup) this
                .findViewById(R.id.dt00600_rgSearchType);

        String searchType = paramMap.get("search_type");
        // Children 0 to 3 of the group must be the departure, arrival, first train and last train
        // buttons in that order. An unknown or missing type falls back to last train, which
        // matches the default in getSearchType.
        if ("departure".equals(searchType)) {
            ((RadioButton) rgSearchType.getChildAt(0)).setChecked(true);
        } else if ("arrival".equals(searchType)) {
            ((RadioButton) rgSearchType.getChildAt(1)).setChecked(true);
        } else if ("firsttrain".equals(searchType)) {
            ((RadioButton) rgSearchType.getChildAt(2)).setChecked(true);
        } else {
        	// Default lasttrain.
            ((RadioButton) rgSearchType.getChildAt(3)).setChecked(true);
        }
        // calendarEvent fills the calendar only if callback001 has already stored a DTO by the
        // time it runs; otherwise it wires up nothing beyond finding its views.
        this.requestRiyohi();

        this.calendarEvent();
        // Runs after the radio button is checked, because wheelEvent reads getSearchType to decide
        // whether the wheels start disabled.
        this.wheelEvent();
        this.clickEvent();
    }

    private void clickEvent() {
        //現在を押す
        Button btnNow = (Button) this.findViewById(R.id.btn_now);
        btnNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the device's current date and time.
                Calendar cal = Calendar.getInstance();

                calHour = cal.get(Calendar.HOUR_OF_DAY);
                calMinute = cal.get(Calendar.MINUTE);

                String[] hours = getHours();
                String[] minutes = getMinutes();

                // The minute is padded to two digits, so 5 becomes "05", matching the minute
                // labels from getMinutes; the hour is looked up unpadded, because getHours has no
                // padding.
                String s = calMinute.toString();

                if (s.length() == 1) {
                    s = "0" + s;
                }

                int hourIndex = CommonUtility.getIndex(hours, calHour.toString());
                int minuteIndex = CommonUtility.getIndex(minutes, s);

                WheelView wv1 = (WheelView) findViewById(R.id.wheelView01);

                WheelView wv2 = (WheelView) findViewById(R.id.wheelView02);

                // For first train and last train the wheels stay where they are, because the time
                // is not used for those searches.
                if (!"firsttrain".equals(getSearchType()) && !"lasttrain".equals(getSearchType())) {
                    // 選択の時間を反映する
                    wv1.setCurrentItem(hourIndex);
                    wv2.setCurrentItem(minuteIndex);
                }

                //カレンダーのデータを設定する
                calYeartemp = cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so one is added to match the 1 to 12 months used
                // elsewhere.
                calMonthtemp = cal.get(Calendar.MONTH) + 1;
                calDay = cal.get(Calendar.DAY_OF_MONTH);

                calYear = cal.get(Calendar.YEAR);
                calMonth = cal.get(Calendar.MONTH) + 1;

                // Clears the single month entry; setCalList() clears the list again and adds
                // today's month. Nothing is removed if the calendar was never filled.
                if (!calendarLst.isEmpty()) {
                    // Removing the old entry first leaves setCalList to add today's month as the
                    // only entry.
                    calendarLst.remove(0);
                }

                top_Date.setText(calYeartemp.toString() + "." + calMonthtemp.toString());
                setCalList();

                // カレンダーを反映する
                for (int i = 0; i < calendarLst.size(); i++) {
                    // Builds each month view once from the new adapter that setCalList installed.
                    calender.getAdapter().getView(i, null, calender);
                }

                //選択の日付を変更する
                selectcell = (DateWidgetDayCell) calender.getAdapter().getItem(0);
            }
        });
        //設定
        ((Button) this.findViewById(R.id.btn_setting)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //カレンダー画面の月・日・時分
                if (selectcell == null) {
                    // Nothing is sent until a day cell has been picked.
                    return;
                }
                Calendar cal = selectcell.getDate();

                WheelView wv1 = (WheelView) findViewById(R.id.wheelView01);
                WheelView wv2 = (WheelView) findViewById(R.id.wheelView02);

                // The wheel position is used directly as the hour and minute. This holds only
                // because getHours and getMinutes list 0 to 23 and 00 to 59 in order from index 0.
                cal.set(Calendar.HOUR_OF_DAY, wv1.getCurrentItem());
                cal.set(Calendar.MINUTE, wv2.getCurrentItem());

                String searchType = getSearchType();
                // The settings and search buttons build the same Calendar; the only difference is
                // this last argument, false here and true for search.
                mParent.dataSet604(cal, searchType, false);
            }
        });
        //案内をやる
        ((Button) this.findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //カレンダー画面の年・月・日・時分
                if (selectcell == null) {
                    return;
                }
                Calendar cal = selectcell.getDate();
                WheelView wv1 = (WheelView) findViewById(R.id.wheelView01);
                WheelView wv2 = (WheelView) findViewById(R.id.wheelView02);

                cal.set(Calendar.HOUR_OF_DAY, wv1.getCurrentItem());
                cal.set(Calendar.MINUTE, wv2.getCurrentItem());

                // 種別
                String searchType = getSearchType();
                // Same as the settings handler, except that the last argument is true.
                mParent.dataSet604(cal, searchType, true);
            }
        });
        rgSearchType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The wheels are enabled only for departure and arrival searches, the same rule
                // that wheelEvent applies at start-up.
                WheelView wv1 = (WheelView) findViewById(R.id.wheelView01);
                WheelView wv2 = (WheelView) findViewById(R.id.wheelView02);
                if (!"firsttrain".equals(getSearchType()) && !"lasttrain".equals(getSearchType())) {
                    wv1.setEnabled(true);
                    wv2.setEnabled(true);
                } else {
                    wv1.setEnabled(false);
                    wv2.setEnabled(false);
                }
            }
        });
    }

    /**
     * Sets up both wheels with the time passed in the intent. Showing three rows with cyclic
     * scrolling lets 23 roll over to 0 and 59 to 00.
     */
    private void wheelEvent() {
        String[] hours = getHours();
        String[] minutes = getMinutes();

        String dateStr = calMinute.toString();
        if (dateStr.length() == 1) {
            dateStr = "0" + dateStr;
        }

        // getIndex finds the label position; with unpadded hours "14" gives index 14, and with
        // padded minutes "05" gives index 5.
        int hourIndex = CommonUtility.getIndex(hours, calHour.toString());
        int minuteIndex = CommonUtility.getIndex(minutes, dateStr);

        WheelView wheel1 = (WheelView) findViewById(R.id.wheelView01);
        wheel1.setVisibleItems(3);
        WheelViewAdpater adapter1 = new WheelViewAdpater(this, hours);
        wheel1.setViewAdapter(adapter1);
        wheel1.setCurrentItem(hourIndex);
        wheel1.setCyclic(true);

        WheelView wheel2 = (WheelView) findViewById(R.id.wheelView02);
        wheel2.setVisibleItems(3);
        WheelViewAdpater adapter2 = new WheelViewAdpater(this, minutes);
        wheel2.setViewAdapter(adapter2);
        wheel2.setCurrentItem(minuteIndex);
        wheel2.setCyclic(true);
        
        // For first-train and last-train searches the wheels show the time but cannot be turned.
        if ("firsttrain".equals(this.getSearchType()) || "lasttrain".equals(this.getSearchType())) {
        	wheel1.setEnabled(false);
        	wheel2.setEnabled(false);
        }

    }

    /**
     * Maps the checked radio button id to the search type string. Any other id, including -1 when
     * nothing is checked, is treated as "lasttrain".
     */
    private String getSearchType() {

        int rb_id = rgSearchType.getCheckedRadioButtonId();

        if (rb_id == R.id.dt00600_rg1) {
            return "departure";
        } else if (rb_id == R.id.dt00600_rg2) {
            return "arrival";
        } else if (rb_id == R.id.dt00600_rg3) {
            return "firsttrain";
        } else {
            return "lasttrain";
        }
    }

    /**
     * Wheel adapter that shows a fixed array of labels in the dialog_item_small layout, with
     * optional per-item RGB colours.
     */
    class WheelViewAdpater extends AbstractWheelTextAdapter {

        public String[] datas;

        /**
         * When present, the list needs one entry per label, each with at least three elements
         * holding red, green and blue.
         */
        public List<Integer[]> textColors;

        protected WheelViewAdpater(Context context, String[] datas,
                                   List<Integer[]> textColors) {
            super(context, R.layout.dialog_item_small, 0);
            this.datas = datas;
            this.textColors = textColors;
        }

        protected WheelViewAdpater(Context context, String[] datas) {
            super(context, R.layout.dialog_item_small, 0);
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

        /**
         * Without colours every item is black; otherwise index 0 of the item's triple is red, 1 is
         * green and 2 is blue, combined with the given alpha.
         */
        public int getItemColor(int index, int alpha) {
            if (textColors == null) {
                return Color.BLACK;
            }
            Integer[] color = textColors.get(index);
            return Color.argb(alpha, color[0], color[1], color[2]);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The view comes from the base adapter; text1 must be a TextView in the item layout,
            // because colour and text are set on it here.
            View view = super.getItem(index, cachedView, parent);

            TextView text = (TextView) view.findViewById(R.id.text1);
            // An alpha of 255 draws every item fully opaque.
            text.setTextColor(getItemColor(index, 255));
            text.setText(getItemText(index));
            return view;
        }
    }

    /**
     * 运行日情報を取得
     */
    private void requestRiyohi() {
        // Asks CommonUtility.loadCsv for the JSEC0001 CSV with type 0; the result arrives in
        // callback001.
        Log.v(TAG, "invoke requestRiyohi() for JSEC0001");

        String type = "0";

        Map<String, String> params = new HashMap<String, String>();
        params.put("target", "JSEC0001");
        params.put("type", type);

        String params_str = "target=JSEC0001&type=0";

        // 標準情報電文 JSEC0001の場合
        CommonUtility.loadCsv(params_str, callback001);
    }

    /**
     * Stores the parsed day list in jsec0001dto for calendarEvent.
     */
    CommonUtility.Callback callback001 = new CommonUtility.Callback() {

        @Override
        public void invoke(String csv) {

            // Cleared first, so a response with an error leaves no DTO from an earlier call
            // behind.
            jsec0001dto = null;

            JSEC0001DTO dto = analyzeJSEC0001Csv(csv);
            if (dto.errorJoho.isError()) {
                return;
            }

            jsec0001dto = dto;
        }
    };

    /**
     * カレンダーを構成
     */
    private void calendarEvent() {

        // デザイン制御
        // 日付
        this.top_Date = (TextView) this.findViewById(R.id.Top_Date);
        // The views are looked up before the data check, so top_Date and the calendar exist for
        // the Now button even when no data has arrived.
        this.btn_preMonth = (Button) this.findViewById(R.id.btn_preMonth);
        this.btn_nextMonth = (Button) this.findViewById(R.id.btn_nextMonth);

        // カレンダー
        this.calender = (GridView) this.findViewById(R.id.gridView1);

        // ここからはデータ部分
        if (this.jsec0001dto != null && this.jsec0001dto.riyohiJohos.size() != 0) {

        } else {
            // With no DTO or no day entries the calendar stays empty and the month buttons get no
            // handlers.
            return;
        }

        // 全ビットの長さ
        int allCount = this.jsec0001dto.riyohiJohos.size();

        // 日付リスト
        String[] days = new String[allCount];

        // 各日付コレクション
        List<Integer[]> listsrc;

        // リスト
        listsrc = new ArrayList<Integer[]>();

        // 運行日コレクション初期化
        this.calendarLst = new ArrayList<Map<String, String>>();
        this.runningLst = new ArrayList<List<String>>();
        this.modifyLst = new ArrayList<List<String>>();
        this.calHolidayList = new ArrayList<List<String>>();

        this.editbit = new ArrayList<String>();
        this.editYearMonth = new ArrayList<String>();

        // 運行日情報をチェックする
        RiyohiJoho item = null;
        String bit = "";
        String Bits = "";
        String yearPar = "";

        String date = this.calYear + "." + this.calMonth;
        // 現在の年月を表示する
        this.top_Date.setText(date);

        // Month of the first entry; a change of month between entries closes the month collected
        // so far.
        Integer month = this.jsec0001dto.riyohiJohos.get(0).getMonth();

        // 全日付情報をループする
        for (int ii = 0; ii < allCount; ii++) {
            item = this.jsec0001dto.riyohiJohos.get(ii);
            days[ii] = item.toString();

            // Entries must be grouped by month in order. Each time the month changes, the
            // collected digits and the previous entry's "year/month" key are stored, then a new
            // string starts.
            if (!month.equals(item.getMonth())) {
                this.editbit.add(Bits);
                this.editYearMonth.add(yearPar);
                Bits = "";
            }

            Integer[] a = new Integer[3];

            // A holiday adds '5' and every other day adds '0'; Saturday takes its own branch but
            // also appends the digit 0. For example, a weekday, a Saturday and a holiday give
            // "005".
            if ("祝".equals(item.getYohi())) {
                Bits += "5";
            } else if ("土".equals(item.getYohi())) {
                Bits += 0;
            } else {
                Bits += "0";
            }

            yearPar = item.getYear() + "/" + item.getMonth();
            listsrc.add(a);
            month = item.getMonth();
        }

        // Stores the last month, which no later month change would close.
        this.editbit.add(Bits);
        this.editYearMonth.add(yearPar);

        // 当月の運行案内まで画面表示する
        for (int i = 0; i < 1; i++) {

            // A single pass builds the picked month, the one passed in the intent.
            bit = "";

            Map<String, String> map = new HashMap<String, String>();
            Calendar cal = Calendar.getInstance();
            Integer Year = calYear;
            Integer Month = calMonth;

            // 年、月を取得する
            cal.set(calYear, calMonth - 1, calDay);

            map.put("Year", String.valueOf(Year));
            map.put("Month", String.valueOf(Month));

            this.calendarLst.add(map);

            // Finds the digits for the picked month. The key must be built the same way as the one
            // from RiyohiJoho, and if a key appears twice the last match wins.
            for (int ip = 0; ip < this.editYearMonth.size(); ip++) {
                if (this.editYearMonth.get(ip).equals(Year + "/" + Month)) {
                    bit = this.editbit.get(ip);
                }
            }

            // When the data has fewer days than the month, '2' is put at the front. For example,
            // 20 digits in a 31-day month get 11 leading '2's, so digit n is still day n.
            if (bit.length() < cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Integer misMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - bit.length();
                for (int ii = 0; ii < misMonth; ii++) {
                    bit = "2" + bit;
                }
            }

            // 運行日コレクション
            List<String> listRun = new ArrayList<String>();

            // 変更日コレクション
            List<String> listModify = new ArrayList<String>();

            // 区切り日のコレクション
            List<String> listholi = new ArrayList<String>();

            int iY = 0;

            while (iY < bit.length()) {
                // Each character is one digit; iY is raised before it is used, so day numbers
                // start at 1.
                int index = Integer.parseInt(String.valueOf(bit.charAt(iY)));
                iY++;
                String dayPar = Year + "/" + Month + "/" + iY;
                // 運休日確認(2)
                if (index % 4 == 2) {
                    listModify.add(dayPar);
                }
                // 区切り日確認
                if (index >= 4) {
                    listholi.add(dayPar);

                }
            }
            // The running list holds only the picked date, which the adapter receives alongside
            // the month data.
            listRun.add(calYear + "/" + calMonth + "/" + calDay);
            this.runningLst.add(listRun);
            this.modifyLst.add(listModify);
            this.calHolidayList.add(listholi);

        }

        Rect dm = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(dm);
        // Each month view is half the visible window width less 20 pixels; for a 1080-pixel frame
        // that is (1080 - 20) / 2 = 530.
        ListAdapter adapter = new DT00700CalendarAdapter(this,
                this.calendarLst, this.runningLst, this.modifyLst,
                this.calHolidayList, (dm.width() - 20) / 2,
                new DateWidgetDayCell.OnItemClick() {

                    @Override
                    public void OnClick(DateWidgetDayCell deFultCell) {
                        // データを反映する
                        String str = CommonUtility.getFormatString(
                                deFultCell.getDate().getTime(),
                                "yyyyMMdd");
                        // The yyyyMMdd string is cut by position; for "…0305" the month is 3 and
                        // the day is 5, because parseInt drops the leading zero.
                        calYear = Integer.parseInt(str.substring(0, 4));
                        calMonth = Integer.parseInt(str.substring(4, 6));
                        calDay = Integer.parseInt(str
                                .substring(6, 8));

                        // On the first click the cell is stored but left unselected. Later clicks
                        // clear the old cell, rebuild the calendar through setCalList and then
                        // mark the new cell.
                        if (selectcell == null) {
                            selectcell = deFultCell;
                            selectcell.setSelected(false);
                        } else {
                            selectcell.setSelected(false);
                            selectcell.postInvalidate();
                            setCalList();

                            selectcell = deFultCell;
                            selectcell.setSelected(true);
                        }

                    }
                });

        // 当月
        calMonthtemp = calMonth;
        // The shown month starts as the picked month from the intent.
        calYeartemp = calYear;

        // 前月ボタン
        this.btn_preMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is allowed only while the shown month is not the first month in the
                // data, so navigation stays within the months that were received.
                if (!DT00604.this.editYearMonth.get(0).equals(String.valueOf(DT00604.this.calYeartemp) + "/" + String.valueOf(DT00604.this.calMonthtemp))) {
                    DT00604.this.calendarLst.remove(0);
                    Map<String, String> map = new HashMap<String, String>();

                    // January steps back to December of the previous year.
                    if (calMonthtemp.equals(1)) {
                        calYeartemp = calYeartemp - 1;
                        calMonthtemp = 12;
                    } else {
                        calMonthtemp = calMonthtemp - 1;
                    }

                    DT00604.this.top_Date.setText(calYeartemp.toString() + "." + calMonthtemp.toString());
                    setCalList();
                }
            }
        });

        // 次月ボタン
        this.btn_nextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going forward stops at the last month in the data.
                if (!DT00604.this.editYearMonth.get(DT00604.this.editYearMonth.size() - 1).equals(String.valueOf(DT00604.this.calYeartemp) + "/" + String.valueOf(DT00604.this.calMonthtemp))) {
                    DT00604.this.calendarLst.remove(0);
                    Map<String, String> map = new HashMap<String, String>();

                    // December steps forward to January of the next year.
                    if (calMonthtemp.equals(12)) {
                        calYeartemp = calYeartemp + 1;
                        calMonthtemp = 1;
                    } else {
                        calMonthtemp = calMonthtemp + 1;
                    }

                    DT00604.this.top_Date.setText(calYeartemp.toString() + "." + calMonthtemp.toString());
                    setCalList();
                }
            }
        });

        calender.setAdapter(adapter);
        // Single choice mode lets setItemChecked below mark one month view as checked.
        calender.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

        ViewGroup.LayoutParams layoutParams = calender.getLayoutParams();

        int rowCount = calendarLst.size();
        // One slot per month entry; row i / 3 is never larger than i, so the index stays in range.
        int[] maxheight = new int[rowCount];

        for (int i = 0; i < calendarLst.size(); i++) {
            View layoutView = calender.getAdapter().getView(i, null, calender);
            // A measure spec of 0 is UNSPECIFIED, so each view reports its natural height.
            layoutView.measure(0, 0);
            int row = i / 3;
            // Keeps the tallest view in each row of three, so the grid height fits the tallest
            // month.
            maxheight[row] = layoutView.getMeasuredHeight() > maxheight[row] ? layoutView.getMeasuredHeight() : maxheight[row];
        }

        int allHeight = 0;
        for (int i = 0; i < rowCount; i++) {
            allHeight = allHeight + maxheight[i];
        }

        // The grid is sized to the sum of row heights plus four times the spacing dimension, so it
        // shows without scrolling.
        layoutParams.height = allHeight + (int) (getResources().getDimension(R.dimen.spacing) * 4);
        layoutParams.width = (dm.width() - 20) / 2;
        calender.setLayoutParams(layoutParams);

        // The first cell from the adapter becomes the default pick.
        selectcell = (DateWidgetDayCell) adapter.getItem(0);
        selectcell.setSelected(false);

        // callOnClick and performClick both run the cell's click listener, so the click handling
        // runs twice.
        this.selectcell.callOnClick();
        this.selectcell.performClick();
        calender.clearChoices();
        // Marks position 0 as the checked item in single-choice mode.
        calender.setItemChecked(0, true);
        calender.deferNotifyDataSetChanged();
    }

    /**
     * Rebuilds the lists and the adapter for the month in calYeartemp/calMonthtemp. A month not in
     * the data gives an empty calendar. The Calendar is set to the first day of that month, whose
     * getActualMaximum gives the month length.
     */
    private void setCalList() {

        String bit = "";
        // Filled and added only when the shown month exists in the data.
        Map<String, String> map = new HashMap<String, String>();
        Calendar cal = Calendar.getInstance();
        Integer Year = calYeartemp;
        Integer Month = calMonthtemp;

        cal.set(calYeartemp, calMonthtemp - 1, 1);

        // The lists are shared with the current adapter and are cleared in place before the new
        // adapter is built.
        runningLst.clear();
        modifyLst.clear();
        calHolidayList.clear();
        calendarLst.clear();

        // The key is built from calYeartemp and calMonthtemp in the same "year/month" form used
        // for editYearMonth.
        if (editYearMonth.contains(calYeartemp + "/" + calMonthtemp)) {

            map.put("Year", String.valueOf(Year));
            map.put("Month", String.valueOf(Month));

            DT00604.this.calendarLst.add(map);
            Boolean flag = false;

            // Because the contains check already passed, a match is found here and flag becomes
            // true.
            for (int ip = 0; ip < editYearMonth.size(); ip++) {
                if (editYearMonth.get(ip).equals(Year + "/" + Month)) {
                    bit = editbit.get(ip);
                    flag = true;
                }
            }

            // The days missing at the start of the month are filled with '2', as in calendarEvent;
            // for a 30-day month with 28 digits, two '2's are put in front.
            if (bit.length() < cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                Integer misMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - bit.length();
                if (flag) {
                    for (int ii = 0; ii < misMonth; ii++) {
                        bit = "2" + bit;
                    }
                } else {
                    for (int ii = 0; ii < misMonth; ii++) {
                        bit += "2";
                    }
                }
            }

            // 運行日コレクション
            List<String> listRun = new ArrayList<String>();

            // 変更日コレクション
            List<String> listModify = new ArrayList<String>();

            // 区切り日のコレクション
            List<String> listholi = new ArrayList<String>();

            int iY = 0;

            while (iY < bit.length()) {
                // Each character is one digit; iY is raised first, so day numbers start at 1.
                int index = Integer.parseInt(String.valueOf(bit.charAt(iY)));
                iY++;
                String dayPar = Year + "/" + Month + "/" + iY;
                // 運休日確認(2)
                if (index % 4 == 2) {
                    listModify.add(dayPar);
                }
                // 区切り日確認
                if (index >= 4) {
                    listholi.add(dayPar);
                }
            }

            // The running list holds the picked date, which may be in a different month from the
            // one on screen.
            listRun.add(calYear + "/" + calMonth + "/" + calDay);
            runningLst.add(listRun);
            modifyLst.add(listModify);
            calHolidayList.add(listholi);
        }

        Rect dm = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(dm);
        DT00700CalendarAdapter adapter = new DT00700CalendarAdapter(DT00604.this, calendarLst, runningLst, modifyLst, calHolidayList,
                (dm.width() - 20) / 2, new DateWidgetDayCell.OnItemClick() {
            @Override
            public void OnClick(DateWidgetDayCell itemDateCell) {

                // The old cell loses its mark before the clicked cell takes it.
                if (selectcell == null) {
                    selectcell = itemDateCell;
                    selectcell.setSelected(true);
                } else {
                    selectcell.setSelected(false);
                    selectcell = itemDateCell;
                    selectcell.setSelected(true);
                }

                String str = CommonUtility.getFormatString(itemDateCell.getDate().getTime(),
                        "yyyyMMdd");
                // Each click updates the picked date from the cell, cut from yyyyMMdd by position.
                calYear = Integer.parseInt(str.substring(0, 4));
                calMonth = Integer.parseInt(str.substring(4, 6));
                calDay = Integer.parseInt(str.substring(6, 8));

                // Rebuilds the adapter for the month on screen, so the calendar redraws with the
                // new picked date in its running list.
                setCalList();

                calender.deferNotifyDataSetChanged();

                // Set again after the rebuild, so the clicked cell stays the one that the settings
                // and search buttons read.
                selectcell = itemDateCell;
                selectcell.setSelected(true);

            }
        });

        calender.setAdapter(adapter);
    }

    /**
     * 標準状態情報のデータを分析する
     *
     * @param csv
     * @return JSEC0001DTO
     */
    private JSEC0001DTO analyzeJSEC0001Csv(String csv) {

        // 改行で分割
        String[] array = csv.split("\n");

        int length = array.length;

        JSEC0001DTO ret = new JSEC0001DTO();

        int riyohiTypeCount = 0;
        int a = 0;
        int b = 0;

        // 利用日情報件数
        int riyohiCount = 0;

        for (int i = 0; i < length; i++) {

            String line = array[i];

            if (i == 1) {
                // エラー情報
                ret.errorJoho = new ErrorJoho(line);

            } else if (i == 2) {

                // 運賃件数を取得
                riyohiTypeCount = Integer.parseInt(line);

                b = 2 + riyohiTypeCount;
                a = 2;
            } else if (riyohiTypeCount > 0 && i > a && i <= b) {

                // 運賃情報
                RiyohiTypeJoho item = new RiyohiTypeJoho(line);
                ret.riyohiTypeJohos.add(item);

            } else if (riyohiTypeCount > 0 && i == b + 1) {

                // 利用日情報件数
                riyohiCount = Integer.parseInt(line);

                a = i;
                b = a + riyohiCount;
                // Setting the type count to zero stops the earlier branches from matching again,
                // so from here on only the last branch applies.
                riyohiTypeCount = 0;

            } else if (riyohiCount > 0) {

                // 運行日情報
                RiyohiJoho item = new RiyohiJoho(line);
                ret.riyohiJohos.add(item);
            }
        }

        return ret;
    }

    /**
     * "time" maps to 0 and "sum" to 1; any other value, including null, maps to 2.
     */
    private int getDisplayOrderPos(String orderBy) {

        int pos = 0;

        if ("time".equals(orderBy)) {

            // 「タイム順」
            pos = 0;

        } else if ("sum".equals(orderBy)) {

            // 「所要時間順」
            pos = 1;

        } else {

            // 「乗り換え順」
            pos = 2;
        }

        return pos;
    }

    /**
     * 日付（曜日）を取得
     *
     * @param num
     * @return 日付（曜日）
     */
    private String getDayofWeek(int num) {
        // The weekday character is placed between the left and right strings from resources.
        String ret = getString(R.string.dt00700_week_left_txt);

        // The numbers 1 to 7 give the characters for Sunday to Saturday, the same order as
        // Calendar.DAY_OF_WEEK. Any other number leaves only the two outer strings.
        switch (num) {

            case 1:
                ret += "日";
                break;

            case 2:
                ret += "月";
                break;

            case 3:
                ret += "火";
                break;

            case 4:
                ret += "水";
                break;

            case 5:
                ret += "木";
                break;

            case 6:
                ret += "金";
                break;

            case 7:
                ret += "土";
                break;

            default:
                break;
        }

        ret += getString(R.string.dt00700_week_right_txt);

        return ret;
    }

    private String[] getHours() {

        String[] hours = new String[24];

        for (int i = 0; i < 24; i++) {
            // Hours are not padded, so init and the Now button look them up with plain
            // Integer.toString.
            hours[i] = i + "";
        }

        return hours;
    }

    /*
     * 時刻の分
     */
    private String[] getMinutes() {

        String[] minutes = new String[60];

        for (int i = 0; i < 60; i++) {
            // Each minute label is built by CommonUtility.addZero with 2 as the length, and the
            // lookups pad the minute to two digits to match.
            minutes[i] = CommonUtility.addZero(i, 2);
        }

        return minutes;
    }
}

/*
 * Fills a popup list with section names and, on a tap, loads a transfer as two timetable grids.
 * The tap runs requestTransTable, which fetches the first leg into the table already inside
 * addTableLayout; its handler then calls requestAddTable, which fetches the second leg, adds a new
 * table to addTableLayout2 and wires that table's delete button to myClickListener, which removes
 * it and reloads the first leg with no transfer. Each request is sent by MyThread off the UI
 * thread and its CSV is parsed by analyzeJSE01900Csv in a Handler. The paramsAll map,
 * dt01900params cache, progress dialog and click flag carry state between these steps.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01900DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.DT01900Params;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.EkiToriJyoho1900;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTable;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.JikokuTableJyoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.SenkuJyoho1901;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.tablefixheaders.TableFixHeaders;

/**
 * 表示したい情報を収容するAdapter
 */
public class DT01900AddPopupListAdapter extends BaseAdapter {
    // コンテキスト
    private Context context;
    //レイアウトインフレータ
    private LayoutInflater mInflater;
    /**
     * Sections shown as list rows; getCount and getItem read this list directly, so its size is
     * the row count.
     */
    private List<SenkuJyoho1901> senkuJyoho;
    /**
     * Second-leg table, inflated anew by each successful requestAddTable and placed in
     * addTableLayout2.
     */
    private TableFixHeaders addTableFixHeaders;
    /**
     * Its station name becomes the end label when a transfer is started from a row tap.
     */
    private JikokuTable jikokuTable;
    /**
     * Holds the first-leg table as its first child; its screen position, taken once in the
     * constructor, feeds the vertical scroll math.
     */
    private LinearLayout addTableLayout;
    /**
     * Holds the second-leg table; any child here means a transfer is shown, which blocks adding
     * another and is cleared by the delete button.
     */
    private LinearLayout addTableLayout2;
    /**
     * Shared with the caller and written to (now_senkuid), so changes are visible outside this
     * adapter; its date, trainid, ekiid, time and lang entries are copied into each request when
     * non-null.
     */
    private Map<String, String> paramsAll;
    /**
     * Set after the zero-row timetable message has been shown once, so later parses stay quiet;
     * only the delete button resets it.
     */
    private boolean countAlertFlg = false;
    private String startId;
    private String transId;
    /**
     * First-leg table found inside addTableLayout by requestTransTable; the delete handler reuses
     * it, which works because the delete button is wired only after requestTransTable has run.
     */
    private TableFixHeaders addTableFixHeaders1;
    private AutoFitTextView addTableTitle;
    private Button delete;
    private AutoFitTextView addTableTitle1;
    /**
     * Set in requestTransTable's handler; requestAddTable reads its heights for the second table's
     * scroll, so that request must come after it.
     */
    private DT01900TransMotoTableAdapter addTmAdapter1;
    /**
     * Decides the second leg's departure ID in requestAddTable, where it is compared with transId.
     */
    private String walkId;
    //进度条
    private PopupProcessBar progressDialog;

    /**
     * Lets the owner re-enable row taps; myOnClickListener sets the flag to true after every tap,
     * and this setter is the only way to clear it.
     */
    public void setClickFlag(boolean clickFlag) {
        this.clickFlag = clickFlag;
    }

    //进度条生成flag
    private boolean showProgressBar;
    /**
     * End-of-route label: filled with the transfer station on a tap and emptied by the delete
     * handler.
     */
    private TextView addEndContent;
    private TextView addEndTitle;
    //区间进行表示追加用
    // dt01900_list 区间情報
    private SenkuJyoho1901 senkuJyohoId;
    // dt01900_list 承載情報
    private DT01900Params dt01900params;
    /**
     * Adapter of the second-leg table, kept so its cell views can be read for the start time.
     */
    private DT01900AddTableAdapter addAdapter;
    private int width;
    private int height;
    private float headerBarHeight;
    private float titleHeight;
    private float topHeight;
    private float density;
    private float statusBarHeight;
    /**
     * Screen x and y of addTableLayout; only location[1] is used, subtracted from the screen
     * height when centering.
     */
    private int[] location;
    //连续点击抑制
    private boolean clickFlag;
    /**
     * Popup dialog holding this list; dismissed after every accepted tap, whichever branch runs.
     */
    private Dialog window;
    /**
     * Adapter the delete handler puts into the first-leg table in place of the transfer-origin
     * adapter.
     */
    private DT01900AddTableAdapter addAdapter1_2;

    /**
     * コンストラクタ
     *
     * @param context             コンテキスト
     * @param senkuJyoho          区间情報
     * @param paramsAll           参数
     * @param startId            开始运输机关ID
     * @param transId            交通机关ID
     * @param jikokuTable         列车表
     * @param walkId             步行ID
     */
    public DT01900AddPopupListAdapter(Context context, List<SenkuJyoho1901> senkuJyoho,
                                      Map<String, String> paramsAll, String startId, String transId,
                                      String walkId, LinearLayout addTableLayout, LinearLayout addTableLayout2,
                                      TextView addEndContent, JikokuTable jikokuTable,TextView addEndTitle,
                                      SenkuJyoho1901 senkuJyohoId, DT01900Params dt01900params, Dialog window) {
        //インフレータをセット
        mInflater = LayoutInflater.from(context);
        this.senkuJyoho = senkuJyoho;
        //コンテキストをセット
        this.context = context;
        this.paramsAll = paramsAll;
        this.startId = startId;
        this.transId = transId;
        this.walkId = walkId;
        this.addTableLayout2 = addTableLayout2;
        this.addTableLayout = addTableLayout;
        this.addEndContent = addEndContent;
        this.jikokuTable =  jikokuTable;
        this.addEndTitle = addEndTitle;
        this.senkuJyohoId = senkuJyohoId;
        this.dt01900params = dt01900params;
        this.window = window;
        //密度取得
        density = context.getResources().getDisplayMetrics().density;
        //セルの高さ，幅を取得する
        width= context.getResources().getDimensionPixelSize(R.dimen.dt1900_cell_width);
        // Cell width and height in pixels; handed to every table adapter through setW and setH and
        // used as the unit for scroll offsets.
        height= context.getResources().getDimensionPixelSize(R.dimen.dt1900_cell_height);
        headerBarHeight = context.getResources().getDimensionPixelSize(R.dimen.dt1900_headerbar_height);
        titleHeight = context.getResources().getDimensionPixelSize(R.dimen.dt1900_table_title_height);
        topHeight = context.getResources().getDimensionPixelSize(R.dimen.dt1900_top_height);
        //获取位置
        location = new int[2];
        // Captured once here; later scroll math assumes the layout has not moved since
        // construction.
        addTableLayout.getLocationOnScreen(location);
        //获取window最外层状态栏的高度
        int statusBarId = 0;
        // Looks up the platform's internal status_bar_height dimen ID by reflection, then resolves
        // that ID to pixels.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            java.lang.reflect.Field field = c.getField("status_bar_height");
            statusBarId = Integer.parseInt(field.get(o).toString());
            statusBarId = context.getResources().getDimensionPixelSize(statusBarId);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure (class or field absent, access refused, unparsable value) leaves the
            // height at 0 instead of failing construction.
            statusBarId = 0;
        }
        statusBarHeight = statusBarId;
    }

    @Override
    public int getCount() {
        //list_viewの件数を取得する
        return senkuJyoho.size();
    }

    @Override
    public Object getItem(int position) {
        // 項目を取得する
        return senkuJyoho.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //popupwindowの中身のlayout
        ViewGroup viewLayout = (ViewGroup) mInflater.inflate(R.layout.dt01900_popup_listview_item, null);
        //listview中的内容
        TextView textView = (TextView)viewLayout.findViewById(R.id.dt01900_listview_textView);
        String senkuName = senkuJyoho.get(position).getSenkuName();
        // Names over 32 characters keep the first 14 and the last 17 with an ellipsis between,
        // giving exactly 32; a 40-character name keeps indexes 0-13 and 23-39.
        if (senkuName.length() > 32){
            String[] name = {senkuName.substring(0,14),senkuName.substring(senkuName.length() - 17,senkuName.length())};
            senkuName = name[0] + "…" + name[1];
        }
        textView.setText(senkuName);
        //注册list_click事件
        textView.setOnClickListener(new myOnClickListener(paramsAll, startId, transId, senkuJyoho.get(position)));
        return viewLayout;
    }

    /**
     * 乗り継ぎするとき，乗り継ぎ前の表を取得して表示する(区間選択画面に遷移)
     */
    private void requestTransTable(SenkuJyoho1901 senkuJyoho) {
        // Expects the first-leg table layout already inflated as the first child of
        // addTableLayout; its title and grid are reused, not recreated.
        ViewGroup viewLayout = (ViewGroup) addTableLayout.getChildAt(0);
        //list_view的首部
        addTableTitle1 = (AutoFitTextView)viewLayout.findViewById(R.id.dt01900_add_table_tile);
        //表アダプター
        addTableFixHeaders1 = (TableFixHeaders) viewLayout.findViewById(R.id.dt01900_add_table);
        // 送信パラメータ
        Map<String, String> params = new HashMap<String, String>();
        // ファイル行
        params.put("target", "JSE01900");
        // 区間ID
        params.put("senkuid", senkuJyohoId.getSenkuId());
        // 開始運輸機関ID
        params.put("depekiid", startId);
        // 交通機関ID
        params.put("arvekiid", transId);
        // 始発列車
        params.put("view", "0");
        // The first leg uses the section ID held in senkuJyohoId, not the tapped section, with
        // startId and transId as departure and arrival; the tapped section is only passed on to
        // requestAddTable.
        Set<String> keys;
        // 共通パラメータ（date）
        if (paramsAll.get("date") != null) {
            // Common keys are copied only when present, so a missing date or lang is simply left
            // out of the query.
            params.put("date", paramsAll.get("date"));
        }
        // 共通パラメータ（trainid）
        if (paramsAll.get("trainid") != null) {
            params.put("trainid", paramsAll.get("trainid"));
        }
        // 共通パラメータ（ekiid）
        if (paramsAll.get("ekiid") != null) {
            params.put("ekiid", paramsAll.get("ekiid"));
        }
        // 共通パラメータ（time）
        if (paramsAll.get("time") != null) {
            params.put("time", paramsAll.get("time"));
        }
        // 共通パラメータ（lang）
        if (paramsAll.get("lang") != null) {
            params.put("lang", paramsAll.get("lang"));
        }
        // HTTPリクエスト
        StringBuilder strBuilder = new StringBuilder();
        // HashMap order is unspecified, so key order in the query varies; every pair is followed
        // by & and the trailing one is removed below.
        keys = params.keySet();
        for (String key : keys) {
            strBuilder.append(key).append("=").append(params.get(key)).append("&");

        }
        // params always holds target, so the builder is never empty when the last character is
        // dropped.
        strBuilder.deleteCharAt(strBuilder.length() - 1);
        final String paramsStr = strBuilder.toString();
        // A dialog is created only if none is open; the chain started here shows it and the
        // handlers dismiss it.
        if (progressDialog == null){
            progressDialog = new PopupProcessBar(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            showProgressBar = true;
        }
        // A Handler built with no Looper binds to the calling thread, here the UI thread, so the
        // parsing and view updates below run there after MyThread posts the CSV.
        Handler handler = new Handler () {
            @Override
            public void handleMessage(Message msg) {
                // 結果取得
                String result = (String) msg.obj;
                //CSV解析
                JSE01900DTO dataTransfer = analyzeJSE01900Csv(result);
                // エラー情報
                ErrorJoho errorJoho =dataTransfer.errorJoho;
                //将结果保存起来
                addTableFixHeaders1.setTag(dataTransfer);
                // On a server error, analyzeJSE01900Csv has already shown the message; only the
                // progress dialog is closed and the table keeps its previous content.
                if (!"0".equals(errorJoho.getErrCode())) {
                    // Dismissal is skipped while the activity is finishing; resetting the field
                    // and flag lets the next request open a fresh dialog.
                    if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        showProgressBar = false;
                    }
                } else{
                    //密度获借
                    DisplayMetrics  dm = context.getResources().getDisplayMetrics();
                    float density = dm.density;
                    //表名
                    addTableTitle1.setText(dataTransfer.senkuJyoho.getSenkuName());
                    //表setAdapter
                    addTmAdapter1 = new DT01900TransMotoTableAdapter(context,dataTransfer.jikokuTable, paramsAll);
                    addTmAdapter1.setW(width);
                    addTmAdapter1.setH(height);
                    addTableFixHeaders1.setAdapter(addTmAdapter1);

                    /*得到屏幕总高度*/
                    DisplayMetrics metrics = new DisplayMetrics();
                    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    float windowHeight = (float)metrics.heightPixels;
                    float windowWidth = (float)metrics.widthPixels;
                    float w = (float) width;
                    float h = (float) height;
                    //计算中心位置
                    float x = (float)(dataTransfer.colum - 0.5) * w -
                            (windowWidth - addTmAdapter1.getWidth(-1)) / 2;
                    // x centers column colum: half a cell is taken off, then half the free width;
                    // colum 5, cell 100, screen 1080 and getWidth(-1) 200 give 450 - 440 = 10.
                    // Negative results clamp to 0.
                    if (x < 0) {
                        x = 0;
                    }
                    float y = (float)(dataTransfer.row - 2.5) * h -
                            (windowHeight - location[1] - titleHeight
                                    - addTmAdapter1.getHeight(-1)) / 2;
                    // y works the same way for row, taking 2.5 cells off and using the space below
                    // addTableLayout less the title and getHeight(-1); row 6, cell 50, screen
                    // 1920, top 300, title 60, height 60 give 175 - 750, clamped to 0.
                    if (y < 0) {
                        y = 0;
                    }
                    // d divides the screen height run through dip2px by the screen width less one
                    // cell; density 2, height 800, width 480, cell 80 give round(1600.5) = 1601
                    // over 400, about 4.0, which goes to setWh.
                    Double d = Double.valueOf(dip2px(density,windowHeight))
                            / Double.valueOf(metrics.widthPixels - w);
                    //表自定义
                    addTableFixHeaders1.setCurrentScrollX((int)x);
                    addTableFixHeaders1.setCurrentScrollY((int)y);
                    addTableFixHeaders1.setCustomerInitAdapter(addTmAdapter1);
                    addTableFixHeaders1.setWh(d);
                    // The second leg is requested only once this first-leg adapter exists, because
                    // requestAddTable reads addTmAdapter1's heights; it goes out with the tapped
                    // section.
                    requestAddTable(senkuJyoho);
                    // The dialog closes as soon as the second request is started, so that request
                    // runs without it.
                    if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                        showProgressBar = false;
                    }
                }
            }
        };
        //通信に関する処理
        MyThread thread = new MyThread(paramsStr, handler);
        // スレッドを開始
        thread.start();
    }
    /**
     * 選択後の区間IDの表を取得する(詳細画面に遷移)
     */
    private void requestAddTable(final SenkuJyoho1901 senkuJyohoId) {
        //加载了dt01900_add_table
        final ViewGroup addTableAdapter = (ViewGroup)mInflater.inflate(R.layout.dt01900_add_table, null);
        //list_view的首部
        addTableTitle = (AutoFitTextView)addTableAdapter.findViewById(R.id.dt01900_add_table_tile);
        // A fresh table layout is inflated on every call; it is attached to addTableLayout2 only
        // after the response succeeds.
        addTableFixHeaders = (TableFixHeaders)addTableAdapter.findViewById(R.id.dt01900_add_table);
        delete = (Button) addTableAdapter.findViewById(R.id.dt01900_del_imageView);
        // 送信パラメータ
        final Map<String, String> params = new HashMap<String, String>();
        // ファイル行
        params.put("target", "JSE01900");
        // 区間ID
        params.put("senkuid", senkuJyohoId.getSenkuId());
        //保存当前区间数
        paramsAll.put("now_senkuid",senkuJyohoId.getSenkuId());
        // 開始運輸機関ID
        if (this.transId.endsWith(walkId)){
            // 交通機関ID
            params.put("depekiid", this.transId);
        }else {
            // walkId is sent as departure unless transId ends with walkId, in which case transId
            // itself is sent; the chosen value is read back from params for the adapter and the
            // cache.
            params.put("depekiid", walkId);
        }
        // 始発列車
        params.put("view", "0");
        // 連絡運輸フラグ.0：乗り継ぎなし、1：乗り継ぎあり
        params.put("last", "1");
        // The tapped section's ID has also been written to the shared paramsAll as now_senkuid;
        // last 1 asks for the connecting leg.
        Set<String> keys;
        // 共通パラメータ（date）
        if (paramsAll.get("date") != null) {
            params.put("date", paramsAll.get("date"));
        }
        // 共通パラメータ（trainid）
        if (paramsAll.get("trainid") != null) {
            params.put("trainid", paramsAll.get("trainid"));
        }
        // 共通パラメータ（ekiid）
        if (paramsAll.get("ekiid") != null) {
            params.put("ekiid", paramsAll.get("ekiid"));
        }
        // 共通パラメータ（time）
        if (paramsAll.get("time") != null) {
            params.put("time", paramsAll.get("time"));
        }
        // 共通パラメータ（lang）
        if (paramsAll.get("lang") != null) {
            params.put("lang", paramsAll.get("lang"));
        }

        // HTTPリクエスト
        StringBuilder strBuilder = new StringBuilder();
        keys = params.keySet();
        for (String key : keys) {
            strBuilder.append(key).append("=").append(params.get(key)).append("&");

        }
        strBuilder.deleteCharAt(strBuilder.length() - 1);
        // Unlike requestTransTable, no progress dialog is opened here.
        String paramsStr = strBuilder.toString();
        Handler handler = new Handler () {
            @Override
            public void handleMessage(Message msg) {
        //结果的取得
        String result = (String) msg.obj;
        // CSV解析
        JSE01900DTO dataTransfer = analyzeJSE01900Csv(result);
        // エラー情報
        ErrorJoho errorJoho = dataTransfer.errorJoho;
        //将结果保存起来
        addTableFixHeaders.setTag(dataTransfer);
        // On error nothing is added to addTableLayout2, so another row tap can try again.
        if (!"0".equals(errorJoho.getErrCode())) {
            if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
                progressDialog.dismiss();
                progressDialog = null;
                showProgressBar = false;
            }
        } else{
            //密度获借
            DisplayMetrics  dm = context.getResources().getDisplayMetrics();
            float density = dm.density;
            //列表名
            addTableTitle.setText(dataTransfer.senkuJyoho.getSenkuName());
            // The second leg's name is cached in dt01900params; the delete handler blanks it.
            dt01900params.setAddSenkuName2(dataTransfer.senkuJyoho.getSenkuName());
            //列表setAdapter
            addAdapter = new DT01900AddTableAdapter(
                    context, dataTransfer.jikokuTable,
                    paramsAll, addTableLayout, addTableLayout2,
                    params.get("depekiid"), addEndContent, addEndTitle, senkuJyohoId,dt01900params);
            addAdapter.setW(width);
            addAdapter.setH(height);
            addTableFixHeaders.setAdapter(addAdapter);
            int w_s = addAdapter.getW();
            int h_s = addAdapter.getH();

            /*得到屏幕总高度*/
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float windowHeight = (float)metrics.heightPixels;
            float windowWidth = (float)metrics.widthPixels;
            float w = (float) width;
            float h = (float) height;
            //计算中心位置
            float x = (float)(dataTransfer.colum - 0.5) * w -
                    (windowWidth - addAdapter.getWidth(-1)) / 2;
            if (x < 0) {
                x = 0;
            }
            // The vertical offset also subtracts two titles, addTmAdapter1's getHeight(-1) and two
            // of its getHeight(0), and this table's getHeight(-1), so addTmAdapter1 must already
            // be set by requestTransTable's handler.
            float y = (float)(dataTransfer.row - 2.5) * h -
                    (windowHeight - location[1] - 2 * titleHeight
                            - addTmAdapter1.getHeight(-1) - 2 * addTmAdapter1.getHeight(0) - addAdapter.getHeight(-1)) / 2;
            if (y < 0) {
                y = 0;
            }
            Double d = Double.valueOf(dip2px(density,windowHeight))
                    / Double.valueOf(metrics.widthPixels - w);
            //表自定义
            addTableFixHeaders.setCurrentScrollX((int)x);
            addTableFixHeaders.setCurrentScrollY((int)y);
            addTableFixHeaders.setCustomerInitAdapter(addAdapter);
            addTableFixHeaders.setWh(d);
            // Adding the table here makes addTableLayout2 non-empty, so later row taps show the
            // already-added message instead.
            addTableLayout2.addView(addTableAdapter);
            //本次的缓存
            dt01900params.setAdd_arvekiid1(transId);
            // Transfer station, second section and second departure ID are cached for the owner;
            // the delete handler blanks all three.
            dt01900params.setAdd_senkuid2(senkuJyohoId.getSenkuId());
            dt01900params.setAdd_depekiid2(params.get("depekiid"));

            // Row or column 0 means no start position; otherwise the adapter cell at row-3,
            // colum-1 is read, so row 5 and column 4 give cell (2, 3).
            if (dataTransfer.row !=0 && dataTransfer.colum !=0){
                ViewGroup startLayout = (ViewGroup) addAdapter.getView(dataTransfer.row - 3, dataTransfer.colum - 1, null, null);
                if (startLayout != null){
                    //viewGroup中的textview
                    ViewGroup startl = (ViewGroup) startLayout.getChildAt(0);
                    // The cell is expected to be a layout whose first child's first child is a
                    // TableCellTextView; its text becomes the start time.
                    TableCellTextView startlView = (TableCellTextView) startl.getChildAt(0);
                    dt01900params.setTime(startlView.getText());
                }
            }
            //用户利用履歴に保存する
            saveRiyoHistory();
            //叉叉事件注册
            delete.setOnClickListener(new myClickListener(senkuJyohoId));
        }
            }
        };
        //通信に関する処理
        MyThread thread = new MyThread(paramsStr, handler);
        // スレッドを開始
        thread.start();
    }
    /**
     * 利用履歴を保存する
     */
    private void saveRiyoHistory(){
        // 送信パラメータ
        StringBuilder params = new StringBuilder(dt01900params.getRiyoHistoryParams());
        // オペレーティングシステム
        params.append("&").append("os_type").append("=").append("2");

        // The line written is the owner's history parameters followed by &os_type=2.
        Log.v("DT01900RIYO", params.toString());

        // 現在日付
        String currentDate = CommonUtility.getCurrentFormatDate();

        // Each record is the parameter string and the current date, appended so earlier records
        // are kept.
        String[] base =  new String[] {params.toString(), currentDate};

        CommonUtility.writeFile(context, R.string.Comm_Riyo_History_File, base, Context.MODE_APPEND);
    }
    /*
     * 说明：根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public int dip2px(float f, float dpValue) {
        // Adds 0.5 before Math.round, which itself rounds halves up; dpValue 100 at f 1.5 gives
        // round(150.5) = 151.
        return Math.round(dpValue * f + 0.5f);
    }
    /**
     * 時刻表CSVを解析して、解析結果を返却する。
     *
     * @param result 時刻表CSV
     * @return 解析結果
     */
    private JSE01900DTO analyzeJSE01900Csv(String result) {
        // 「\n」で文字列を分割する
        String[] resultLine = result.split("\n");
        // エラー情報
        ErrorJoho errorJoho = new ErrorJoho(resultLine[1]);

        // The DTO always carries errorJoho; the other fields are filled only when the error code
        // is "0", and every caller checks that code before reading them.
        JSE01900DTO jse01900 = new JSE01900DTO();
        jse01900.errorJoho = errorJoho;

        // エラー有無を判断する
        if (!"0".equals(errorJoho.getErrCode())) {
            // エラーメッセージを表示する
            CommonUtility.showErrorMessage(context, errorJoho.getErrMsg());
        } else {
            // 3行目→区間情報
            String[] senkuData = resultLine[2].split(",", -1);
            // Splitting with limit -1 keeps trailing empty fields, so a blank customize value
            // still yields three entries.
            SenkuJyoho senkuJyoho = new SenkuJyoho();
            // 0：区間名、1：方向、2：カスタマイズ
            senkuJyoho.setSenkuName(senkuData[0]);
            senkuJyoho.setDirection(senkuData[1]);
            senkuJyoho.setCustomize(senkuData[2]);
            jse01900.senkuJyoho = senkuJyoho;
            // 4行目→駅出力件数
            jse01900.ekiToriCount = Integer.valueOf(resultLine[3]);
            // 駅情報の次の行→時刻表テーブル出力件数
            String[] jikokuRowCountData = resultLine[5 + jse01900.ekiToriCount - 1].split(",", -1);
            jse01900.jikokuTableCount = Integer.valueOf(jikokuRowCountData[0]);
            // A zero count shows that line's second field as a message, once until countAlertFlg
            // is reset; parsing continues with no timetable rows.
            if(jse01900.jikokuTableCount== 0 && !countAlertFlg){
                //send_count = 0
                //提示消息
                CommonUtility.showErrorMessage(context,jikokuRowCountData[1]);
                //避免再次执行
                countAlertFlg = true;
            }
            // One JikokuTable per station, in line order, each starting with a JikokuTableJyoho
            // built from the station's getEkiType value.
            for (int k = 0; k < jse01900.ekiToriCount; k++) {
                // 駅情報
                EkiToriJyoho1900 ekiToriJyoho = new EkiToriJyoho1900(resultLine[4 + k]);
                String ekiId = ekiToriJyoho.getEkiType();

                JikokuTable jikokuTable = new JikokuTable();
                jikokuTable.setEkiToriJyoho(ekiToriJyoho);

                JikokuTableJyoho jikokuTableJyoho = new JikokuTableJyoho(ekiId);
                jikokuTable.setJikokuTableJyoho(jikokuTableJyoho);
                jse01900.jikokuTable.add(jikokuTable);
            }

            // 時刻表情報
            for (int i = 0; i < jse01900.jikokuTableCount; i++) {
                // Each timetable row has one comma field per station; field j goes to station j's
                // column, so a row with fewer fields than stations throws
                // ArrayIndexOutOfBoundsException.
                String[] jikokuTableFieldValue = resultLine[5 + jse01900.ekiToriCount + i].split(",", -1);
                for (int j = 0; j < jse01900.ekiToriCount; j++) {
                    jse01900.jikokuTable.get(j).getJikokuTableJyoho().JikokuTableJyohoCsv(jikokuTableFieldValue[j]);
                }
            }
            // listToArray is called once per station, only after every row has been added.
            for (int k = 0; k < jse01900.ekiToriCount; k++) {
                jse01900.jikokuTable.get(k).getJikokuTableJyoho().listToArray();
            }

            // 座標データ
            String[] positionData = resultLine[5 + jse01900.ekiToriCount + jse01900.jikokuTableCount].split(",");
            jse01900.row = Integer.valueOf(positionData[0]);
            jse01900.colum = Integer.valueOf(positionData[1]);
        }

        return jse01900;
    }

    /**
     * 解析スレッドクラス
     */
    public class MyThread extends Thread {
        private String paramsStr;
        //处理通信线程外的数据
        private Handler handler;

        public MyThread(String paramsStr, Handler handler) {
            this.paramsStr = paramsStr;
            this.handler = handler;
        }

        /**
         * loadCsv runs on this worker thread; the result returns as msg.obj to the Handler, whose
         * own thread does the parsing and view work.
         */
        @Override
        public void run() {
            // http请求
            Message msg = new Message();
            //调用常用方法加载获得的csv
            msg.arg1 = 1;
            msg.obj = CommonUtility.loadCsv(paramsStr);
            // 处理结果集
            handler.sendMessage(msg);

        }
    }
    /**
     * 区间选择的事件接口
     */
    public class myOnClickListener implements View.OnClickListener {
        private Map<String, String> paramsAll;
        //起点
        private String startId;
        //途中的运输机关
        private String transId;
        //选中区间的情報
        private SenkuJyoho1901 senkuJyoho;

        public myOnClickListener(Map<String, String> paramsAll, String startId, String transId,
                                 SenkuJyoho1901 senkuJyoho) {
            this.paramsAll = paramsAll;
            this.startId = startId;
            this.transId = transId;
            this.senkuJyoho = senkuJyoho;
        }

        @Override
        public void onClick(View v) {
            // Only a tap while clickFlag is false acts; the flag is set at the end of every call,
            // so later taps on any row do nothing until setClickFlag(false) is called.
            if (!clickFlag){
                // A table already in addTableLayout2 means a transfer is shown; message M0032 is
                // displayed and nothing is requested.
                if (addTableLayout2.getChildCount() > 0){
                    //已经有一个叉叉
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.Message_M0032));
                    builder.setPositiveButton(context.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }else {
                    // 乗り継ぎする
                    //不存在就添加
                    requestTransTable(senkuJyoho);
                    addEndTitle.setVisibility(View.VISIBLE);
                    addEndContent.setText(jikokuTable.getEkiToriJyoho().getEkiName());
                }
                //关闭弹出窗口
                window.dismiss();
            }
            clickFlag = true;
        }
    }
    /**
     * 乗り継ぎ削除ボタンのクリックイベント
     */
    public class myClickListener implements View.OnClickListener {
        private SenkuJyoho1901 senkuJyoho;
        public myClickListener(SenkuJyoho1901 senkuJyoho) {
            this.senkuJyoho = senkuJyoho;
        }
        /**
         * Removes the second table first, then reloads the first leg so the screen returns to a
         * single route.
         */
        @Override
        public void onClick(View v) {
            // 乗り継ぎを全て削除する．
            addTableLayout2.removeAllViews();
            //flag回复到初始值
            countAlertFlg = false;
            // 送信パラメータ
            Map<String, String> params = new HashMap<String, String>();
            // ファイル行
            params.put("target", "JSE01900");
            // 区間ID
            params.put("senkuid", senkuJyohoId.getSenkuId());
            //保存当前区间数
            paramsAll.put("now_senkuid",senkuJyohoId.getSenkuId());
            // 開始運輸機関ID
            params.put("depekiid", startId);
            // 始発列車
            params.put("view", "0");
            // 連絡運輸フラグ.0：乗り継ぎなし、1：乗り継ぎあり
            params.put("last", "0");
            // The request matches requestAddTable's form but departs from startId with last 0,
            // and, unlike requestTransTable, sends no arvekiid.
            Set<String> keys;
            // 共通パラメータ（date）
            if (paramsAll.get("date") != null) {
                params.put("date", paramsAll.get("date"));
            }
            // 共通パラメータ（trainid）
            if (paramsAll.get("trainid") != null) {
                params.put("trainid", paramsAll.get("trainid"));
            }
            // 共通パラメータ（ekiid）
            if (paramsAll.get("ekiid") != null) {
                params.put("ekiid", paramsAll.get("ekiid"));
            }
            // 共通パラメータ（time）
            if (paramsAll.get("time") != null) {
                params.put("time", paramsAll.get("time"));
            }
            // 共通パラメータ（lang）
            if (paramsAll.get("lang") != null) {
                params.put("lang", paramsAll.get("lang"));
            }
            // HTTPリクエスト
            StringBuilder strBuilder = new StringBuilder();
            keys = params.keySet();
            for (String key : keys) {
                strBuilder.append(key).append("=").append(params.get(key)).append("&");

            }
            strBuilder.deleteCharAt(strBuilder.length() - 1);
            final String paramsStr = strBuilder.toString();
            // As in requestTransTable, a dialog is opened only when none is already showing.
            if (progressDialog == null){
                progressDialog = new PopupProcessBar(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                showProgressBar = true;
            }
            Handler handler = new Handler () {
                @Override
                public void handleMessage(Message msg) {
                    // 結果取得
                    String result = (String) msg.obj;
                    //CSV解析
                    JSE01900DTO dataTransfer = analyzeJSE01900Csv(result);
                    // エラー情報
                    ErrorJoho errorJoho =dataTransfer.errorJoho;
                    //将结果保存起来
                    addTableFixHeaders1.setTag(dataTransfer);
                    // On error the second table is already gone while the first keeps its
                    // transfer-origin content.
                    if (!"0".equals(errorJoho.getErrCode())) {
                        if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            showProgressBar = false;
                        }
                    } else{
                        //密度获借
                        DisplayMetrics  dm = context.getResources().getDisplayMetrics();
                        float density = dm.density;
                        //表名
                        addTableTitle1.setText(dataTransfer.senkuJyoho.getSenkuName());
                        //表setAdapter
                        addAdapter1_2 = new DT01900AddTableAdapter(context, dataTransfer.jikokuTable,
                                paramsAll, addTableLayout, addTableLayout2,
                                startId, addEndContent, addEndTitle, senkuJyohoId, dt01900params);
                        // The first table now gets a DT01900AddTableAdapter departing from startId
                        // in place of the transfer-origin adapter.
                        addAdapter1_2.setW(width);
                        addAdapter1_2.setH(height);
                        addTableFixHeaders1.setAdapter(addAdapter1_2);
                        int w_s = addAdapter1_2.getW();
                        int h_s = addAdapter1_2.getH();

                        /*得到屏幕总高度*/
                        DisplayMetrics metrics = new DisplayMetrics();
                        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        float windowHeight = (float)metrics.heightPixels;
                        float windowWidth = (float)metrics.widthPixels;
                        float w = (float) width;
                        float h = (float) height;
                        //计算中心位置
                        float x = (float)(dataTransfer.colum - 0.5) * w -
                        (windowWidth - addAdapter1_2.getWidth(-1)) / 2;
                        if (x < 0) {
                            x = 0;
                        }
                        float y = (float)(dataTransfer.row - 2.5) * h -
                        (windowHeight - location[1] - titleHeight
                                - addAdapter1_2.getHeight(-1)) / 2;
                        // Only this table's own title and height enter the vertical offset, since
                        // the second table has been removed.
                        if (y < 0) {
                            y = 0;
                        }
                        Double d = Double.valueOf(dip2px(density,windowHeight))
                                / Double.valueOf(metrics.widthPixels - w);
                        //表自定义
                        addTableFixHeaders1.setCurrentScrollX((int)x);
                        addTableFixHeaders1.setCurrentScrollY((int)y);
                        addTableFixHeaders1.setCustomerInitAdapter(addAdapter1_2);
                        addTableFixHeaders1.setWh(d);
                        // Clears the end label and the four second-leg values cached by
                        // requestAddTable, so the owner sees no transfer.
                        addEndContent.setText("");
                        addEndTitle.setVisibility(View.INVISIBLE);
                        dt01900params.setAdd_arvekiid1("");
                        dt01900params.setAdd_senkuid2("");
                        dt01900params.setAdd_depekiid2("");
                        dt01900params.setAddSenkuName2("");
                        // The dialog closes before the start cell is read, so the start-time
                        // lookup and the history save run after it is gone.
                        if (progressDialog != null && showProgressBar && !((Activity) context).isFinishing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            showProgressBar = false;
                        }
                        // Same start-cell rule as requestAddTable: row-3 and colum-1 index the
                        // adapter, skipped when either is 0.
                        if (dataTransfer.row !=0 && dataTransfer.colum !=0){
                            ViewGroup startLayout = (ViewGroup) addAdapter1_2.getView(dataTransfer.row - 3,dataTransfer.colum - 1,null,null);
                            if (startLayout != null){
                                //viewGroup中的textview
                                ViewGroup startl = (ViewGroup) startLayout.getChildAt(0);
                                TableCellTextView startlView = (TableCellTextView) startl.getChildAt(0);
                                dt01900params.setTime(startlView.getText());
                            }
                        }
                        //用户利用履歴に保存する
                        saveRiyoHistory();
                    }
                }
            };
            //通信に関する処理
            MyThread thread = new MyThread(paramsStr, handler);
            // スレッドを開始
            thread.start();
        }
    }
}

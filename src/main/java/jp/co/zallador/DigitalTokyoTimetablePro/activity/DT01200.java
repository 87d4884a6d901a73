/*
 * Checks with the server for updates and lists them as rows with a size, an expandable detail and
 * a total, or shows the up-to-date message when there is nothing to do. The update button may
 * first ask for confirmation, then download() sends the JSE01200 request on MyThread, opens a
 * progress dialog and starts updateThread to poll progress. The reply comes back through
 * handler01200 on the UI thread. The fields cancelFlag, progress and mGpsDlg are shared by the UI
 * thread and both worker threads: setting cancelFlag on dismissal or in onDestroy stops polling
 * and makes the handler ignore the reply. Each opening also appends a usage record to the history
 * file.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE00102DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.dto.JSE01200DTO;
import jp.co.zallador.DigitalTokyoTimetablePro.entity.ErrorJoho;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.ui.DT01200ProgressBar;

/**
 * アップデート画面
 *
 */

public class DT01200 extends BaseActivity {
    /* 完了ダイアログ表示済み判定*/
    private int count = 0;
    private TextView updateTitle;	//アップデートの説明
    private LinearLayout table;		//アップデート対象の表
    private Button updateButton;	//アップデートボタン

    /**
     * Sum of all row sizes in MB, built up while the table is filled in updateCheck and passed to
     * the button listener; a total such as 11.7 triggers the mobile-data confirmation.
     */
    private float sumnum = 0.0f; // 容量合計
    private TextView sum; // 合計表示
    /**
     * Progress dialog of the running download, or null when none is open; read by the polling
     * thread and the result handler, and cleared by the cancel button, the handler and onDestroy.
     */
    private MyProgressBar mGpsDlg;

    /* 進捗*/
    private int progress = 0;
    /* キャンセルフラグ*/
    private boolean cancelFlag;

    /**
     * Set once in init; selects the type parameter, "1" or "0", for both server requests.
     */
    private boolean inboundFlag = false;
    /** 自分のcontext */
    private Context context;

    /**
     * 画面の初期化
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dt01200);
        setBtnBookmarkVisibility(View.GONE);
        setHeaderTitle(R.string.title_dt01200);

        //各画面項目を初期化
        init();

        // Must run after init, because it reads the view fields and inboundFlag that init fills.
        updateCheck();
        //ファイルに画面の利用記録を保存
        saveRiyoHistory();
    }

    /**
     * ファイルに画面の利用記録を保存
     */
    private void saveRiyoHistory() {
        // Builds the usage record as a query string; it is stored with the current formatted date,
        // and MODE_APPEND keeps earlier records.
        StringBuilder params = new StringBuilder();
        params.append("gamenid");
        params.append("=");
        params.append("DT01200");
        params.append("&");
        params.append("os_type");
        params.append("=");
        params.append("2");
        Log.v("DT01200RIYO", params.toString());
        // ファイルに書き込み
        CommonUtility.writeFile(this, R.string.Comm_Riyo_History_File,
                new String[]{params.toString(),CommonUtility.getCurrentFormatDate2()},
                Context.MODE_APPEND);
    }

    /**
     * 画面の各項目を初期化
     */
    private void init() {
        context = this;
        updateTitle = (TextView) findViewById(R.id.dt01200_updateTitle);
        table = (LinearLayout) findViewById(R.id.dt01200_table);
        sum = (TextView) findViewById(R.id.dt01200_sum);
        // アップデートボタン
        updateButton = (Button) findViewById(R.id.dt01200_updateButton);

        inboundFlag = CommonUtility.isInbound();
    }

    /**
     * アップデートチェック
     */
    private void updateCheck(){
        String strType = inboundFlag ? "1" : "0";
        //JSE00102接続でデータ取得
        Map<String, String> params = new HashMap<String, String>();
        // The pairs come from a HashMap, so their order in the string follows the map's iteration
        // order, not the order of the put calls.
        params.put("target", "JSE00102");
        params.put("type", strType);
        StringBuffer paramsStr = new StringBuffer();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            paramsStr.append(key).append("=").append(params.get(key)).append("&");
        }
        // Removes the trailing '&'; the map always holds two entries here, so the buffer is never
        // empty.
        paramsStr.deleteCharAt(paramsStr.length() - 1);
        //通信
        String responseData = CommonUtility.loadCsv(paramsStr.toString());
        // CSVデータを解析
        JSE00102DTO jse00102DTO = analyzeJSE00102Csv(responseData);
        ErrorJoho errorJoho = jse00102DTO.errorJoho;
        // On an error code the parser has already shown the message, and the layout is left as it
        // was.
        if (!"0".equals(errorJoho.getErrCode())) {
            return;
        }
        //最新にアップデート済みの説明文
        if(jse00102DTO.Flag.equals("0")){
            // Flag "0" means nothing to update: the table, the total and the button are hidden and
            // the up-to-date message is shown.
            table.setVisibility(View.GONE);
            sum.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            updateTitle.setText(getString(R.string.Message_M0004));
            updateTitle.setVisibility(View.VISIBLE);
        } else {
            table.setVisibility(LinearLayout.VISIBLE);
            sum.setVisibility(TextView.VISIBLE);
            updateButton.setVisibility(Button.VISIBLE);
            updateTitle.setText(getString(R.string.Message_M0005));
            updateTitle.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(context);
            // With a count of 0 no rows are added and the total text is never set, but the button
            // still gets a listener with a sum of 0.
            if(jse00102DTO.count != 0){
                for(int i = 0;i < jse00102DTO.count;i++){
                    LinearLayout item = (LinearLayout) inflater.inflate(R.layout.dt01200_update, null);
                    // Rows alternate white and silver, starting with white at index 0; only the
                    // first row shows its top line.
                    int background = i % 2 == 0 ? R.drawable.dt01000_tablerow_white
                            : R.drawable.dt01000_tablerow_silver;
                    item.setBackgroundResource(background);
                    View view = item.findViewById(R.id.dt01200_topline);
                    if (i == 0) {
                        view.setVisibility(View.VISIBLE);
                    }
                    // アップデートデータ
                    TextView updateLabel = (TextView) item.findViewById(R.id.dt01200_updateLabel);
                    updateLabel.setText(jse00102DTO.updateLabel[i]);
                    TextView updateSize = (TextView) item.findViewById(R.id.dt01200_updateSize);
                    // The size is displayed as the raw CSV text plus "MB"; the same text is parsed
                    // as a float for the total below, so a non-numeric size throws
                    // NumberFormatException.
                    updateSize.setText(jse00102DTO.updateSize[i] + "MB");

                    final String updateDetail = jse00102DTO.updateDetail[i];
                    final LinearLayout updateItem = (LinearLayout) item.findViewById(R.id.dt01200_update_item);
                    final Button showDetailButton = (Button) item.findViewById(R.id.dt01200_showDetail);
                    final TextView updateDetailTv = (TextView) item.findViewById(R.id.dt01200_updateDetail);
                    // Looked up on the activity, not the row; every pass sets a new touch listener
                    // on this same scroll view, which replaces the one set on the previous pass.
                    final ScrollView dt01200ScrollView = (ScrollView) findViewById(R.id.dt01200_scroll_view);

                    dt01200ScrollView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // A touch on the page lets the scroll view intercept gestures again,
                            // so the whole page scrolls.
                            updateDetailTv.getParent().requestDisallowInterceptTouchEvent(false);
                            // 引き続き下位のviewにイベントを通すためfalseを返す
                            return false;
                        }
                    });

                    updateDetailTv.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // A touch on the detail text stops its parent from taking the gesture,
                            // so the text scrolls inside itself through the movement method set
                            // below.
                            updateDetailTv.getParent().requestDisallowInterceptTouchEvent(true);
                            // 引き続き下位のviewにイベントを通すためfalseを返す
                            return false;
                        }
                    });
                    updateDetailTv.setMovementMethod(ScrollingMovementMethod.getInstance());

                    updateItem.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The row toggles only while the detail button is visible, which is
                            // only when the row has detail text; the button label switches between
                            // the minus and plus strings together with the detail's visibility.
                            if (showDetailButton.getVisibility() == View.VISIBLE) {
                                if (updateDetailTv.getVisibility() == View.GONE) {
                                    showDetailButton.setText(R.string.dt01200_detail_minus);
                                    updateDetailTv.setVisibility(View.VISIBLE);
                                } else {
                                    showDetailButton.setText(R.string.dt01200_detail_plus);
                                    updateDetailTv.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                    if (TextUtils.isEmpty(updateDetail)) {
                        // INVISIBLE keeps the button's layout space; it also turns the row click
                        // above into a no-op.
                        showDetailButton.setVisibility(View.INVISIBLE);
                    } else {
                        showDetailButton.setVisibility(View.VISIBLE);
                        // '%0a' sequences in the CSV become real newlines.
                        updateDetailTv.setText(updateDetail.replace("%0a", "\n"));
                    }

                    table.addView(item);

                    sumnum += Float.parseFloat(jse00102DTO.updateSize[i]);
                }
                // Example: sizes "3.2" and "8.5" add up to 11.7, which is shown as the sum label
                // followed by "11.7MB".
                String sumStr = String.format("%.1fMB", sumnum);
                sum.setText(getString(R.string.dt01200_sum)+sumStr);
            }

            // アップデートボタンにリスナーをセット
            updateButton.setOnClickListener(new updateOnClickListener(sumnum));

        }



    }

    /**
     * JSE00102のCSVデータを解析
     */
    public JSE00102DTO analyzeJSE00102Csv(String responseData) {
        String[] lines = responseData.split("\n");
        ErrorJoho errorJoho = new ErrorJoho(lines[1]);
        JSE00102DTO jse00102DTO = new JSE00102DTO();
        jse00102DTO.errorJoho = errorJoho;
        if (!"0".equals(errorJoho.getErrCode())) {
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
        } else {
            // フラグとバージョン
            String[] flagColumns = lines[2].split(",", -1);
            // The split limit of -1 keeps trailing empty columns; with only one column the version
            // stays unset.
            if (flagColumns.length < 2) {
                jse00102DTO.Flag = flagColumns[0];
            } else {
                jse00102DTO.Flag = flagColumns[0];
                jse00102DTO.version = flagColumns[1];
            }
            // アップデート件数
            int itemCount = Integer.valueOf(lines[3]);
            jse00102DTO.count = itemCount;
            jse00102DTO.updateLabel = new String[itemCount];
            jse00102DTO.updateSize = new String[itemCount];
            jse00102DTO.updateDetail = new String[itemCount];
            for (int i = 0; i < itemCount; i++) {
                String[] columns = lines[i + 4].split(",", -1);
                jse00102DTO.updateLabel[i] = columns[0];
                jse00102DTO.updateSize[i] = columns[1];
                // A row with only two columns makes columns[2] throw; the exception is caught, the
                // detail stays null, and updateCheck then hides that row's detail button.
                try {
                    jse00102DTO.updateDetail[i] = columns[2];
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return jse00102DTO;
    }

    /**
     * アップデートボタンリスナークラス
     *
     *
     */
    public class updateOnClickListener implements View.OnClickListener {
        /**
         * Total MB captured when the listener was built; it is compared with 10 to decide whether
         * to ask first.
         */
        private float sum;

        public updateOnClickListener(float sum) {
            super();
            this.sum = sum;
        }

        public void onClick(View v) {
            // Cleared on every press so that an earlier cancel does not make the new download's
            // polling and result be ignored.
            cancelFlag = false;
            //　アップデートのダウンロードをする
            ConnectivityManager cm = (ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State state = wifi.getState();
            // On Wi-Fi, connecting or connected, the download starts at once. Otherwise a total
            // above 10 asks first with M0033, and 10 or less starts directly. Example: 11.7 off
            // Wi-Fi shows the dialog; 9.8 does not.
            if (state == NetworkInfo.State.CONNECTING || state == NetworkInfo.State.CONNECTED) {
                download();
            } else {
                if (sum > 10) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(DT01200.this.context);
                    builder.setMessage(getString(R.string.Message_M0033));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download();
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.create().show();

                } else {
                    download();
                }
            }
        }
    }

    /**
     * Polls the download size once a second and passes the percentage to the dialog until it
     * reaches 100 or cancelFlag is set.
     */
    public class updateThread extends Thread {

        @Override
        public void run() {
            while (true) {
                String download = CommonUtility.jseGetDownloadSize();
                String[] result = analyzeJseGetDownloadSize(download);
                // Expects three comma-separated fields: the second is treated as bytes so far and
                // the third as the total. Example: 512 and 2048 give 512*100/2048 = 25. Any other
                // reply leaves progress unchanged.
                if (result != null && result.length == 3) {
                    long size = Long.parseLong(result[1]);

                    long total = Long.parseLong(result[2]);
                    progress = (int) (size * 100 / total);
                    // The dialog can be set to null at any time by the cancel button or the
                    // handler, so both conditions are checked before each update.
                    if (!cancelFlag && mGpsDlg != null) {
                        mGpsDlg.setProgress(progress);
                    }

                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked after the sleep, so at least one poll always runs and the loop waits a
                // second before it ends.
                if (progress >= 100 || cancelFlag) {
                    break;
                }
            }

        }
    }

    /**
     * アップデートのダウンロードをする
     */
    private void download() {
        String strType = inboundFlag ? "1" : "0";
        //JSE01200接続
        Map<String, String> params = new HashMap<String, String>();
        params.put("target", "JSE01200");
        params.put("type", strType);
        StringBuffer paramsStr = new StringBuffer();
        Set<String> keySet = params.keySet();
        for (String key : keySet) {
            paramsStr.append(key).append("=").append(params.get(key)).append("&");
        }
        paramsStr.deleteCharAt(paramsStr.length() - 1);
        // The request runs on MyThread and its reply is posted to handler01200; the dialog and the
        // poller are set up right after the thread starts.
        new MyThread(paramsStr.toString(), handler01200).start();
        // アップデート中ダイアログ
        mGpsDlg = new MyProgressBar(DT01200.this, R.style.dialog);
        // initDialog also resets the shared progress to 0; this must happen before the poller
        // starts, or a previous run's 100 would end polling after the first pass.
        mGpsDlg.initDialog();
        mGpsDlg.setCanceledOnTouchOutside(false);
        // Back and outside touches cannot close the dialog, so its cancel button is the only way
        // for the user to close it.
        mGpsDlg.setCancelable(false);
        // 進捗取得のスレッド
        new updateThread().start();
        // Any dismissal, including the close after a successful reply, sets cancelFlag and so
        // stops the poller.
        mGpsDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                DT01200.this.cancelFlag = true;
            }
        });
    }

    /**
     * JSE01200のCSVデータを解析
     */
    private JSE01200DTO analyzeJSE01200Csv(String responseData) {
        String[] lines = responseData.split("\n");
        ErrorJoho errorJoho = new ErrorJoho(lines[0]);
        JSE01200DTO jse01200DTO = new JSE01200DTO();
        jse01200DTO.errorJoho = errorJoho;
        if (!"0".equals(errorJoho.getErrCode())) {
            CommonUtility.showErrorMessage(this, errorJoho.getErrMsg());
        }
        return jse01200DTO;
    }

    /**
     * ダウンロードサイズ情報を分割
     */
    private String[] analyzeJseGetDownloadSize(String download) {
        // An empty reply gives null, which the poller treats the same as an unusable reply.
        return CommonUtility.isNotEmpty(download) ? download.split(",") : null;
    }

    /**
     * ファイルサイズ取得（ファイルがない場合は作成する）
     */
    private static long getFileSize(File file) throws Exception {
        long size;
        if (file.exists()) {
            size = new FileInputStream(file).available();
        } else {
            file.createNewFile();
            size = 0L;
        }
        return size;
    }

    /* ダウンロード結果受信ハンドラ*/
    Handler handler01200 = new Handler() {
        // Created as a field while the activity is built, so its messages are handled on the UI
        // thread.
        @Override
        public void handleMessage(Message msg) {
            // MyThread always sets arg1 to 1, so this guard only passes its messages through.
            if (msg.arg1 == 0) {
                return;
            }
            String responseData = (String) msg.obj;
            // CSVデータを解析
            JSE01200DTO jse01200DTO = analyzeJSE01200Csv(responseData);
            ErrorJoho errorJoho = jse01200DTO.errorJoho;
            // A reply that arrives after a cancel or after onDestroy is still parsed, which shows
            // any error, but it changes nothing else on screen.
            if (!cancelFlag) {
                if ("0".equals(errorJoho.getErrCode())) {

                    // count ensures the completion dialog is shown at most once per activity
                    // instance.
                    if(DT01200.this.count == 0){
                        AlertDialog.Builder	builder	=	new	AlertDialog.Builder(context);
                        builder.setMessage(getString(R.string.Message_M0006));
                        builder.setPositiveButton("OK",null);
                        builder.create().show();
                        DT01200.this.count = 1;
                    }
                    //最新にアップデート済みの説明文にする
                    updateTitle.setText(getString(R.string.Message_M0004));
                    updateButton.setVisibility(Button.GONE);
                    //アップデート対象の表を消す
                    table.setVisibility(LinearLayout.GONE);
                    sum.setVisibility(TextView.GONE);
                }
                // Runs for error replies too; closing the dialog fires its dismiss listener, which
                // sets cancelFlag and stops the poller.
                if (mGpsDlg != null) {
                    mGpsDlg.colseDialog();
                    mGpsDlg = null;
                }
            }

        }
    };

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
        Intent intent = new Intent();
        //レイアウト指定（次の画面を表示）
        intent.setClass(this, DT00300.class);
        //画面遷移
        startActivity(intent);
    }

    /**
     * 画面破棄時処理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open dialog and sets cancelFlag, so the poller exits and a late reply does
        // not touch the views.
        MyProgressBar dialog = this.mGpsDlg;
        if (dialog != null) {
            dialog.colseDialog();
            this.mGpsDlg = null;
        }
        cancelFlag = true;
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

    /**
     * thread受信クラス
     *
     *
     */
    public class MyThread extends Thread {
        private String paramsStr;
        private Handler handler;

        public MyThread(String paramsStr, Handler handler) {
            super();
            this.paramsStr = paramsStr;
            this.handler = handler;
        }

        @Override
        public void run() {
            // Fetches the reply off the UI thread and always posts it with arg1 set to 1 and the
            // reply text in obj.
            String responseData = CommonUtility.loadCsv(paramsStr);
            Message message = new Message();
            message.arg1 = 1;
            message.obj = responseData;
            handler.sendMessage(message);
        }
    }

    /**
     * Dialog with a 0–100 bar and a cancel button; initDialog must be called before setProgress,
     * because it is what looks up the bar.
     */
    public class MyProgressBar extends Dialog {

        private DT01200ProgressBar pro1;
        private Context context;
        private Button cancel;

        public MyProgressBar(Context context, int theme) {
            super(context, theme);
            setOnCancelListener(onCancelListener);
            this.context = context;
        }

        public void initDialog() {
            this.setContentView(((LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dt01200_dialog, null));

            pro1 = (DT01200ProgressBar) this.findViewById(R.id.dt01200_progressBar1);
            cancel = (Button) this.findViewById(R.id.dt01200_cancel);
            pro1.setIndeterminate(false);
            pro1.setMax(100);
            pro1.setProgress(0);
            progress = 0;
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Works through the activity's mGpsDlg rather than this dialog: it dismisses,
                    // sets cancelFlag and drops the reference, so later closes by the handler or
                    // onDestroy are skipped.
                    mGpsDlg.dismiss();
                    cancelFlag = true;
                    mGpsDlg = null;
                }

            });
            // Showing the dialog is part of initialisation, so callers do not call show
            // themselves.
            this.show();
        }

        public void setProgress(int progress) {

            pro1.setProgress(progress);
        }

        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        };

        public void colseDialog() {
            this.dismiss();
        }

        @Override
        public boolean isShowing() {
            if (super.isShowing()) {
                return true;
            } else {
                return false;
            }
        }

    }

}

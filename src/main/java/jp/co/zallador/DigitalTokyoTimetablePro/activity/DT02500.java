/*
 * Shows the purchase menu screen. It reads the stored plan state from preferences, lists Play
 * one-time products as tappable rows, runs the Play Billing purchase flow, registers each
 * completed purchase with the app server, and restores a plan from a purchase ID typed into a
 * dialog. Values from preferences (kakinType, remaining days, end dates, user ID) feed freeCheck,
 * idButtonAndRecover and each KakinItemDetail row. Every successful purchase or restore writes new
 * values back and then calls those same three refresh methods. Server replies arrive as
 * newline-split CSV text in main-thread Handler callbacks, chaining purchase → register → consume
 * and lookup → notify → restore. A shared clickFlg blocks a second purchase until the current one
 * finishes or fails.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;
import jp.co.zallador.DigitalTokyoTimetablePro.function.PurchaseUtility;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Registers itself as the BillingClient purchases listener in dealGooglePlayConnect, so every flow
 * started by dealBuy reports back through onPurchasesUpdated on this activity.
 */
public class DT02500 extends BaseActivity implements PurchasesUpdatedListener {

    private static final String TAG = DT02500.class.getName();
    /**
     * Built anew for each handled purchase in onPurchasesUpdated. Play calls it after
     * acknowledgement, or onPurchasesUpdated calls it directly when the purchase was already
     * acknowledged.
     */
    private AcknowledgePurchaseResponseListener mPurchaseResponseListener;
    /**
     * Created lazily by dealGooglePlayConnect, then ended and nulled in onDestroy, so a later
     * connect request builds a new client.
     */
    private BillingClient mBillingClient;
    /**
     * Opened and closed only through infoConnectingDialog, which posts its work to the UI thread.
     */
    private ProgressDialog googleInfoProgressDialog;
    /**
     * Spinner for the purchase flow. buyConnectingDialog opens it before launchBillingFlow, and
     * onPurchasesUpdated or handlerReg closes it.
     */
    private ProgressDialog googleBuyProgressDialog;
    /**
     * Purchase currently being registered. Its token is posted to the server, and once the server
     * accepts it, the update handler inside handlerReg consumes it by that token.
     */
    private Purchase purchaseAll;
    private DisplayMetrics dm;
    /**
     * Screen width in pixels, read once in init. MyDialog sizes its layout to three quarters of
     * it.
     */
    private int windowW;
    /**
     * Most recent recovery dialog. Its cancel and OK buttons dismiss it through this field, which
     * is assigned as soon as the MyDialog constructor returns.
     */
    private MyDialog window;
    private Context context;
    /**
     * Reassigned each time a MyDialog is built; the OK handler reads the typed purchase ID from
     * it.
     */
    private EditText recover_editText;
    /**
     * Loaded from preferences by freeCheck and read by idButtonAndRecover, the mail button,
     * getFormattedDateString, isPaymentToPurchaseType and every KakinItemDetail. Values -1 and -2
     * are the free states handled in freeCheck; any other value is compared against the row type
     * codes assigned in dealMenuResult.
     */
    private String kakinType;
    /**
     * Filled from the server lookup in handlerGet. For type 0 it is replaced by the date computed
     * in dealUpdateAutoRenewable. updateAfterRestored saves it as the pay end date.
     */
    private String recoverFinishDate;
    /**
     * Purchase ID typed into the recovery dialog. It is kept so the notify request in handlerGet
     * and the save in updateAfterRestored use the same ID after the text field is gone.
     */
    private String recoverIDStr;
    private String recoverKakinType;
    /**
     * Expiry computed in onPurchasesUpdated, or taken from the server reply in
     * getPurchaseExpireDateHandler. handlerReg saves it as the pay end date on success, or into
     * the retry key on failure, and its update handler derives the remaining days from it.
     */
    private String finishDay;
    /**
     * Opened by the recovery dialog's OK button. It is closed by whichever step ends the recovery
     * chain: handlerGet or handlerNotify on failure, updateAfterRestored on success.
     */
    private ProgressDialog recoverProgressDialog;
    private String price0;
    private String price1;
    private String price2;
    private String title0;
    private String title1;
    private String title2;
    private LinearLayout free_ll;
    private TextView kakin_free_text;
    private TextView kakin_free_time;
    private TextView kakin_menu_title;
    private LinearLayout kakin_item_table;
    private TextView buy_id;
    private Button mail_button;
    private Button recover_button;
    /**
     * These fields hold the most recently built row for type codes 0 to 6; rows for codes 8 and 9
     * are built without being kept.
     */
    private KakinItemDetail kakinItemDetail0;
    private KakinItemDetail kakinItemDetail1;
    private KakinItemDetail kakinItemDetail2;
    private KakinItemDetail kakinItemDetail3;
    private KakinItemDetail kakinItemDetail4;
    private KakinItemDetail kakinItemDetail5;
    private KakinItemDetail kakinItemDetail6;
    /**
     * Receives the reachability result posted by the worker thread in isHttpErr. init replaces it,
     * and onResume replaces it again before each check.
     */
    private Handler handlerNetWork;

    private String payload = "";
    /**
     * Result of the last storage permission request, set in onRequestPermissionsResult.
     */
    private boolean allow = false;
    private WebView webView;
    private ImageButton riyouButton;

    /**
     * True after a successful billing setup, which lets dealGooglePlayConnect skip startConnection
     * and report OK at once. It is cleared when the service disconnects or a setup fails.
     */
    private boolean mIsGoogleConnected;
    /**
     * Set when a menu row is tapped. It is cleared on every failure exit and in handlerReg, so
     * taps made while a purchase is running are ignored.
     */
    private boolean clickFlg;
    static final int RC_REQUEST = 10001;
    private Switch inboundSwitch;
    private LinearLayout inboundTestArea;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init comes after both base calls because it looks up views by id from the dt02500 layout
        // and reads preferences.
        super.onCreate(savedInstanceState, R.layout.dt02500);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ネットワーク判定
        if (CommonUtility.isNetworkAvailable(context)) {

            // Replaced on every resume so the result of this check reaches a fresh handler. The
            // message carries the Boolean from isHttpErr: false hides the caution WebView, and
            // true loads the page and shows it.
            handlerNetWork = new Handler() {
                public void handleMessage(Message msg) {
                    boolean isNetWeekFlag = (boolean) msg.obj;
                    if (!isNetWeekFlag) {
                        webView.setVisibility(View.GONE);
                    } else {
                        // Webの呼び出し
                        webView.loadUrl("https://app-server.example/caution/purchase_caution_android_tokyo.html");
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            };
            String url = "https://app-server.example/caution/purchase_caution_android_tokyo.html";

            // Starts a HEAD request off the main thread. The answer arrives later in handleMessage
            // above, so the WebView keeps its current visibility until then.
            isHttpErr(url);

        } else {
            // With no network, the caution view is hidden without trying the request.
            webView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // endConnection releases the Play service binding. Nulling the field makes
        // dealGooglePlayConnect build a new client if it is called again.
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
        mBillingClient = null;
    }

    /**
     * 初期化処理
     */
    private void init() {
        setBtnBookmarkVisibility(View.GONE);
        setHeaderTitle(R.string.dt02500_title);
        // Stored for the helpers and inner classes that take a Context, so it must be set before
        // any preference read below.
        context = this;
        // 画面横サイズ取得
        dm = new DisplayMetrics();
        // Width is read once here. MyDialog later uses windowW, derived from these metrics, for
        // its layout width.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        windowW = dm.widthPixels;

        free_ll = (LinearLayout) findViewById(R.id.dt02500_free_ll);
        kakin_free_text = (TextView) findViewById(R.id.dt02500_kakin_free_text);
        kakin_free_time = (TextView) findViewById(R.id.dt02500_kakin_free_time);
        kakin_menu_title = (TextView) findViewById(R.id.dt02500_kakin_menu_title);
        kakin_item_table = (LinearLayout) findViewById(R.id.dt02500_kakin_item_table);
        buy_id = (TextView) findViewById(R.id.dt02500_buy_id);
        mail_button = (Button) findViewById(R.id.dt02500_mail_button);
        recover_button = (Button) findViewById(R.id.dt02500_recover_button);
        webView = findViewById(R.id.dt02500_webView);
        riyouButton = findViewById(R.id.dt02500_riyou_button);
        inboundTestArea = (LinearLayout) findViewById(R.id.inboundTestArea);
        inboundSwitch = (Switch) findViewById(R.id.inboundSwitch);

        // ネットワーク判定
        if (CommonUtility.isNetworkAvailable(context)) {
            // Same reachability check as in onResume: a worker thread sends a HEAD request, and
            // this main-thread handler shows the caution page only on HTTP 200.
            handlerNetWork = new Handler() {
                public void handleMessage(Message msg) {
                    boolean isNetWeekFlag = (boolean) msg.obj;
                    if (!isNetWeekFlag) {
                        webView.setVisibility(View.GONE);
                    } else {
                        // Webの呼び出し
                        webView.loadUrl("https://app-server.example/caution/purchase_caution_android_tokyo.html");
                        webView.setVisibility(View.VISIBLE);
                    }
                }
            };
            String url = "https://app-server.example/caution/purchase_caution_android_tokyo.html";

            isHttpErr(url);

        } else {
            webView.setVisibility(View.GONE);
        }

        /**
         * 利用規約の同意_4
         * 規約に同意するボタンのイベント
         */
        riyouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the terms screen DT02700 on demand, without the first-launch extra used in
                // the redirect below.
                Intent intent = new Intent();
                intent.setClass(DT02500.this, DT02700.class);
                startActivity(intent);
            }
        });

        // 残り無料日数チェック、メソッド
        freeCheck();

        // 課金メニューリスト、メソッド
        initMenu();
        // ID、リカバーボタン、選択状態、メソッド
        idButtonAndRecover();

        //設定値取得
        String riyou_flag = CommonUtility.getStrProperty(context, R.string.Comm_DT02700_Setting_File, getString(R.string.dt02700_riyou_flag));
        // By this point freeCheck has loaded kakinType, which idButtonAndRecover and the menu rows
        // read. initMenu only starts an asynchronous billing connection, so its rows are built
        // after init returns.
        Intent intent = getIntent();
        //同意確認していない場合、かつDT02700以外
        if (!(riyou_flag != null && riyou_flag.equals("true"))
                && !"DT02700".equals(intent.getStringExtra("gamenid"))) {
            // This redirect applies when the terms flag is not the string true and the screen was
            // not opened with gamenid DT02700. The user goes to DT02700 with firstActivity set to
            // 1, and this screen finishes. The billing connection already started by initMenu is
            // ended in onDestroy.
            intent = new Intent();
            intent.setClass(DT02500.this, DT02700.class);
            //自分自身を呼び出さない設定を解除
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // 初回起動時の遷移であることが分かる値を渡す
            intent.putExtra("firstActivity", "1");
            startActivity(intent);

            finish();
        }

    }

    /**
     * Reports whether urlStr is reachable to handlerNetWork. The blocking HTTP call runs on a new
     * thread, and the Boolean result crosses back to the main thread as message.obj. Any status
     * other than 200, including -1 for an I/O failure, is sent as false.
     */
    private void isHttpErr(final String urlStr) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                int respStatus = getRespStatus(urlStr);
                if (respStatus == HttpStatus.SC_OK) {
                    message.obj = true;//正常に受信した
                } else {
                    message.obj = false;//受信していない
                }
                // handlerNetWork is read when the thread finishes, so the result goes to whichever
                // handler init or onResume assigned last.
                handlerNetWork.sendMessage(message);
            }
        }).start();
    }

    /**
     * Sends a HEAD request, so only the status line is needed. It returns the status code, or -1
     * when execute throws IOException.
     */
    private int getRespStatus(String uri) {
        int status = -1;
        try {
            HttpHead httpHead = new HttpHead(uri);
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(httpHead);
            StatusLine statusLine = httpResponse.getStatusLine();
            status = statusLine.getStatusCode();
        } catch (IOException e) {
        }
        return status;
    }

    // 無料日数チェック、メソッド
    private void freeCheck() {

        // プリファレンスから値取得
        kakinType = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_type));

        // -1:無料使用または無料利用不可
        // -2:無料使用期限切れ
        // それ以外
        // 有料

        // 課金タイプかチェックする

        // 無料使用/期限切れ
        if ("-1".equals(kakinType) || "-2".equals(kakinType)) {

            // 無料使用期限のプリファレンスを取得する
            String freeEndDay = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_free_endDate));

            // In the free branch, a kakinType of -2 or a missing free end date shows only the
            // end-date label. Otherwise the label is followed by the formatted free end date.
            Context context = this.context;
            // 残り日数のプリファレンスを取得する
            String remainDays = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days));

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

            // 無料使用期限の値が空、または無料使用期限切れの場合
            if (CommonUtility.isEmpty(freeEndDay) || "-2".equals(kakinType)) {
                String reFreeEndDay = getString(R.string.dt02500_kakin_endDate_Str);
                kakin_free_time.setText(reFreeEndDay);
            } else {

                //// 無料使用期限の判定を行う（残り日数が0より大きい場合、無料使用可能、小さい場合、無料使用期限が過ぎた）

                // ①xml定義の取得
                String endStr = getString(R.string.dt02500_kakin_endDate_Str);
                // ②xml定義　＋　無料使用期限の取得
                String endDay = endStr + getFormattedDateString(freeEndDay);
                // Only a negative remainDays adds the expired suffix. For example, -1 gives label
                // + date + suffix, while 0 gives label + date. Integer.parseInt needs remainDays
                // stored as a number.
                if (Integer.parseInt(remainDays) < 0) {
                    // ③xml定義　＋　無料使用期限　の取得
                    endStr = getString(R.string.dt02500_kakin_endDate_Str2);
                    // ④xml定義　＋　無料使用期限　＋　切れているの取得
                    endDay = endDay + endStr;
                }
                // 画面に設定
                kakin_free_time.setText(endDay);
            }

            // The free section is shown for both -1 and -2; any other kakinType hides it in the
            // else branch.
            free_ll.setVisibility(View.VISIBLE);

        } else {
            // 無料、非表示
            free_ll.setVisibility(View.GONE);

        }
    }

    // 課金メニューリスト、メソッド
    // メニューリストの実装
    private void initMenu() {
        // Connects, or reuses a live connection, and on OK queries product details; rows are drawn
        // later in productDetailsResponseListener. A setup failure shows an error and leaves the
        // menu table as it was.
        dealGooglePlayConnect(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsGoogleConnected = true;
                    initMenuConnectionSuccess();

                } else {
                    mIsGoogleConnected = false;
                    CommonUtility.showErrorMessage(context, R.string.Message_M0040);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared here; the next dealGooglePlayConnect call reconnects.
                mIsGoogleConnected = false;

            }
        });


    } // クロージャの終わり initMenu

    // ID、リカバーボタン、選択状態、メソッド実装
    private void idButtonAndRecover() {

        // ID、メール、リカバー
        // はどんな時にも画面に表示

        // 保存
        final String userID = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyID));
        // 保存した有効期限を取る
        final String dateStr = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_pay_endDate));

        // リカバリーボタンのイベント
        recover_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 同意確認せずにリカバリボタンを押下した場合はリカバリ出来なくする
                //設定値取得
                String riyou_flag = CommonUtility.getStrProperty(context, R.string.Comm_DT02700_Setting_File, getString(R.string.dt02700_riyou_flag));
                // Recovery needs the terms flag set to true. MyDialog shows itself from its
                // constructor, so creating it is what opens the dialog. The two flags set next
                // keep it open until one of its buttons is pressed.
                if (riyou_flag != null && riyou_flag.equals("true")) {
                    window = new MyDialog(context, R.style.dialog);
                    // 外部をクリックしてもダイアログを閉じない
                    window.setCanceledOnTouchOutside(false);
                    //戻るキーでダイアログを閉じない
                    window.setCancelable(false);
                } else {
                    CommonUtility.showErrorMessage(context, R.string.Message_M0071);
                }
            }
        });

        // メールボタンのイベント
        mail_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // userID and dateStr were captured when this listener was installed, while
                // kakinType is read at tap time. The purchase and restore paths call
                // idButtonAndRecover again, so the captured values follow the newly saved
                // preferences.
                String str = "";
                // プリファレンスの課金タイプを取得
                if ("0".equals(kakinType)) {
                    // kakinType 0 mails the ID with the type label and the free-type text; any
                    // other value mails the ID with the formatted pay end date.
                    str = getString(R.string.dt02500_kakin_user_mail_buyID_Str) + userID + "\n" + getString(R.string.dt02500_kakin_user_mail_buyType_Str) + getString(R.string.dt02500_kakin_user_mail_free_Str);
                } else {
                    str = getString(R.string.dt02500_kakin_user_mail_buyID_Str) + userID + "\n" + getString(R.string.dt02500_kakin_mail_pay_endDate_Str) + getFormattedDateString(dateStr);
                }
                // インテントを呼び出す
                Intent mailIntent = new Intent();
                mailIntent.setAction(Intent.ACTION_SEND);
                mailIntent.setType("text/plain");
                mailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.dt02500_mail_send_title));
                mailIntent.putExtra(Intent.EXTRA_TEXT, str);
                // Sends through whichever app the user picks from a chooser of apps accepting
                // text/plain ACTION_SEND.
                startActivity(Intent.createChooser(mailIntent, "メールで送信"));
            }
        });
        // Button states below depend on kakinType and remainDays; only setClickable and the
        // background are changed, never visibility.
        Context context = this.context;
        // プリファレンスから残り日数の取得
        String remainDays = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");

        // With kakinType -1 and no stored ID, the ID label shows without an ID and mail is greyed
        // out. Recovery is enabled in the -1 state whether or not an ID exists.
        if ("-1".equals(kakinType)) {
            // 無料選択状態

            // IDを取得しない場合
            if ("".equals(userID)) {
                buy_id.setText(getString(R.string.dt02500_kakin_user_buyID_Str));
                buy_id.setVisibility(View.VISIBLE);

                mail_button.setBackgroundResource(R.drawable.gery_button_selector);
                mail_button.setClickable(false);
            }
            // リカバリーボタンを有効化
            recover_button.setBackgroundResource(R.drawable.blue_button_selector);
            recover_button.setClickable(true);
        } else {
            // 他の課金ID選択状態の場合
            // 日数によってる場合

            // IDを取得した場合
            if (!"".equals(userID)) {
                // With an ID, mail follows remainDays: 0 or more enables it, and a negative value
                // disables it. For example, 0 enables it and -3 greys it out.
                buy_id.setText(getString(R.string.dt02500_kakin_user_buyID_Str) + userID);
                buy_id.setVisibility(View.VISIBLE);

                // メールボタンのパーミッション、リカバリーボタンのパーミッション
                // 残り日数が0より大きい場合、無料使用期限切れ前	メールボタンのパーミッション
                if (Integer.parseInt(remainDays) >= 0) {
                    // メールボタンを有効化
                    mail_button.setBackgroundResource(R.drawable.blue_button_selector);
                    mail_button.setClickable(true);
                } else {
                    // メールボタンの無効化
                    mail_button.setBackgroundResource(R.drawable.gery_button_selector);
                    mail_button.setClickable(false);
                }
            } else {
                // IDを取得しない場合
                buy_id.setText(getString(R.string.dt02500_kakin_user_buyID_Str));
                buy_id.setVisibility(View.VISIBLE);

                // 無効化
                mail_button.setBackgroundResource(R.drawable.gery_button_selector);
                mail_button.setClickable(false);
            }
            // 残り日数が0より大きい場合、無料使用期限切れ前	リカバリーボタンのパーミッション
            if (Integer.parseInt(remainDays) >= 0) {
                // リカバリーボタンを無効化
                recover_button.setBackgroundResource(R.drawable.gery_button_selector);
                recover_button.setClickable(false);

            } else {
                // 無料使用できない場合、無料使用期限切れ
                // リカバリーボタンを有効化
                recover_button.setBackgroundResource(R.drawable.blue_button_selector);
                // Recovery is the reverse of mail. remainDays 0 disables it, and -3 enables it, so
                // outside the -1 state recovery is offered only after the current period has run
                // out.
                recover_button.setClickable(true);
            }
        }

        // The inbound test area is hidden on every refresh of this section.
        inboundTestArea.setVisibility(View.GONE);
    }

    @Override
    protected void onClickBack() {
        // Back closes this screen; the other header callbacks below do nothing on this screen.
        finish();
    }

    @Override
    protected void onClickBookmark() {

    }

    @Override
    protected void onClickNotes() {

    }

    @Override
    protected void onClickGPS() {

    }

    @Override
    protected void onClickSetting() {

    }

    @Override
    protected void onClickLanguage() {

    }

    /**
     * Recovery dialog that builds its own content and calls show() at the end of its constructor,
     * so constructing one displays it. Its buttons close it through the outer window field, and OK
     * starts the server lookup that handlerGet continues.
     */
    public class MyDialog extends Dialog {

        DialogInterface.OnCancelListener onCancelListener;

        public MyDialog(Context context, int theme) {
            super(context, theme);
            // A cancel dismisses the dialog. The caller's setCancelable(false) and
            // setCanceledOnTouchOutside(false) stop back presses and outside taps from causing
            // one.
            onCancelListener = new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ((DialogInterface) dialog).dismiss();
                }
            };

            setOnCancelListener(onCancelListener);

            // リカバリーダイアログのレイアウトを読み込む
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View loginLayout = inflater.inflate(R.layout.dt02500_recover_dialog, null);
            setContentView(loginLayout);
            // レイアウトのサイズの指定<br>
            LinearLayout kakin_dialog = (LinearLayout) loginLayout.findViewById(R.id.dt02500_layout);
            // Width example: windowW 1080 gives 1080 * 3 / 4 = 810 pixels. Integer arithmetic
            // multiplies first and then truncates, so 1081 gives 3243 / 4 = 810.
            ViewGroup.LayoutParams lp = kakin_dialog.getLayoutParams();
            // dt02500_kakinダイアログの幅の変更
            lp.width = windowW * 3 / 4;

            recover_editText = (EditText) loginLayout.findViewById(R.id.dt02500_recover_dialog_editText);
            Button cancel = (Button) loginLayout.findViewById(R.id.dt02500_recover_cancel_button);
            Button ok = (Button) loginLayout.findViewById(R.id.dt02500_recover_ok_button);

            // キャンセルボタンのクリックイベントを作成
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ダイアログを閉じる
                    window.dismiss();
                }
            });
            // OKボタンのクリックイベントを作成
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty ID shows an error, and the dialog still closes, because dismiss
                    // runs after both branches.
                    if (CommonUtility.isEmpty(recover_editText.getText().toString())) {
                        CommonUtility.showErrorMessage(context, R.string.Message_M0054);
                    } else {
                        // The spinner cannot be cancelled by the user. It stays until handlerGet,
                        // handlerNotify or updateAfterRestored dismisses it.
                        recoverProgressDialog = new ProgressDialog(context);
                        recoverProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        recoverProgressDialog.setTitle(R.string.Message_M0052_title);
                        recoverProgressDialog.setMessage(getString(R.string.Message_M0052_content));
                        recoverProgressDialog.setCancelable(false);
                        recoverProgressDialog.show();

                        // Kept in recoverIDStr because handlerGet sends the same ID in its
                        // follow-up request after this dialog has closed.
                        recoverIDStr = recover_editText.getText().toString();
                        // 入力された購入IDでサーバーへ課金情報を問い合わせる
                        String postData = "os_type=1&purchase_id=" + recover_editText.getText().toString();
                        // The reply is delivered to handlerGet on the main thread.
                        CommonUtility.requestCsv((Activity) context, "https://app-server.example/reg/getPurchaseInfoTokyo.php", postData, 20000, handlerGet, false);
                    }
                    // ダイアログを閉じる
                    window.dismiss();
                }
            });

            // Showing from the constructor means callers never call show themselves.
            show();
        }

        // クローズ処理
        public void colseDialog() {
            // Closes this dialog directly; the buttons close it through the outer window field
            // instead.
            dismiss();
        }

        @Override
        public boolean isShowing() {

            // Answers the same as Dialog.isShowing.
            if (super.isShowing()) {
                return true;
            } else {
                return false;
            }
        }
    }

    //---------------レスポンス処理 start--------------->
    //サーバー問い合わせ①、登録
    Handler handlerReg = new Handler() {
        // Handles the server's answer to purchase registration. Success needs a non-zero arg1 and
        // a first line of 0. In that case the second line is stored as the user's purchase ID, the
        // buy type saved in onPurchasesUpdated becomes kakinType, finishDay becomes the pay end
        // date, and both retry keys are emptied.
        public void handleMessage(Message msg) {
            if (googleBuyProgressDialog != null && !isFinishing()) {
                googleBuyProgressDialog.dismiss();
            }

            // Cleared on both outcomes, ending the purchase started from a menu row.
            clickFlg = false;
            //0で始まっている場合
            String returnCsvData = msg.obj.toString();
            String[] kakinResult = returnCsvData.split("\n");
            //プリファレンスから一度前に選択された課金タイプの取得
            final String user_buyType = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyType));
            //コマンドが正常に実行したかどうかの判定
            if (msg.arg1 != 0 && "0".equals(kakinResult[0])) {

                //3.1.4	受信・保存処理のプリファレンスの保存（課金メニュー選択画面）
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_type), user_buyType);
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_pay_endDate), finishDay);
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyID), kakinResult[1]);
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyType_re), "");
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_finish_Date), "");

                //3.2	購入後の動作
                CommonUtility.showErrorMessage(context, R.string.Message_M0046);

                // 現在日時更新
                Handler updateHandler = new Handler() {
                    // Runs once updateNowTime reports the refreshed current time. It computes the
                    // days from finishDay to that time, saves them, consumes the purchase and
                    // redraws all three sections from the new preferences.
                    public void handleMessage(Message msg) {
                        // 端末から現在日時
                        String nowDate = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_NowDate));
                        try {
                            // The third argument to getDistanceDays is 0 when the saved buy type
                            // is 0 and 1 for every other type; updateAfterRestored uses the same
                            // rule.
                            int buyDay = "0".equals(user_buyType) ? 0 : 1;
                            long remainDays = CommonUtility.getDistanceDays(finishDay, nowDate, buyDay);
                            Log.v("remainDays", Long.toString(remainDays));
                            //プリファレンスの残日日数を更新
                            CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days), Long.toString(remainDays));
                        } catch (Exception e) {
                            // A parse failure is only logged, and the previous remainDays value
                            // stays in preferences.
                            e.printStackTrace();
                        }

                        //④コマンドを[B:Buying products consume]を実行
                        if (purchaseAll != null) {
                            // Consuming the one-time product makes it purchasable again. This
                            // happens only after the server has recorded the purchase, and the
                            // consume result is not checked.
                            final ConsumeParams consumeParams =
                                    ConsumeParams.newBuilder()
                                            .setPurchaseToken(purchaseAll.getPurchaseToken())
                                            .build();
                            mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                                }
                            });
                        }
                        //課金メニュー表示更新
                        // 残り無料日数チェック、メソッド
                        freeCheck();
                        // 課金メニューリスト、メソッド
                        initMenu();
                        // ID、リカバーボタン、選択状態、メソッド
                        idButtonAndRecover();
                    }
                };
                //現在日時更新
                CommonUtility.updateNowTime((Activity) context, updateHandler);

            }
            //コマンド実行に失敗の場合、購入タイプを保存する、再購入にとっての準備
            else {

                // On failure the buy type and the computed finishDay go into the retry keys, while
                // kakinType and the pay end date are left unchanged.
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyType_re), user_buyType);
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_finish_Date), finishDay);

                //[err]が受信した場合、エラーメッセージボックスを表示
                CommonUtility.showErrorMessage(context, R.string.Message_M0050);
            }
        }
    };

    //課金情報再取得リクエストコールバックメソッド
    Handler handlerGet = new Handler() {
        // First step of recovery; the reply's first line is a result code. On success with
        // non-zero arg1, the second line is split on commas, so a line T,D gives recoverKakinType
        // T and recoverFinishDate D, and a notify request for the same ID follows. Codes 3, 4 and
        // anything else each close the spinner and show their own message.
        public void handleMessage(Message msg) {
            String returnCsvData = msg.obj.toString();
            String[] kakinResult = returnCsvData.split("\n");
            if (msg.arg1 != 0 && "0".equals(kakinResult[0])) {

                // 課金種類、課金期限に分ける
                String[] userString = kakinResult[1].split(",");
                recoverKakinType = userString[0];
                recoverFinishDate = userString[1];

                String postData = "os_type=1&purchase_id=" + recoverIDStr;
                // The spinner stays open while the notify request runs; handlerNotify or
                // updateAfterRestored closes it.
                CommonUtility.requestCsv((Activity) context, "https://app-server.example/reg/notifyRestorationTokyo.php", postData, 20000, handlerNotify, false);
            } else if ("3".equals(kakinResult[0])) {
                if (recoverProgressDialog != null && !isFinishing()) {
                    recoverProgressDialog.dismiss();
                }
                CommonUtility.showErrorMessage(context, R.string.Message_M0055);
            } else if ("4".equals(kakinResult[0])) {
                if (recoverProgressDialog != null && !isFinishing()) {
                    recoverProgressDialog.dismiss();
                }
                CommonUtility.showErrorMessage(context, R.string.Message_M0057);
            } else {
                // コマンド実行に失敗の場合、リカバリーの通信失敗のエラーメッセージを表示


                if (recoverProgressDialog != null && !isFinishing()) {
                    recoverProgressDialog.dismiss();
                }
                CommonUtility.showErrorMessage(context, R.string.Message_M0056);

            }
        }
    };

    //サーバー問い合わせ②　復活通知
    Handler handlerNotify = new Handler() {
        // Second step of recovery. When the server confirms, type 0 takes its end date from the
        // Play subscription record, so it connects to billing and runs dealUpdateAutoRenewable.
        // Other types apply the server's end date directly through updateAfterRestored.
        public void handleMessage(Message msg) {
            //0で始まっている場合
            String returnCsvData = msg.obj.toString();
            String[] notifyResult = returnCsvData.split("\n");
            //復活成功の場合、タイプは無料かどうかで動作を変わる
            if (msg.arg1 != 0 && "0".equals(notifyResult[0])) {
                if ("0".equals(recoverKakinType)) { //0の場合、無料用措置
                    dealGooglePlayConnect(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            // Only an OK setup continues. dealGooglePlayConnect reports OK
                            // immediately when a connection is already live.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                dealUpdateAutoRenewable();
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                        }
                    });

                } else {
                    updateAfterRestored();
                }
            } else {
                //復活失敗の場合、エラーメッセージボックスを表示

                if (recoverProgressDialog != null && !isFinishing()) {
                    recoverProgressDialog.dismiss();
                }
                CommonUtility.showErrorMessage(context, R.string.Message_M0056);

            }
        }
    };

    //---------------レスポンス処理 end--------------->

    //ライセンス認証含め、コールバック。
    private ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
        // Billing delivers this callback off the UI thread, so all view work is posted with
        // runOnUiThread.
        @Override
        public void onProductDetailsResponse(BillingResult billingResult,
                                             List<ProductDetails> productDetailsList) {
            // 他スレッドからUIを触っているので他スレッドで動かないようにする
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    infoConnectingDialog(false);
                    // Clearing first means each query rebuilds the table instead of appending a
                    // second set of rows.
                    kakin_item_table.removeAllViews();

                    // 表示順を変える
                    if (productDetailsList != null && productDetailsList.size() > 1) {
                        if ("jp.co.zallador.digitaltokyotimetablepro.180day".equals(productDetailsList.get(0).getProductId())) {
                            if ("jp.co.zallador.digitaltokyotimetablepro.30day".equals(productDetailsList.get(1).getProductId())) {
                                // Moves 30day ahead of 180day when Play returns them first and
                                // second in that order. [180day, 30day, X] becomes [30day, 180day,
                                // 30day, X] after add(0, get(1)), then [30day, 180day, X] after
                                // remove(2). Any other order is left as returned.
                                productDetailsList.add(0, productDetailsList.get(1));
                                productDetailsList.remove(2);
                            }
                        }
                    }

                    // An OK result with no products and a failed result both show the same error
                    // and hide the menu title and recovery button.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (productDetailsList != null && productDetailsList.size() > 0) {
                            dealMenuResult(productDetailsList);
                        } else {
                            CommonUtility.showErrorMessage(context, R.string.Message_M0044);
                            kakin_menu_title.setVisibility(View.GONE);
                            recover_button.setVisibility(View.GONE);
                        }
                    } else {
                        CommonUtility.showErrorMessage(context, R.string.Message_M0044);
                        kakin_menu_title.setVisibility(View.GONE);
                        recover_button.setVisibility(View.GONE);
                    }
                }
            });

        }
    };

    //マーケットから購入日（初回登録）と有効期間を取得
    Handler getPurchaseExpireDateHandler = new Handler() {
        // Expects msg.obj to be a List of reply lines and purchaseAll to be set. On success the
        // first comma field of the second line becomes finishDay, and the purchase is registered
        // through handlerReg. Otherwise it ends the purchase like handlerReg's failure branch, but
        // with an empty finish date.
        public void handleMessage(Message msg) {
            //リッストが返ってくる
            List<String> kakinResultList = (List<String>) msg.obj;
            // The buy type comes from the first product id of purchaseAll.
            final String buyType = PurchaseUtility.getPurchaseType(purchaseAll.getSkus().get(0));

            //コマンドが正常に実行したかどうかの判定
            if (msg.arg1 != 0 && "0".equals(kakinResultList.get(0)) && kakinResultList.size() >= 2) {
                final String[] expireDataArr = (kakinResultList.get(1)).split(",");
                finishDay = expireDataArr[0];
                Log.d(TAG, "purchase_update_finishday---->" + finishDay);
                String tmpToken = purchaseAll.getPurchaseToken();
                //サーバーへ購入通知をする
                String postData = "os_type=1&purchase_type=" + buyType + "&expire_date=" + finishDay + "&purchase_token=" + tmpToken;
                CommonUtility.requestCsv((Activity) context, "https://app-server.example/reg/regPurchaseInfoTokyo.php", postData, 20000, handlerReg, false);
            } else {
                clickFlg = false;

                buyConnectingDialog(false);
                //コマンド実行に失敗の場合、購入タイプを保存する、再購入にとっての準備
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyType_re), buyType);
                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_finish_Date), "");

                // コマンド実行に失敗の場合、リカバリーの通信失敗のエラーメッセージを表示
                CommonUtility.showErrorMessage(context, R.string.Message_M0050);

            }
        }
    };


    /**
     * レイアウトから各課金メニューを作成
     *
     */
    class KakinItemDetail {
        public String type = "";
        public String title = "";
        public String price = "";
        public String desc = "";
        private LayoutInflater mInflater;

        /**
         * Builds one menu row and appends it to kakin_item_table, so constructing an instance is
         * what shows the row. type is the code from dealMenuResult; it decides whether the row
         * shows the current expiry and check mark, and it is handed to the row's click listener.
         */
        public KakinItemDetail(String type, ProductDetails productDetails, LinearLayout kakin_item_table) {
            this.title = productDetails.getTitle();
            // The price is filled only for products with a one-time offer; otherwise it stays
            // empty.
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                this.price = productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }

            this.desc = productDetails.getDescription();
            mInflater = LayoutInflater.from(context);
            ViewGroup layout = (ViewGroup) mInflater.inflate(R.layout.dt02500_item, null);
            TextView menu = (TextView) layout.findViewById(R.id.dt02500_kakin_item_text);
            TextView term = (TextView) layout.findViewById(R.id.dt02500_kakin_item_time);
            ImageView check = (ImageView) layout.findViewById(R.id.dt02500_kakin_item_check);
            // 自動更新と通常の課金のラベルを変える
            if (BillingClient.ProductType.SUBS.equals(productDetails.getProductType())) {
                // Subscription-type products get the monthly label before the price, as
                // title(label + price); all others show title(price).
                menu.setText(title + "(" + getString(R.string.dt02500_kakin_menu_item_monthStr) + price + ")");
            } else {
                menu.setText(title + "(" + price + ")");
            }

            // 現在の課金タイプのメニューに有効期限を表示する
            if (kakinType.equals(type)) {
                // プリファレンス取得
                String kakin_pay_endDate = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_pay_endDate));
                Context context = DT02500.this.context;
                // 残り日数の取得
                String remainDays = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                // Expiry text follows the same rule as freeCheck: the expired suffix is added only
                // when remainDays is negative.
                String kakin_pay_endDate2 = getString(R.string.dt02500_kakin_endDate_Str) + getFormattedDateString(kakin_pay_endDate);
                if (Integer.parseInt(remainDays) < 0) {
                    kakin_pay_endDate2 = kakin_pay_endDate2 + getString(R.string.dt02500_kakin_endDate_Str2);
                }
                term.setText(kakin_pay_endDate2);
                term.setVisibility(View.VISIBLE);
                check.setVisibility(View.VISIBLE);


            } else {
                // Non-current rows remove the term text from the layout but keep the check icon's
                // space with INVISIBLE.
                term.setVisibility(View.GONE);
                check.setVisibility(View.INVISIBLE);
            }

            layout.setOnClickListener(new KakinMenuButtonOnClickListener(type, productDetails));
            kakin_item_table.addView(layout);
        }
    }

    // メニューボタンの処理。。。
    class KakinMenuButtonOnClickListener implements View.OnClickListener {
        private ProductDetails productDetails;
        private String type = "";

        public KakinMenuButtonOnClickListener(String type, ProductDetails productDetails) {
            this.type = type;
            this.productDetails = productDetails;
        }

        @Override
        public void onClick(View arg0) {
            // clickFlg blocks repeated taps. Every exit that does not start a purchase clears it
            // again.
            if (!clickFlg) {
                clickFlg = true;

                //現在の残日日数
                int paymentFlg = isPaymentToPurchaseType(type);
                // isPaymentToPurchaseType returns 1 or 2 to refuse the purchase, each with its own
                // message, and 0 to let it continue.
                if (paymentFlg == 1) {
                    CommonUtility.showErrorMessage(context, R.string.Message_M0063);
                    clickFlg = false;
                    return;
                } else if (paymentFlg == 2) {
                    CommonUtility.showErrorMessage(context, R.string.Message_M0064);
                    clickFlg = false;
                    return;
                }

                // 同意確認をしていない場合は購入できないようにする
                //設定値取得
                String riyou_flag = CommonUtility.getStrProperty(context, R.string.Comm_DT02700_Setting_File, getString(R.string.dt02700_riyou_flag));
                if (riyou_flag != null && riyou_flag.equals("true")) {
                    // Passing -1 as the type makes dealBuy launch the plain single-product flow.
                    dealBuyCheck(productDetails, -1);
                } else {
                    CommonUtility.showErrorMessage(context, R.string.Message_M0070);
                    clickFlg = false;
                }
            }
        }
    }


    // プリミッションのケースわー
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array changes nothing, and allow keeps its last value.
        if (grantResults.length > 0) {

            switch (requestCode) {
                case REQUEST_WRITE_EXTERNAL_STORAGE:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        allow = true;
                    } else {
                        allow = false;
                    }

                    // After a denial, shouldShowRequestPermissionRationale returns false when the
                    // user chose not to be asked again, and only then is the storage message
                    // shown; an ordinary denial shows nothing.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !allow) {
                        String str = "ストレージ権限を許可してください。";
                        CommonUtility.showErrorMessage(context, str);
                    }

                    break;
            }

        } else {
            // ユーザーが操作をキャンセルした場合、結果は空のまま
        }
    }

    /**
     * 購入日有効期限表示(yyyymmdd・・・をダイアグ表示用にフォーマットするだけ)
     */
    private String getFormattedDateString(String str){
        // Expects yyyyMMddHHmm text. YYYYMMDDhhmm becomes YYYY/MM/DD, and when kakinType is 0 it
        // also gets " hh:mm". The minute part is everything after index 10. Empty input returns
        // empty.
        if(str.length() == 0){
            return "";
        }
        String retStr = "";
        String year = str.substring(0,4);
        String month = str.substring(4,6);
        String day = str.substring(6,8);
        retStr = year + "/" + month + "/" + day;
        // The time is added based on the current kakinType, whatever date string is being
        // formatted.
        if("0".equals(kakinType)){
            String hour = str.substring(8,10);
            String minute = str.substring(10);
            retStr += " " + hour + ":" + minute;
        }
        return retStr;
    }

    /**
     * 購入タイプチェック
     */
    private int isPaymentToPurchaseType(String payment){
        // Returns 0 to allow a purchase, 1 or 2 to refuse it. The checks run in order. Negative
        // remainDays allows any type, and so does kakinType -1. Next, buying type 0, holding type
        // 0, or buying a type with a period of 7 days or less gives 1. Then remainDays up to 7
        // allows the purchase, and anything else gives 2.
        Context context = this.context;
        String remainDays = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days));
        //現在の残日日数が０未満の場合、購入可能
        if(Integer.parseInt(remainDays) < 0){
            return 0;
        }
        //無料プランの場合、すべてのタイプにで購入可能
        if("-1".equals(kakinType)){
            return 0;
        }
        //ライセンス期間を取る
        int lc_period = PurchaseUtility.getPeriodOfPurchaseType(payment);
        //ネイティブラインセスの　または
        //現在契約中のライセンスがネイティブラインセスの場合
        //ライセンス期間が1週間内の場合
        if("0".equals(payment) || "0".equals(kakinType) || lc_period<=7){
            return 1;
        }
        // Example with kakinType 3 and a type whose period is over 7 days: remainDays 5 returns 0
        // here, 20 returns 2, and -1 already returned 0 at the first check.
        if( Integer.parseInt(remainDays) <= 7){
            return 0;
        }

        return 2;
    }

    /**
     * コールバックは進行中
     * */
    private void dealGooglePlayConnect(BillingClientStateListener clientStateListener){
        // One client serves the whole screen. This activity is its purchases listener, and pending
        // purchases are enabled.
        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(DT02500.this).setListener(this).enablePendingPurchases().build();
        }
        if (mIsGoogleConnected) {
            // When already connected, the listener is called right away on the caller's thread
            // with a synthesized OK result. Callers therefore handle both cases in
            // onBillingSetupFinished.
            clientStateListener.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
        } else {
            //説完了後のコールバックは重要です。
            mBillingClient.startConnection(clientStateListener);
        }
    };

    /**
     * Queries details for the nine products that dealMenuResult maps to type codes 0 to 6, 8 and
     * 9, all as one-time products. The answer arrives in productDetailsResponseListener, and a row
     * is built only for each product that comes back.
     */
    private void initMenuConnectionSuccess() {
        //ライセンス認証通った後googleが入力パラメータの作成
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("jp.co.zallador.digitaltokyotimetablepro.auto.1mon")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("jp.co.zallador.digitaltokyotimetablepro.7day")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("jp.co.zallador.digitaltokyotimetablepro.14day")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("jp.co.zallador.digitaltokyotimetablepro.30day")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("jp.co.zallador.digitaltokyotimetablepro.90day")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("jp.co.zallador.digitaltokyotimetablepro.180day")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("jp.co.zallador.digitaltokyotimetablepro.365day")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("jp.co.zallador.digitaltokyotimetablepro.inbound.30day")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("jp.co.zallador.digitaltokyotimetablepro.inbound.365day")
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, productDetailsResponseListener);
    }

    /**
     * Shows or hides the product query spinner on the UI thread, so billing callbacks may call it.
     * Hiding does nothing when no spinner is open.
     */
    private void infoConnectingDialog(final boolean isShow){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    googleInfoProgressDialog = new ProgressDialog(context);
                    googleInfoProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    googleInfoProgressDialog.setTitle(R.string.Message_M0043_title);
                    googleInfoProgressDialog.setMessage(getString(R.string.Message_M0043_content));
                    googleInfoProgressDialog.setCancelable(false);
                    googleInfoProgressDialog.show();
                } else {
                    if (googleInfoProgressDialog != null && googleInfoProgressDialog.isShowing()) {
                        googleInfoProgressDialog.dismiss();
                    }
                }
            }
        });
    }

    //復活情報で無料の場合、自動更新状態チェック
    private void dealUpdateAutoRenewable() {
        //先ず自動更新状態をチェック
        mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                        // Only the monthly auto product counts, and other subscriptions are
                        // skipped. The first matching purchase decides the outcome: if it is
                        // purchased, its purchase time is formatted as yyyyMMddHHmm and passed to
                        // getAppendedDay with 1 and 0 to make the end date; any other state shows
                        // an error. With no purchases at all, an error is shown.
                        if (list != null && list.size() > 0) {
                            for (Purchase mPurchase : list) {
                                boolean autoFlag = "jp.co.zallador.digitaltokyotimetablepro.auto.1mon".equals(mPurchase.getSkus().get(0));
                                if (!autoFlag) {
                                    continue;
                                }
                                if (mPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    // 以下のロジックに従って有効期限を取得する
                                    // 「取得した自動更新ライセンスの購入日」＋1ヶ月
                                    String finishDay = PurchaseUtility.getAppendedDay(PurchaseUtility.long2String(mPurchase.getPurchaseTime(),
                                            "yyyyMMddHHmm"), 1, 0);

                                    // A non-empty date is stored as recoverFinishDate and applied;
                                    // an empty result is reported as an error instead of being
                                    // saved.
                                    if (!CommonUtility.isEmpty(finishDay)){
                                        recoverFinishDate = finishDay;
                                        updateAfterRestored();
                                        break;
                                    }else {
                                        CommonUtility.showErrorMessage(context, R.string.Message_M0059);
                                        break;
                                    }
                                } else {
                                    CommonUtility.showErrorMessage(context, R.string.Message_M0060);
                                    break;
                                }
                            }
                        } else {
                            //復活失败，Googleの購入履歴ありません
                            CommonUtility.showErrorMessage(context, R.string.Message_M0060);
                        }
                    }
                });
    }

    /**
     * Applies a recovery by saving recoverKakinType, recoverFinishDate and recoverIDStr as the
     * current plan. It then waits for updateNowTime before computing remaining days, closing the
     * spinner, choosing the message and redrawing the three sections.
     */
    private void updateAfterRestored(){
        // 復活の有効期限種類により課金ID選択状態
        CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_type), recoverKakinType);
        // 復活の有効期限を保存
        CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_pay_endDate), recoverFinishDate);
        // 復活の課金IDを保存
        CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyID), recoverIDStr);

        CommonUtility.updateNowTime((Activity) context, new Handler() {
            public void handleMessage(Message msg) {

                // 現在の日時が設定される
                String nowDate = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_NowDate));

                try {
                    // Same day rule as after a purchase: the third argument is 0 for type 0 and 1
                    // for every other type.
                    int buyDay = "0".equals(recoverKakinType) ? 0 : 1;
                    long remainDays = CommonUtility.getDistanceDays(recoverFinishDate, nowDate, buyDay);
                    //プリファレンスの残り日数を更新
                    Log.v("remainDays", Long.toString(remainDays));

                    CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File,
                            context.getString(R.string.dt02500_kakin_remain_Days), Long.toString(remainDays));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (recoverProgressDialog != null && !isFinishing()) {
                    recoverProgressDialog.dismiss();
                }

                Context context = DT02500.this.context;
                // プリファレンスから復活した残日日数
                String remainDays = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days));
                // Zero counts as still valid, so remainDays 0 takes the first message and -1 takes
                // the second.
                if (Integer.parseInt(remainDays) >= 0) {
                    CommonUtility.showErrorMessage(context, R.string.Message_M0053);
                } else {
                    CommonUtility.showErrorMessage(context, R.string.Message_M0058);
                }
                // 課金IDリストの表示を変更する、リカバリー後、今日と有効期化との差を計算、選択されたを復活した課金ID
                // 残り無料日数チェック、メソッド
                freeCheck();
                // 課金メニューリスト、メソッド
                initMenu();
                // ID、リカバーボタン、選択状態、メソッド
                idButtonAndRecover();

            }
        });
    }

    //ライセンス認証コールバック
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The spinner opened by dealBuy closes on every outcome.
        buyConnectingDialog(false);
        Log.d(TAG, "purchase_update_test---->" + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // An OK result with no purchases ends the attempt quietly and frees the menu for
            // another tap.
            if (purchases == null || purchases.size() == 0) {
                clickFlg = false;
                return;
            }

            // Only one purchase is handled. A purchase not in the PURCHASED state returns at once,
            // and a purchased one breaks out of the loop after starting acknowledgement.
            for (final Purchase purchase : purchases) {
                Log.d(TAG, "purchase_update---->" + purchase.getPurchaseState() + "---->" + purchase.getSkus().get(0) + "---->" + purchase.getPurchaseTime());
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    return;
                } else {
                    // Does the registration work once acknowledgement succeeds. It saves the buy
                    // type, purchase date and token, computes finishDay, and posts them to the
                    // server, whose reply goes to handlerReg.
                    mPurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Log.d(TAG, "purchase_acknowledge---->" + billingResult.getResponseCode());
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                purchaseAll = purchase;
                                //②ライセンスタイプの取得
                                String purchase_id = purchase.getSkus().get(0);
                                String tmpToken = purchase.getPurchaseToken();
                                // ③購入日の取得
                                String buyDate = PurchaseUtility.long2String(purchase.getPurchaseTime(), "yyyyMMddHHmm");

                                // ライセンスタイプの取得
                                String buyType = PurchaseUtility.getPurchaseType(purchase_id);
                                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buyType), buyType);
                                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buy_Date), buyDate);
                                CommonUtility.setStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buy_token), tmpToken);
                                //取得した初回登録有効期間を元にユーザが契約したライセンスの有効期間を算出
                                int ld_date = 0, nl_date = 0;
                                // For type 0, ld_date is 1 and no days are added. Other types add
                                // their period in days, plus the remaining paid days when
                                // kakinType is not -1 and those days are positive. Example: a
                                // 30-day type bought with 12 days left gives nl_date 42; with
                                // remainDays 0 or -5 it stays 30.
                                if ("0".equals(buyType)) {
                                    ld_date = 1;
                                } else {
                                    //②初回登録有効期限＋有効期間（日数）
                                    nl_date = PurchaseUtility.getPeriodOfPurchaseType(buyType);
                                    //ユーザが現在使っている有料ライセンスの期限を取得
                                    if (!("-1".equals(kakinType))) {
                                        Context context = DT02500.this.context;
                                        //プリファレンスから残り日数取得
                                        String strRemain = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, context.getString(R.string.dt02500_kakin_remain_Days));
                                        int lc_date = Integer.parseInt(strRemain);
                                        if (lc_date > 0) {
                                            // 残日数を有効期間に加算する
                                            nl_date = nl_date + lc_date;
                                        }
                                    }
                                }

                                //有効期限の算出
                                finishDay = PurchaseUtility.getAppendedDay(buyDate, ld_date, nl_date);
                                purchaseAll = purchase;

                                //サーバーへ購入通知をする
                                String postData = "os_type=1&purchase_type=" + buyType + "&expire_date=" + finishDay + "&purchase_token=" + tmpToken;
                                CommonUtility.requestCsv((Activity) context, "https://app-server.example/reg/regPurchaseInfoTokyo.php", postData, 20000, handlerReg, false);
                            } else {
                                // 購入失敗の場合、エラーメッセージボックスを表示
                                clickFlg = false;
                                CommonUtility.showErrorMessage(context, R.string.Message_M0047);
                            }
                        }
                    };

                    // An unacknowledged purchase is acknowledged first. An already acknowledged
                    // one skips that call and runs the listener directly with an OK result, so
                    // both paths reach registration.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, mPurchaseResponseListener);
                    } else {
                        //もう処理された事
                        mPurchaseResponseListener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
                    }
                    break;
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Cancelling in the Play sheet clears clickFlg so another row can be tapped.
            clickFlg = false;
            CommonUtility.showErrorMessage(context, R.string.Message_M0048);
        } else {
            clickFlg = false;
            // Handle any other error codes.
            CommonUtility.showErrorMessage(context, R.string.Message_M0047);
        }
    }

    // 取得した商品ごとに課金メニューを作成する
    private void dealMenuResult(List<ProductDetails> list) {
        Log.e("dealMenuResult", list.toString());
        boolean bHasMenu = false;
        // Maps each product id to a type code string: auto.1mon 0, 7day 1, 14day 2, 30day 3, 90day
        // 4, 180day 5, 365day 6, inbound.30day 8, inbound.365day 9. Rows are added in list order,
        // so the reordering in productDetailsResponseListener sets the display order.
        for (ProductDetails productDetails : list) {
            if ("jp.co.zallador.digitaltokyotimetablepro.auto.1mon".equals(productDetails.getProductId())) {
                kakinItemDetail0 = new KakinItemDetail("0", productDetails, kakin_item_table);
                bHasMenu = true;
            } else if ("jp.co.zallador.digitaltokyotimetablepro.7day".equals(productDetails.getProductId())) {
                kakinItemDetail1 = new KakinItemDetail("1", productDetails, kakin_item_table);
                bHasMenu = true;
            } else if ("jp.co.zallador.digitaltokyotimetablepro.14day".equals(productDetails.getProductId())) {
                kakinItemDetail2 = new KakinItemDetail("2", productDetails, kakin_item_table);
                bHasMenu = true;
            } else if ("jp.co.zallador.digitaltokyotimetablepro.30day".equals(productDetails.getProductId())) {
                kakinItemDetail3 = new KakinItemDetail("3", productDetails, kakin_item_table);
                bHasMenu = true;
            } else if ("jp.co.zallador.digitaltokyotimetablepro.90day".equals(productDetails.getProductId())) {
                kakinItemDetail4 = new KakinItemDetail("4", productDetails, kakin_item_table);
                bHasMenu = true;
            } else if ("jp.co.zallador.digitaltokyotimetablepro.180day".equals(productDetails.getProductId())) {
                kakinItemDetail5 = new KakinItemDetail("5", productDetails, kakin_item_table);
                bHasMenu = true;
            } else if ("jp.co.zallador.digitaltokyotimetablepro.365day".equals(productDetails.getProductId())) {
                kakinItemDetail6 = new KakinItemDetail("6", productDetails, kakin_item_table);
                bHasMenu = true;
            } else if ("jp.co.zallador.digitaltokyotimetablepro.inbound.30day".equals(productDetails.getProductId())) {
                new KakinItemDetail("8", productDetails, kakin_item_table);
                bHasMenu = true;
            } else if ("jp.co.zallador.digitaltokyotimetablepro.inbound.365day".equals(productDetails.getProductId())) {
                new KakinItemDetail("9", productDetails, kakin_item_table);
                bHasMenu = true;
            }

            // This check runs after each product. Once any product has matched, the title and
            // recovery button stay visible for the rest of the loop.
            if (!bHasMenu) {
                CommonUtility.showErrorMessage(context, R.string.Message_M0044);
                kakin_menu_title.setVisibility(View.GONE);
                recover_button.setVisibility(View.GONE);
            } else {
                kakin_menu_title.setVisibility(View.VISIBLE);
                recover_button.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike infoConnectingDialog, this works on the dialog on the calling thread, so callers must
     * be on the UI thread.
     */
    private void buyConnectingDialog(boolean isShow) {
        if (isShow) {
            googleBuyProgressDialog = new ProgressDialog(context);
            googleBuyProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            googleBuyProgressDialog.setTitle(R.string.Message_M0045_title);
            googleBuyProgressDialog.setMessage(getString(R.string.Message_M0045_content));
            googleBuyProgressDialog.setCancelable(false);
            googleBuyProgressDialog.show();
        } else {
            if (googleBuyProgressDialog != null && googleBuyProgressDialog.isShowing()) {
                googleBuyProgressDialog.dismiss();
            }
        }
    }

    /**
     * 同意した後購入可能
     */
    private void dealBuyCheck(final ProductDetails productDetails, final int type) {
        //設定値取得
        String riyou_flag = CommonUtility.getStrProperty(context, R.string.Comm_DT02700_Setting_File, getString(R.string.dt02700_riyou_flag));
        // Checks the terms flag again at purchase time, then connects. On OK it launches the flow;
        // on failure it shows an error and clears clickFlg so the menu accepts taps again.
        if (riyou_flag != null && riyou_flag.equals("true")) {
            // ライセンス認証を実施しているかどうかの判定を行う
            dealGooglePlayConnect(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mIsGoogleConnected = true;
                        dealBuy(type, productDetails);

                    } else {
                        //応答がなければ、ダイアログを表示
                        CommonUtility.showErrorMessage(context, R.string.Message_M0047);
                        mIsGoogleConnected = false;
                        clickFlg = false;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    mIsGoogleConnected = false;

                }
            });
        } else {
            CommonUtility.showErrorMessage(context, R.string.Message_M0020);
            clickFlg = false;
        }
    }

    /**
     * Opens the purchase spinner and launches the Play purchase sheet for one product; the result
     * comes back in onPurchasesUpdated. The plain parameters are used unless type is 3. In that
     * case subscription update parameters are built from the first offer and the saved purchase
     * token, with prorated replacement.
     */
    private void dealBuy(final int type, final ProductDetails productDetails) {
        buyConnectingDialog(true);
        ImmutableList productDetailsParamsList_pure =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails).build()
                );
        BillingFlowParams billingFlowParams_pure = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList_pure)
                .build();
        BillingFlowParams billingFlowParams = billingFlowParams_pure;
        // Types 3 and 4 read the token saved by onPurchasesUpdated; all other types leave it
        // empty.
        String oldMobtoken = "";
        if (type == 3 || type == 4) {
            oldMobtoken = CommonUtility.getStrProperty(context, R.string.Comm_DT02500_Setting_File, getString(R.string.dt02500_kakin_user_buy_token));
        }
        if (type == 3) {
            // get(0) takes the first subscription offer, so this branch needs a product that has
            // subscription offers.
            ProductDetails.SubscriptionOfferDetails offerDetail = productDetails.getSubscriptionOfferDetails().get(0);
            String offerToken = offerDetail.getOfferToken();

            ImmutableList productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                    // for a list of offers.
                                    .setOfferToken(offerToken)
                                    .build()
                    );

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList);

            builder.setSubscriptionUpdateParams(
                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(oldMobtoken)
                            .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE)
                            .build()
            );
            billingFlowParams = builder.build();
        }
        mBillingClient.launchBillingFlow(this, billingFlowParams);
    }
}

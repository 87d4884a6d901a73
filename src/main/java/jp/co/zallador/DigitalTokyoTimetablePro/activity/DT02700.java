/*
 * Shows a terms-of-use page in a WebView with agree and disagree buttons. Whether the user has
 * agreed is kept as the string "true" in a settings property, and once it is set init hides both
 * buttons so the page can only be read. Tapping agree stores the flag at once. Each button, after
 * OK on its dialog, returns to DT02500 with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen. Only
 * the disagree path adds a "gamenid" extra naming this screen.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import java.util.Timer;

import jp.co.zallador.DigitalTokyoTimetablePro.R;
import jp.co.zallador.DigitalTokyoTimetablePro.function.CommonUtility;

public class DT02700 extends BaseActivity{
    private WebView webView;
    private Context context;
    private static String urlName;
    private static String urlPassword;
    private Button buttonAgree;
    private Button buttonDisagree;
    private DT02700WebViewClient dT02700WebViewClient;
    private boolean btnDisFlg = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState, R.layout.dt02700);
        this.setHeaderTitle(R.string.title_dt02700);
        this.setBtnBookmarkVisibility(View.GONE);
        init();
    }

    private void init() {
        this.context = this;
        webView = (WebView) findViewById(R.id.dt02700_webView);
        buttonDisagree = (Button) findViewById(R.id.dt02700_button_disagree);
        buttonAgree = (Button) findViewById(R.id.dt02700_button_agree);
        // Any stored value other than "true", including none, keeps both buttons visible.
        String riyouFlag = CommonUtility.getStrProperty(DT02700.this,R.string.Comm_DT02700_Setting_File,getString(R.string.dt02700_riyou_flag));
        if(riyouFlag!=null && riyouFlag.equals("true")) {
            buttonDisagree.setVisibility(View.INVISIBLE);
            buttonAgree.setVisibility(View.INVISIBLE);
        }else{
            buttonDisagree.setVisibility(View.VISIBLE);
            buttonAgree.setVisibility(View.VISIBLE);
        }

        // This client only passes page events through and answers HTTP auth; no timer or error
        // flag is set up here.
        dT02700WebViewClient = new DT02700WebViewClient(this);
        webView.setWebViewClient(dT02700WebViewClient);
        webView.loadUrl("https://terms.timetable.example/terms/index_android_tokyo.html");
        buttonDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has only an OK button, so the user either confirms and leaves or
                // dismisses it and stays on the terms page.
                AlertDialog.Builder builder = new AlertDialog.Builder(DT02700.this);
                builder.setMessage(getString(R.string.Message_M0070));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setClass(DT02700.this, DT02500.class);
                        // Marks the intent as coming from this screen's disagree path; the agree
                        // path sends no extra.
                        intent.putExtra("gamenid","DT02700");
                        // If DT02500 is already in the task, the activities above it, this one
                        // included, are removed instead of a new copy being stacked.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        DT02700.this.finish();
                    }
                });
                builder.create().show();
            }
        });
        buttonAgree.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // Saved before the dialog is confirmed, so dismissing the dialog still leaves the
                // agreement recorded and hides the buttons on the next visit.
                CommonUtility.setStrProperty(context,R.string.Comm_DT02700_Setting_File,getString(R.string.dt02700_riyou_flag),"true");
                AlertDialog.Builder builder = new AlertDialog.Builder(DT02700.this);
                builder.setMessage(getString(R.string.Message_M0072));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setClass(DT02700.this, DT02500.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        DT02700.this.finish();
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Holds the same error-flag and timer accessors as DT02600's client, but only the auth hook
     * here does anything beyond the default.
     */
    public class DT02700WebViewClient extends WebViewClient {
        private Context context;
        private boolean errorFlg;
        private Timer timer;

        public boolean isErrorFlg() {
            return errorFlg;
        }

        public void setErrorFlg(boolean errorFlg) {
            this.errorFlg = errorFlg;
        }

        public Timer getTimer() {
            return timer;
        }

        public void setTimer(Timer timer) {
            this.timer = timer;
        }

        public DT02700WebViewClient(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Passes this class's urlName and urlPassword, which nothing in this class assigns, so
            // both are null.
            handler.proceed(urlName, urlPassword);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onClickBack() {
        // Leaves without recording a choice, so the buttons show again on the next visit unless
        // agreement was saved earlier.
        finish();
    }

    @Override
    protected void onClickBookmark() {
    }

    @Override
    protected void onClickNotes() {
    }

    @Override
    protected void onClickSetting() {
    }

    @Override
    protected void onClickGPS() {
    }

    @Override
    protected void onClickLanguage() {
    }
}

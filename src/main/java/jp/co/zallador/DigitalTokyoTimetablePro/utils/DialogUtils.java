/*
 * Builds and shows three kinds of dialog: an alert with a message and one OK button, a spinner
 * progress dialog with a fixed string resource, and a title-less dialog showing a loading layout.
 * Each is shown at once and is created non-cancelable. The two progress variants return the
 * dialog, so the caller must keep it and dismiss it.
 */
package jp.co.zallador.DigitalTokyoTimetablePro.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;

import jp.co.zallador.DigitalTokyoTimetablePro.R;

public class DialogUtils {
    public static void showSimpleAlert(Context context, String message, DialogInterface.OnClickListener callBack){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Because the alert cannot be cancelled, pressing OK is the only way to close it, and the
        // callback runs at that point.
        builder.setCancelable(false);
        builder.setPositiveButton("OK", callBack);

        AlertDialog alert = builder.create();
        alert.show();
    }

    public static ProgressDialog showProgressDialog(Context context) {
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(context.getString(R.string.getting_nearStation));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        return mProgressDialog;
    }

    public static Dialog showProgressDialogWithoutText(Context context, boolean cancelAble) {
        Dialog mProgressDialog = new Dialog(context);
        // Window features must be requested before setContentView, or Android throws.
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.loading_progress);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        return mProgressDialog;
    }
}

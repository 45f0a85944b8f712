package com.fenretix.spider.rxhttp.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One shared progress dialog for requests in flight: a second show while it is up only changes
 * the text, and stop is safe when nothing is showing.
 */
public class DialogHelper {

    private static ProgressDialog progressDlg;

    public static void showProgressDlg(Context context, String message) {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.setMessage(message);
            return;
        }
        progressDlg = new ProgressDialog(context);
        progressDlg.setMessage(message);
        progressDlg.setCanceledOnTouchOutside(false);
        progressDlg.show();
    }

    public static void stopProgressDlg() {
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
        }
        progressDlg = null;
    }
}

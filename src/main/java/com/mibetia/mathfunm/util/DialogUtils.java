package com.mibetia.mathfunm.util;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {
    private static ProgressDialog progressDialog;

    /**
     * Returns the dialog unshown, so the caller can add its buttons. A theme of 0 is the default.
     */
    public static AlertDialog createAlertDialog(Context context, String title, String msg, int theme) {
        return new AlertDialog.Builder(context, theme).setTitle(title).setMessage(msg).create();
    }

    /**
     * One progress dialog at a time: a second call while it shows changes its message.
     */
    public static void showProgressDialog(Context context, String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}

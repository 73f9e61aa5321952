/*
 * Keeps at most one progress dialog open at a time, held in a static field.
 */
package com.daldeto.editor.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class UIHelper {
    private static ProgressDialog mProgressDialog;

    public static void showProgressDialog(Activity activity, String message) {
        // Any dialog still showing is closed first, so a new call never leaves an earlier one on
        // screen with no reference.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field makes repeated dismiss calls do nothing.
            mProgressDialog = null;
        }
    }
}

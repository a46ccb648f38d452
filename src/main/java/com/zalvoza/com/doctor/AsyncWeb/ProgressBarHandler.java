package com.zalvoza.com.doctor.AsyncWeb;

import android.app.Activity;
import android.app.Dialog;

import com.zalvoza.com.doctor.tools.Utility;

/**
 * Shows and hides a screen's loading dialog. It is created in the screen's constructor, before
 * the screen has resources, so the dialog is built on the first display().
 */
public class ProgressBarHandler {

    private Activity m_Activity;
    private Dialog progressDialog;

    public ProgressBarHandler(Activity activity) {
        m_Activity = activity;
    }

    public void display() {
        if (progressDialog == null) {
            progressDialog = Utility.loadingDialog(m_Activity);
        }
        progressDialog.show();
    }

    public void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}

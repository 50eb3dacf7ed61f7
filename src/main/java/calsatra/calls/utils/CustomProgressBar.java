/*
 * Wraps one non-cancellable ProgressDialog built in the constructor. Show and dismiss are paired
 * on the same instance, and dismiss does nothing if the dialog is not showing.
 */
package calsatra.calls.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import calsatra.calls.R;

/**
 * Modal spinner shown while a request runs.
 */
public class CustomProgressBar {

    public ProgressDialog progressDialog;

    public CustomProgressBar(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.circular_progress_bar));
        // Back and outside taps can't close it, so every path of a request must call
        // ProgressBarDismiss.
        progressDialog.setCancelable(false);
    }

    public void ProgressBarShow() {
        progressDialog.show();
    }

    public void ProgressBarDismiss() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}

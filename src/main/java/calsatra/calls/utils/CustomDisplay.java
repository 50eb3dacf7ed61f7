/*
 * The two constructors serve two uses. Title and message are for ErrorPopUp, a full-screen dialog
 * whose single OK button dismisses it. Message and duration are for the two toast methods. Fields
 * the chosen constructor does not set stay null or 0.
 */
package calsatra.calls.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.R;

/**
 * Error pop-up and toasts in the app's colours.
 */
public class CustomDisplay {

    public Context context;
    public String title, message;
    /**
     * Passed straight to Toast.makeText; with the title constructor it stays 0, which equals
     * Toast.LENGTH_SHORT.
     */
    public int duration;

    public CustomDisplay(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public CustomDisplay(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    public void ErrorPopUp() {
        final Dialog customDialog = new Dialog(context);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.colin_common_dialog);
        // Status bar colouring needs API 21, so older devices show the dialog without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            customDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            customDialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }
        customDialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        // MATCH_PARENT in both directions makes the pop-up cover the screen, with dialog_bg as its
        // backdrop.
        customDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ((TextView) customDialog.findViewById(R.id.txtHeading)).setText(title);
        ((TextView) customDialog.findViewById(R.id.txtMessage)).setText(message);
        Button okButton = (Button) customDialog.findViewById(R.id.btnOk);
        okButton.setText(context.getResources().getString(R.string.ok));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    public void displayCustomToastNormal() {
        Toast.makeText(context, message, duration).show();
    }

    public void displayCustomToastColorPrimary() {
        Toast toast = Toast.makeText(context, message, duration);
        // getView returns null for text toasts on newer Android versions; the colour is then
        // skipped and a plain toast shows.
        if (toast.getView() != null) {
            toast.getView().setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        }
        toast.show();
    }
}

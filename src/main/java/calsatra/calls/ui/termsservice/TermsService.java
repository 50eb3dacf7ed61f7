/*
 * Shows a full-screen page with a header and a back control, and loads one remote web page into a
 * WebView. onCreate picks the header text from the "id" extra, shows a CustomProgressBar, and
 * hands the WebView to the inner myWebClient. That client dismisses the bar when a page finishes
 * and keeps followed links inside the same WebView.
 */
package calsatra.calls.ui.termsservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.utils.CustomProgressBar;

public class TermsService extends Activity {

    public LinearLayout backLayout;
    public TextView headerText;
    public CustomProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override


    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.activity_terms_and_service);

        headerText = (TextView) findViewById(R.id.header_text);
        backLayout = (LinearLayout) findViewById(R.id.linear_back);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();

        // A missing extra yields 0, so only an explicit 1 shows the privacy heading; 0, 2 or any
        // other value shows terms of service. The same page URL is loaded in both cases.
        int id = intent.getIntExtra("id", 0);

        if (id == 1) {
            headerText.setText(getResources().getString(R.string.privacy_policy));
        } else {
            headerText.setText(getResources().getString(R.string.terms_of_service));
        }

        WebView webcontent = (WebView) findViewById(R.id.web_terms);
        // Shown before loading starts; progressBar is a field so myWebClient can dismiss it in
        // onPageFinished.
        progressBar = new CustomProgressBar(TermsService.this);
        progressBar.ProgressBarShow();
        webcontent.setWebViewClient(new myWebClient());
        webcontent.getSettings().setJavaScriptEnabled(true);
        webcontent.loadUrl("https://www.talkline.example/policy/");

    }

    public class myWebClient extends WebViewClient {


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            progressBar.ProgressBarDismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(@NonNull WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}

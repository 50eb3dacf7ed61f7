/*
 * Lists payment choices for a credit purchase: a saved card row and an add-credit row. onCreate
 * reads the extras Credits, LocalPrice and PageName, plus DIDNumberID on the "DIDNumber" page, and
 * the click handlers reuse them. Saved-card state comes from the default SharedPreferences strings
 * "CardDetailsSaveInApp" and "CardDetailsSaveInStripe", compared case-insensitively to "true".
 * When both are true, the card row confirms and charges the stored card through
 * CardPaymentProcessMethod, and the add-credit row offers to delete it through DeleteCardMethod.
 * Otherwise the add-credit row forwards the extras to PaymentActivity and closes this screen.
 */
package calsatra.calls.ui.stripe;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.stripePurchasePack.CardPaymentProcessMethod;
import calsatra.calls.stripePurchasePack.DeleteCardMethod;
import calsatra.calls.tinkerSupport.CustomPreferences;

public class PaymentOptions extends FragmentActivity {

    public LinearLayout addCreditLayout;
    public RelativeLayout cardsLayout;
    public TextView visaNumberText, headerText;
    public LinearLayout backArrowLayout;
    /**
     * Copied from the launching intent; didNumberId stays "" unless the page is "DIDNumber".
     */
    public String credits, localPrice, didNumberId="";

    public CustomPreferences preferences;
    @Nullable
    public String pageName = null;

    /**
     * Reads a string from the app's default SharedPreferences. A missing key yields "", so callers
     * compare with equalsIgnoreCase without a null check.
     */
    @Nullable
    public String getFromPreference(String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getString(key, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING, WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);

        // The status bar calls exist only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.activity_payment_option);

        preferences=new CustomPreferences(this);
        addCreditLayout = (LinearLayout) findViewById(R.id.layout_addcredit);
        cardsLayout = (RelativeLayout) findViewById(R.id.layout_cards);
        visaNumberText = (TextView) findViewById(R.id.txt_visanumber);
        backArrowLayout =(LinearLayout) findViewById(R.id.LayImgBackArrow);
        headerText =(TextView)findViewById(R.id.header_text);
        headerText.setText(getResources().getString(R.string.payment_options));

        Bundle bundle = getIntent().getExtras();
        // With no extras, credits, localPrice and pageName stay null and didNumberId stays "".
        if (bundle != null) {
            credits = bundle.getString("Credits");
            localPrice = bundle.getString("LocalPrice");
            pageName = bundle.getString("PageName");
            // The constant-first equals handles a null pageName. Any exception while reading
            // DIDNumberID leaves it as "".
            if("DIDNumber".equals(pageName))
            {
                try {
                    didNumberId = bundle.getString("DIDNumberID");
                }catch(Exception e)
                {
                }

            }
        }
        // Shows the saved card masked to its last four characters, e.g. "4242424242424242" becomes
        // "x-4242". substring needs CardNumber to hold at least four characters.
        if (getFromPreference("CardDetailsSaveInApp").equalsIgnoreCase("true")) {
            cardsLayout.setVisibility(View.VISIBLE);
            String number = getFromPreference("CardNumber");
            number = "x-" + number.substring(number.length() - 4);
            visaNumberText.setText(number);
        }

        cardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A tap does nothing on the "PaymentSetUp" page or when the card is not saved in
                // both places. A null pageName passes this check.
                if (!"PaymentSetUp".equals(pageName)) {
                    if (getFromPreference("CardDetailsSaveInApp").equalsIgnoreCase("true")) {
                        if (getFromPreference("CardDetailsSaveInStripe").equalsIgnoreCase("true")) {
                            final Dialog dialog = new Dialog(PaymentOptions.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.colin_common_dialog);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                Window window = dialog.getWindow();
                                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                window.setStatusBarColor(ContextCompat.getColor(PaymentOptions.this, R.color.colorStatus));
                            }
                            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(PaymentOptions.this, R.drawable.dialog_bg));
                            dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            // Outside touches are ignored; the OK button or back closes it.
                            dialog.setCanceledOnTouchOutside(false);

                            TextView tvHeading = dialog.findViewById(R.id.txtHeading);
                            TextView tvMessage = dialog.findViewById(R.id.txtMessage);
                            Button okButton = dialog.findViewById(R.id.btnOk);
                            tvHeading.setText(getResources().getString(R.string.alert));
                            // Joins resource text with the extras. Credits "10" and price "5.00"
                            // give the about_purchase text, then "10 credits", then the worth text
                            // and "5.00".
                            tvMessage.setText(getResources().getString(R.string.about_purchase) + " " + credits + " credits " + getResources().getString(R.string.worth) + " " + localPrice);
                            okButton.setText(getResources().getString(R.string.ok));
                            okButton.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The dialog closes before the charge starts. The charge uses
                                    // the account number, user name and country code from
                                    // CustomPreferences together with the credits extra.
                                    CardPaymentProcessMethod cardPaymentProcessMethod = new CardPaymentProcessMethod(PaymentOptions.this, preferences,preferences.getAccountNumber(), credits,preferences.getUserName(),preferences.getCountryCode());
                                    cardPaymentProcessMethod.CardPaymentExistingProcess();
                                }
                            });

                            dialog.show();
                        }
                    }
                }
            }
        });

        addCreditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While a card is saved in both places, the add flow is not reached; this dialog
                // offers only Delete or close.
                if (getFromPreference("CardDetailsSaveInApp").equalsIgnoreCase("true")
                        && getFromPreference("CardDetailsSaveInStripe").equalsIgnoreCase("true")) {
                        final Dialog dialog = new Dialog(PaymentOptions.this);
                        dialog.setContentView(R.layout.common_dialog_with_close);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        TextView tvHeading = dialog.findViewById(R.id.txtHeading);
                        TextView tvMessage = dialog.findViewById(R.id.txtMessage);
                        Button deleteButton = dialog.findViewById(R.id.btnOk);
                        ImageView close = dialog.findViewById(R.id.closeTxt);
                        tvHeading.setText(getResources().getString(R.string.add_card));
                        tvMessage.setText(getResources().getString(R.string.existing_card));
                        deleteButton.setText(getResources().getString(R.string.delete));
                        deleteButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // DeleteCardMethod receives the card row, and the dialog closes
                                // right after the call is made.
                                DeleteCardMethod deleteCardMethod = new DeleteCardMethod(PaymentOptions.this,preferences, preferences.getUserName(), "true", cardsLayout);
                                deleteCardMethod.DeleteCardDetails();
                                dialog.dismiss();
                            }
                        });
                        close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                } else {
                    // Extras are forwarded as received, with DIDNumberID added only for the
                    // "DIDNumber" page. pageName.equals cannot throw here because null was ruled
                    // out above.
                    if(pageName!=null)
                    {
                        Intent paymentActivityIntent = new Intent(PaymentOptions.this, PaymentActivity.class);
                        paymentActivityIntent.putExtra("Credits", credits);
                        paymentActivityIntent.putExtra("LocalPrice", localPrice);
                        paymentActivityIntent.putExtra("PageName", pageName);
                        if(pageName.equals("DIDNumber")) {
                            paymentActivityIntent.putExtra("DIDNumberID", didNumberId);
                        }
                        startActivity(paymentActivityIntent);
                    }
                    else
                    {
                        // A null page is sent as "", so PaymentActivity still receives a PageName
                        // string.
                        Intent paymentActivityIntent = new Intent(PaymentOptions.this, PaymentActivity.class);
                        paymentActivityIntent.putExtra("Credits", credits);
                        paymentActivityIntent.putExtra("LocalPrice", localPrice);
                        paymentActivityIntent.putExtra("PageName", "");
                        startActivity(paymentActivityIntent);
                    }

                    // This screen finishes after launching PaymentActivity, so going back from
                    // there does not return here. The delete-dialog branch keeps it open.
                    finish();
                }
            }
        });

        backArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this screen.
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

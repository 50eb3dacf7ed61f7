/*
 * Sends card payment and save-card requests to a backend through Retrofit and shows the result in
 * a full-screen dialog. Each constructor fills only the public fields that one request method
 * reads. Every request method checks connectivity and starts a progress bar with startProgress. It
 * then builds a fresh OkHttp client whose interceptor adds bearer and API-key headers, and
 * enqueues the call. The callbacks dismiss that bar through hideProgress before parsing the JSON
 * reply. On a successful reply, CardPaymentProcess and SaveCard also copy the card form's values
 * into default SharedPreferences.
 */
package calsatra.calls.stripePurchasePack;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import calsatra.calls.R;
import calsatra.calls.Service.HeaderEncryption;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.fragments.PaymentFormFragment;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.utils.CustomDisplay;
import calsatra.calls.utils.CustomProgressBar;
import calsatra.calls.tinkerSupport.InternetConnection;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Request inputs sit in public mutable fields, so a caller may also set them after construction;
 * none is checked for null before the request is built.
 */
public class CardPaymentProcessMethod {
    /**
     * Used for the connectivity check, the progress bar, the dialogs and string resources;
     * pressing OK on a success dialog calls finish() on this activity.
     */
    public FragmentActivity mContext;
    /**
     * Supplies the access token, API domain, API stage and encryption header. The interceptor
     * reads the access token from it on every request, so a token changed here after the client is
     * built is still picked up.
     */
    public CustomPreferences CP;

    /**
     * Which of these are set depends on the constructor used. saveCard is compared with the text
     * true ignoring case, and it must be non-null when CardPaymentProcess gets a successful reply.
     */
    public String amount, currency, email, customerId, description, saveCard, cardToken, paymentToken, strApi;

    /**
     * Set by startProgress and dismissed by hideProgress. It stays null until a request method has
     * passed its connectivity check, so hideProgress must not run before that.
     */
    public CustomProgressBar progressFragment;

    public CardPaymentProcessMethod(FragmentActivity mContext, String name, String strApi, CustomPreferences preferences) {
        this.mContext = mContext;
        this.strApi = strApi;
        CP = preferences;
    }

    /**
     * Fills customerId, cardToken and email, the inputs SaveCard sends.
     */
    public CardPaymentProcessMethod(FragmentActivity mContext, CustomPreferences preferences, String customerId, String cardToken, String email) {
        this.mContext = mContext;
        CP = preferences;
        this.customerId = customerId;
        this.cardToken = cardToken;
        this.email = email;
    }

    /**
     * Fills amount, currency, email and description, the inputs CardPaymentExistingProcess sends.
     */
    public CardPaymentProcessMethod(FragmentActivity mContext, CustomPreferences preferences, String amount, String currency, String email, String description) {
        this.mContext = mContext;
        CP = preferences;
        this.email = email;
        this.amount = amount;
        this.description = description;
        this.currency = currency;
    }

    public CardPaymentProcessMethod(FragmentActivity mContext, String amount, String paymentToken, String currency, String email, CustomPreferences preferences) {
        this.mContext = mContext;
        this.paymentToken = paymentToken;
        this.currency = currency;
        CP = preferences;

    }


    /**
     * Fills every input CardPaymentProcess sends, including saveCard, which that method's success
     * path dereferences.
     */
    public CardPaymentProcessMethod(FragmentActivity mContext, CustomPreferences preferences, String amount, String currency, String email, String customerId, String saveCard, String description, String paymentToken) {
        this.mContext = mContext;
        this.saveCard = saveCard;
        CP = preferences;
        this.amount = amount;
        this.currency = currency;
        this.email = email;
        this.customerId = customerId;
        this.paymentToken = paymentToken;
        this.description = description;
    }

    public CardPaymentProcessMethod(FragmentActivity mContext, String url, CustomPreferences preferences) {
        this.mContext = mContext;
        this.strApi = url;
        CP = preferences;

    }

    /**
     * Static entry point used from the anonymous callbacks with CardPaymentProcessMethod.this; it
     * only forwards to that instance's finishProgress.
     */
    public static void hideProgress(CardPaymentProcessMethod cardPaymentProcessMethod) {
        cardPaymentProcessMethod.finishProgress();
    }

    private void finishProgress() {
        // Dismisses the bar that startProgress created last; if startProgress never ran,
        // progressFragment is null and this throws NullPointerException.
        progressFragment.ProgressBarDismiss();
    }

    /**
     * Writes one string into the app's default SharedPreferences. apply updates the in-memory copy
     * at once and writes to disk in the background, so a read right after sees the new value
     * before it is persisted.
     */
    public static void saveInPreference(String key, String value, Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void startProgress() {
        // Each call creates a new bar that replaces any earlier one in the field, so one instance
        // tracks only the most recent bar.
        progressFragment = new CustomProgressBar(mContext);
        progressFragment.ProgressBarShow();
    }

    /**
     * Sends a charge built from amount, currency, email and description, then picks a dialog from
     * the reply's status, accountCredit, error and charge_id fields.
     */
    public void CardPaymentExistingProcess() {

        // Without connectivity, no progress bar is started and only the network error popup in the
        // else branch is shown.
        if (new InternetConnection(mContext).isConnectingToInternet()) {
            // Started before the client is built; every callback path below, onFailure included,
            // calls hideProgress to dismiss it.
            startProgress();

            try {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // Level NONE makes the logging interceptor pass every request through without
                // logging anything.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                // setAESValue runs on a HeaderEncryption wrapping this same CP before
                // CP.getEncryptionHeader() is read, so the header below is taken after that call
                // has run.
                HeaderEncryption headerEncryption = new HeaderEncryption(CP);
                headerEncryption.setAESValue();
                // Computed once per call and captured by the interceptor. NO_WRAP keeps the Base64
                // text on one line, because a line break is not allowed inside an HTTP header
                // value. getBytes uses the platform default charset, which is UTF-8 on Android.
                String encryptionHeader = Base64.encodeToString(CP.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                // A new client and Retrofit instance are built on every call, so nothing is shared
                // between requests.
                OkHttpClient httpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            // Adds the authorization and API key headers to every request
                            @Override
                            public Response intercept(Interceptor.Chain chain) throws IOException {
                                // header() replaces any existing value of the same name, so this
                                // client's values always win over headers already on the request.
                                Request request = chain.request();
                                Request.Builder requestBuilder = request.newBuilder();
                                // The token is read here, on each request, not when the client is
                                // built.
                                requestBuilder = requestBuilder.header("Authorization", "Bearer " + CP.getAccessToken());
                                requestBuilder = requestBuilder.header("API-KEY", encryptionHeader);
                                return chain.proceed(requestBuilder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .addInterceptor(httpLoggingInterceptor)
                        .build();

                // The base URL is HDSupport.https followed by the domain from CP. Retrofit rejects
                // a base URL whose path does not end in a slash. No converter factory is added, so
                // the callback receives a raw ResponseBody and parses the JSON by hand.
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + CP.getAPIDomain())
                        .client(httpClient)
                        .build();

                // create returns a proxy that turns APIService method calls into HTTP calls
                // through the client above.
                APIService api = retrofit.create(APIService.class);
                // enqueue runs the call off the main thread, and on Android Retrofit delivers
                // onResponse and onFailure on the main thread. That is why the callbacks can
                // dismiss the bar and build dialogs directly. The first argument is the API stage
                // from CP.
                api.getstripe_customer_pay(CP.getAPIStage(), this.amount, this.currency, this.email, this.description).enqueue(new Callback<ResponseBody>() {
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        StringBuilder stringBuffer = null;
                        // Starts as the text NULL rather than empty. If reading the body throws
                        // IOException, the value is non-empty and reaches the JSON parse. There
                        // new JSONObject("NULL") throws, and the generic catch only prints the
                        // trace after the bar has been hidden.
                        String string = "NULL";
                        try {
                            stringBuffer = new StringBuilder();
                            // bytes() reads the whole body into memory and closes it; new String
                            // decodes it with the platform default charset.
                            stringBuffer = stringBuffer.append(new String(response.body().bytes()));
                            string = stringBuffer.toString();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // An empty body only hides the progress bar; no dialog is shown.
                            if (TextUtils.isEmpty(string)) {
                                hideProgress(CardPaymentProcessMethod.this);

                            } else {
                                // Hidden before parsing, so the bar is gone whether a dialog
                                // follows or parsing throws.
                                hideProgress(CardPaymentProcessMethod.this);
                                try {
                                    // getString throws JSONException when a key is missing, so a
                                    // reply without status or error skips every dialog and ends in
                                    // the catch below. Android's getString also coerces non-string
                                    // values, so a JSON boolean true is read as the text true.
                                    JSONObject jsonObject = new JSONObject(string);
                                    String status = jsonObject.getString("status");
                                    String error = jsonObject.getString("error");
                                    // There are three outcomes. Status true with accountCredit
                                    // true shows a success dialog whose OK closes the activity.
                                    // Status true with any other accountCredit shows an error
                                    // dialog. Any other status shows a failed dialog. The error
                                    // field is the message text in all three.
                                    if (status.equals("true")) {
                                        // Read only once status is true, so accountCredit is
                                        // required only in successful replies.
                                        String AccountCredit = jsonObject.getString("accountCredit");
                                        if (AccountCredit.equals("true")) {
                                            String Charge_id = jsonObject.getString("charge_id");

                                            final Dialog dialog_success = new Dialog(mContext); // Dialog Box
                                            // requestWindowFeature must come before
                                            // setContentView, because Android throws if a window
                                            // feature is requested after content is set.
                                            dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog_success.setContentView(R.layout.colin_common_dialog);
                                            // setStatusBarColor exists only from API 21, and the
                                            // color takes effect only with
                                            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so both calls
                                            // sit inside this check.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                dialog_success.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                dialog_success.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                            }
                                            dialog_success.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                            // Called after setContentView, this stretches the
                                            // dialog window to fill the screen in both directions.
                                            dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                            TextView heading = dialog_success.findViewById(R.id.txtHeading);

                                            heading.setText(mContext.getResources().getString(R.string.success));
                                            TextView message = dialog_success.findViewById(R.id.txtMessage);
                                            Button ok = dialog_success.findViewById(R.id.btnOk);
                                            // For example, error Done and charge_id 42 give the
                                            // text Done Transaction Id =42, with no space after
                                            // the equals sign.
                                            message.setText(error + " Transaction Id =" + Charge_id);
                                            ok.setText(mContext.getResources().getString(R.string.ok));

                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog_success.dismiss();
                                                    // Only this success path closes the activity; the
                                                    // other two dialogs in this method just dismiss
                                                    // themselves.
                                                    mContext.finish();
                                                }
                                            });


                                            dialog_success.show();
                                        } else {
                                            // Reached when accountCredit is anything but the exact
                                            // text true, such as false or True.
                                            final Dialog dialog_success = new Dialog(mContext); // Dialog Box
                                            dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog_success.setContentView(R.layout.colin_common_dialog);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                dialog_success.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                dialog_success.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                            }
                                            dialog_success.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                            dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                            TextView message = dialog_success.findViewById(R.id.txtMessage);
                                            TextView heading = dialog_success.findViewById(R.id.txtHeading);
                                            heading.setText(mContext.getResources().getString(R.string.error_occurred));
                                            Button ok = dialog_success.findViewById(R.id.btnOk);
                                            message.setText(error);
                                            ok.setText(mContext.getResources().getString(R.string.ok));

                                            ok.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog_success.dismiss();
                                                }
                                            });


                                            dialog_success.show();
                                        }
                                    } else {
                                        // Reached for any status other than the exact text true,
                                        // because the comparison is case sensitive.
                                        final Dialog dialog_success = new Dialog(mContext); // Dialog Box
                                        dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog_success.setContentView(R.layout.colin_common_dialog);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            dialog_success.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                            dialog_success.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                        }
                                        dialog_success.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                        dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                        TextView message = dialog_success.findViewById(R.id.txtMessage);
                                        TextView heading = dialog_success.findViewById(R.id.txtHeading);
                                        heading.setText(mContext.getResources().getString(R.string.failed));
                                        Button ok = dialog_success.findViewById(R.id.btnOk);
                                        message.setText(error);
                                        ok.setText(mContext.getResources().getString(R.string.ok));

                                        ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog_success.dismiss();
                                            }
                                        });


                                        dialog_success.show();
                                    }
                                } catch (Exception e) {
                                    // Any exception from parsing or from dialog setup ends here
                                    // after the bar is already hidden, so nothing is shown to the
                                    // user.
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // Retrofit calls this for network errors or when the request cannot be made or
                    // its response cannot be handled. Only the bar is dismissed, and no message is
                    // shown.
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        t.toString();
                        hideProgress(CardPaymentProcessMethod.this);

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Uses the shared network error title and message strings; the method returns without
            // sending anything.
            new CustomDisplay(mContext, mContext.getResources().getString(R.string.network_connection_error), mContext.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }

    }

    /**
     * Sends a full charge with the nine-argument constructor's inputs. When the server reports
     * success and saveCard is true, it stores the card form's values before showing the dialog.
     * Request setup matches CardPaymentExistingProcess.
     */
    public void CardPaymentProcess() {
        if (new InternetConnection(mContext).isConnectingToInternet()) {
            // Must precede the client setup so that every callback below has a bar to dismiss.
            startProgress();
            try {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                HeaderEncryption headerEncryption = new HeaderEncryption(CP);
                // As in CardPaymentExistingProcess, setAESValue runs before the encryption header
                // is read from CP.
                headerEncryption.setAESValue();
                String encryptionHeader = Base64.encodeToString(CP.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                OkHttpClient httpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            // Adds the authorization and API key headers to every request
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                Request.Builder requestBuilder = request.newBuilder();
                                requestBuilder = requestBuilder.header("Authorization", "Bearer " + CP.getAccessToken());
                                requestBuilder = requestBuilder.header("API-KEY", encryptionHeader);
                                return chain.proceed(requestBuilder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .addInterceptor(httpLoggingInterceptor)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + CP.getAPIDomain())
                        .client(httpClient)
                        .build();

                APIService api = retrofit.create(APIService.class);
                // The arguments after the stage are amount, currency, email, customerId, saveCard,
                // description and paymentToken, in that order. Being positional, they must line up
                // with the parameters of getCardPaymentProsess.
                api.getCardPaymentProsess(CP.getAPIStage(), this.amount, this.currency, this.email, this.customerId, this.saveCard, this.description, this.paymentToken)
                        .enqueue(new Callback<ResponseBody>() {
                            public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                                StringBuilder stringBuffer = null;
                                // Same NULL start value as in CardPaymentExistingProcess, so a
                                // failed body read ends in the JSON catch.
                                String string = "NULL";
                                try {
                                    stringBuffer = new StringBuilder();
                                    stringBuffer = stringBuffer.append(new String(response.body().bytes()));
                                    string = stringBuffer.toString();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // As before, an empty body only hides the bar.
                                    if (TextUtils.isEmpty(string)) {
                                        hideProgress(CardPaymentProcessMethod.this);
                                    } else {
                                        hideProgress(CardPaymentProcessMethod.this);
                                        try {
                                            JSONObject jsonObject = new JSONObject(string);
                                            String status = jsonObject.getString("status");
                                            String error = jsonObject.getString("error");
                                            if (status.equals("true")) {
                                                // accountCredit is read before the save step, so a
                                                // successful reply without it throws here and
                                                // nothing is stored.
                                                String AccountCredit = jsonObject.getString("accountCredit");
                                                // Case-insensitive, so True or TRUE also stores the
                                                // card. saveCard must be non-null, or this throws
                                                // into the generic catch and no dialog appears.
                                                if (saveCard.equalsIgnoreCase("true")) {
                                                    // Values are read from static views on
                                                    // PaymentFormFragment, which must still hold the
                                                    // form this payment was submitted from. The keys
                                                    // match those SaveCard writes.
                                                    saveInPreference("CardNumber", PaymentFormFragment.cardNumber.getText().toString(), mContext);
                                                    saveInPreference("CardYear", PaymentFormFragment.edtExpYear.getText().toString(), mContext);
                                                    saveInPreference("CardMonth", PaymentFormFragment.edtExpMonth.getText().toString(), mContext);
                                                    saveInPreference("CardCVC", PaymentFormFragment.cvc.getText().toString(), mContext);
                                                    saveInPreference("CardName", PaymentFormFragment.cardName.getText().toString(), mContext);
                                                    saveInPreference("CardEmail", PaymentFormFragment.cardEmail.getText().toString(), mContext);
                                                    saveInPreference("CardAddress", PaymentFormFragment.cardAddress.getText().toString(), mContext);
                                                    saveInPreference("CardCity", PaymentFormFragment.cardCity.getText().toString(), mContext);
                                                    saveInPreference("CardZipCode", PaymentFormFragment.cardZipcode.getText().toString(), mContext);
                                                    saveInPreference("CardCountry", PaymentFormFragment.countryCodePicker.getSelectedCountryName(), mContext);
                                                    // Both flags are set to the text true whenever card
                                                    // values are stored here.
                                                    saveInPreference("CardDetailsSaveInStripe", "true", mContext);
                                                    saveInPreference("CardDetailsSaveInApp", "true", mContext);
                                                }
                                                // The save step above runs whatever accountCredit
                                                // says. With status true and accountCredit false,
                                                // the card values are stored but the error dialog is
                                                // shown.
                                                if (AccountCredit.equals("true")) {
                                                    String Charge_id = jsonObject.getString("charge_id");

                                                    final Dialog dialog_success = new Dialog(mContext); // Dialog Box
                                                    dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog_success.setContentView(R.layout.colin_common_dialog);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        dialog_success.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        dialog_success.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                    }
                                                    dialog_success.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                    dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                    TextView heading = dialog_success.findViewById(R.id.txtHeading);

                                                    heading.setText(mContext.getResources().getString(R.string.success));
                                                    TextView message = dialog_success.findViewById(R.id.txtMessage);
                                                    Button ok = dialog_success.findViewById(R.id.btnOk);
                                                    // This text differs from the existing-card path:
                                                    // error Done and charge_id 42 give Done  Transaction
                                                    // Id = 42, with two spaces before Transaction and
                                                    // spaces around the equals sign.
                                                    message.setText(error + "  Transaction Id = " + Charge_id);
                                                    ok.setText(mContext.getResources().getString(R.string.ok));

                                                    ok.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog_success.dismiss();
                                                            // As in the existing-card path, only the success
                                                            // dialog finishes the activity.
                                                            mContext.finish();
                                                        }
                                                    });

                                                    dialog_success.show();
                                                } else {
                                                    final Dialog dialog_success = new Dialog(mContext); // Dialog Box
                                                    dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog_success.setContentView(R.layout.colin_common_dialog);
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                        dialog_success.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                        dialog_success.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                    }
                                                    dialog_success.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                    dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                    TextView message = dialog_success.findViewById(R.id.txtMessage);
                                                    TextView heading = dialog_success.findViewById(R.id.txtHeading);
                                                    heading.setText(mContext.getResources().getString(R.string.error_occurred));
                                                    Button ok = dialog_success.findViewById(R.id.btnOk);
                                                    message.setText(error);
                                                    ok.setText(mContext.getResources().getString(R.string.ok));

                                                    ok.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog_success.dismiss();
                                                        }
                                                    });


                                                    dialog_success.show();
                                                }
                                            } else {
                                                // The status comparison here is case sensitive, as
                                                // in CardPaymentExistingProcess.
                                                final Dialog dialog_success = new Dialog(mContext); // Dialog Box
                                                dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog_success.setContentView(R.layout.colin_common_dialog);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    dialog_success.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    dialog_success.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                }
                                                dialog_success.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                TextView message = dialog_success.findViewById(R.id.txtMessage);
                                                TextView heading = dialog_success.findViewById(R.id.txtHeading);
                                                heading.setText(mContext.getResources().getString(R.string.failed));
                                                Button ok = dialog_success.findViewById(R.id.btnOk);
                                                message.setText(error);
                                                ok.setText(mContext.getResources().getString(R.string.ok));

                                                ok.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog_success.dismiss();
                                                    }
                                                });


                                                dialog_success.show();
                                            }
                                        } catch (Exception e) {
                                            // Reached for a missing key, an unparseable body or a
                                            // null saveCard, always after the bar is hidden.
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Only the bar is dismissed; the user gets no message.
                            public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                                t.toString();
                                hideProgress(CardPaymentProcessMethod.this);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new CustomDisplay(mContext, mContext.getResources().getString(R.string.network_connection_error), mContext.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
    }

    /**
     * Registers a card with customerId, cardToken and email. On success it stores the form values
     * locally and shows a dialog. Both its success and failure dialogs close the activity on OK.
     */
    public void SaveCard() {
        if (new InternetConnection(mContext).isConnectingToInternet()) {
            // Started before the request so both callbacks can dismiss it.
            startProgress();
            try {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                HeaderEncryption headerEncryption = new HeaderEncryption(CP);
                headerEncryption.setAESValue();
                String encryptionHeader = Base64.encodeToString(CP.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                OkHttpClient httpClient = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            // Adds the authorization and API key headers to every request
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                Request.Builder requestBuilder = request.newBuilder();
                                requestBuilder = requestBuilder.header("Authorization", "Bearer " + CP.getAccessToken());
                                requestBuilder = requestBuilder.header("API-KEY", encryptionHeader);
                                return chain.proceed(requestBuilder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                            }
                        })
                        .addInterceptor(httpLoggingInterceptor)
                        .build();

                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + CP.getAPIDomain())
                        .client(httpClient)
                        .build();

                APIService api = retrofit.create(APIService.class);
                // Only customerId, cardToken and email follow the stage; amount and currency play
                // no part in this request.
                api.getSaveCard(CP.getAPIStage(), this.customerId, this.cardToken, this.email)
                        .enqueue(new Callback<ResponseBody>() {
                            public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                                StringBuilder stringBuffer = null;
                                // Same NULL start value as the payment methods, so a failed body
                                // read ends in the JSONException catch.
                                String string = "NULL";
                                try {
                                    stringBuffer = new StringBuilder();
                                    stringBuffer = stringBuffer.append(new String(response.body().bytes()));
                                    string = stringBuffer.toString();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (TextUtils.isEmpty(string)) {
                                        hideProgress(CardPaymentProcessMethod.this);
                                    } else {
                                        hideProgress(CardPaymentProcessMethod.this);
                                        try {
                                            JSONObject jsonObject = new JSONObject(string);
                                            String status = jsonObject.getString("status");
                                            String error = jsonObject.getString("error");
                                            // Unlike the payment methods, status is compared
                                            // ignoring case and no accountCredit field is read, so
                                            // TRUE counts as success.
                                            if (status.equalsIgnoreCase("true")) {
                                                // Same keys and source views as the save step in
                                                // CardPaymentProcess, written whenever status is
                                                // true.
                                                saveInPreference("CardNumber", PaymentFormFragment.cardNumber.getText().toString(), mContext);
                                                saveInPreference("CardYear", PaymentFormFragment.edtExpYear.getText().toString(), mContext);
                                                saveInPreference("CardMonth", PaymentFormFragment.edtExpMonth.getText().toString(), mContext);
                                                saveInPreference("CardCVC", PaymentFormFragment.cvc.getText().toString(), mContext);
                                                saveInPreference("CardName", PaymentFormFragment.cardName.getText().toString(), mContext);
                                                saveInPreference("CardEmail", PaymentFormFragment.cardEmail.getText().toString(), mContext);
                                                saveInPreference("CardAddress", PaymentFormFragment.cardAddress.getText().toString(), mContext);
                                                saveInPreference("CardCity", PaymentFormFragment.cardCity.getText().toString(), mContext);
                                                saveInPreference("CardZipCode", PaymentFormFragment.cardZipcode.getText().toString(), mContext);
                                                saveInPreference("CardCountry", PaymentFormFragment.countryCodePicker.getSelectedCountryName(), mContext);
                                                saveInPreference("CardDetailsSaveInStripe", "true", mContext);
                                                saveInPreference("CardDetailsSaveInApp", "true", mContext);

                                                final Dialog dialog_success = new Dialog(mContext); // Dialog Box
                                                dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog_success.setContentView(R.layout.colin_common_dialog);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    dialog_success.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    dialog_success.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                }
                                                dialog_success.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                TextView heading = dialog_success.findViewById(R.id.txtHeading);


                                                // The resource-id overload of setText resolves the
                                                // same string that getString gives in the other
                                                // dialogs.
                                                heading.setText(R.string.success);
                                                TextView message = dialog_success.findViewById(R.id.txtMessage);
                                                Button ok = dialog_success.findViewById(R.id.btnOk);
                                                // Only the error field is shown here; no charge id
                                                // is read for this request.
                                                message.setText(error);
                                                ok.setText(mContext.getResources().getString(R.string.ok));

                                                ok.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog_success.dismiss();
                                                        mContext.finish();
                                                    }
                                                });


                                                dialog_success.show();
                                            } else {
                                                final Dialog dialog_success = new Dialog(mContext); // Dialog Box
                                                dialog_success.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                dialog_success.setContentView(R.layout.colin_common_dialog);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                    dialog_success.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                                    dialog_success.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                                }
                                                dialog_success.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                                dialog_success.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                                TextView heading = dialog_success.findViewById(R.id.txtHeading);


                                                // The heading uses the failure string rather than
                                                // the failed string used by the payment methods.
                                                heading.setText(mContext.getResources().getString(R.string.failure));
                                                TextView message = dialog_success.findViewById(R.id.txtMessage);
                                                Button ok = dialog_success.findViewById(R.id.btnOk);
                                                message.setText(error);
                                                ok.setText(mContext.getResources().getString(R.string.ok));

                                                ok.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog_success.dismiss();
                                                        // Unlike the payment methods, OK on the failure
                                                        // dialog also finishes the activity.
                                                        mContext.finish();
                                                    }
                                                });


                                                dialog_success.show();
                                            }
                                        } catch (JSONException e) {
                                            // Only JSONException is caught at this level, which
                                            // covers a missing status or error key or a body such
                                            // as NULL that cannot be parsed.
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (NumberFormatException e2) {
                                    e2.printStackTrace();
                                }
                            }

                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // No message is shown; only the bar is dismissed.
                                hideProgress(CardPaymentProcessMethod.this);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Same network error popup as the other request methods; nothing is sent.
            new CustomDisplay(mContext, mContext.getResources().getString(R.string.network_connection_error), mContext.getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
        }
    }

}

/*
 * Asks the server to delete a saved card by id, and when the server reports success, blanks the
 * card values kept in the default shared preferences. There are two entry points.
 * DeleteCardDetails is for a screen: it shows a progress bar and hides the card layout.
 * DeleteCardDetailsOnLogout does neither. Each one builds an OkHttp client whose interceptor adds
 * a bearer token and two API key headers to every request, sends the delete through Retrofit, and
 * shows a full-screen dialog with the server's message once the reply parses. The constructor
 * matters: DeleteCardDetails reads mContext and layoutCard, DeleteCardDetailsOnLogout reads
 * activity, and both read preferences and cardId.
 */
package calsatra.calls.stripePurchasePack;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.Service.HeaderEncryption;
import calsatra.calls.data.networks.APIService;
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

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Delete the card and clear the saved card preferences
 */
public class DeleteCardMethod {

    /**
     * Supplies the API domain, API stage, access token and encryption header used to build each
     * request.
     */
    public CustomPreferences preferences;
    /**
     * cardId is the second argument of the delete call; strUrl is set only by the third
     * constructor.
     */
    public String cardId, strUrl;
    /**
     * The context for DeleteCardDetailsOnLogout and its dialogs; only the first constructor sets
     * it.
     */
    public Activity activity;
    /**
     * DeleteCardDetails hides this after a successful delete, so it must be non-null on that path.
     */
    public RelativeLayout layoutCard;
    /**
     * The context for DeleteCardDetails, its progress bar, its preference writes and its dialogs.
     */
    public FragmentActivity mContext;
    /**
     * DeleteCardDetails shows this before any setup, and both of its callbacks dismiss it.
     */
    public CustomProgressBar progressDialog;
    public String baseUrl;

    /**
     * Pairs with DeleteCardDetailsOnLogout, which reads activity, preferences and cardId.
     */
    public DeleteCardMethod(Activity activity, CustomPreferences preferences, String cardId, String strUrl) {
        this.activity = activity;
        this.preferences = preferences;
        this.cardId = cardId;
    }

    /**
     * Pairs with DeleteCardDetails, which needs mContext, preferences, cardId and layoutCard to be
     * set.
     */
    public DeleteCardMethod(FragmentActivity mContext, CustomPreferences preferences, String cardId, String strUrl, RelativeLayout layoutCard) {
        this.mContext = mContext;
        this.preferences = preferences;
        this.cardId = cardId;
        this.layoutCard = layoutCard;
    }

    public DeleteCardMethod(FragmentActivity mContext, String baseUrl, String strUrl) {
        this.mContext = mContext;
        this.baseUrl = baseUrl;
        this.strUrl = strUrl;
    }

    /**
     * Each call opens its own editor and saves with apply. apply updates the in-memory values at
     * once and writes to disk in the background, so a read right after the call already sees the
     * new value.
     */
    public static void saveInPreference(String key, String value, Context context) {
        SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
        pref.putString(key, value);
        pref.apply();
    }


    public void DeleteCardDetails() {
        // The connectivity check, progress bar, preference writes and dialogs all use mContext, so
        // this method needs the second constructor.
        InternetConnection connection = new InternetConnection(mContext);

        if (connection.isConnectingToInternet()) {

            // The progress bar goes up before the client is built. Only the two callbacks take it
            // down.
            progressDialog = new CustomProgressBar(mContext);
            progressDialog.ProgressBarShow();
            try {

                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                // headers carry the bearer token and API keys, so they are not logged
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

                // setAESValue runs on a fresh HeaderEncryption built from the same preferences,
                // and the encryption header is read back only after that call.
                HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
                headerEncryption.setAESValue();
                final String strEncryptionHeader = preferences.getEncryptionHeader();
                // NO_WRAP keeps the Base64 value on one line because a header value cannot contain
                // line breaks. This value is computed once per call, while the access token below
                // is read again for each request.
                final String value = Base64.encodeToString(strEncryptionHeader.getBytes(), Base64.NO_WRAP);

                // This interceptor is added before the logging interceptor, so OkHttp runs it
                // first and the logger sees the request with the headers already set.
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request.Builder requestBuilder = chain.request().newBuilder();
                        // header() replaces any existing value with the same name instead of
                        // adding a second one, so a retried request still carries one copy of each
                        // header.
                        Request.Builder withAuthorization = requestBuilder.header("Authorization", "Bearer " + preferences.getAccessToken());
                        Request.Builder withApiKey = withAuthorization.header("API-KEY", value);
                        return chain.proceed(withApiKey.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                    }
                }).addInterceptor(loggingInterceptor).build();

                // The base URL is the https prefix plus the stored API domain. Retrofit rejects a
                // base URL that does not end in a slash, and that error would land in the outer
                // catch.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain()).client(okHttpClient).build();
                APIService service = retrofit.create(APIService.class);
                // The stored API stage and the card id are the two arguments of the delete call.
                Call<ResponseBody> responseBodyCall = service.getDeleteCard(preferences.getAPIStage(), cardId);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                        // Dismissed before the body is read, so the bar goes away on every reply,
                        // including replies that fail to parse.
                        progressDialog.ProgressBarDismiss();

                        // Starts as "NULL", so a failed read still leaves a non-empty string;
                        // parsing that string then throws and is caught below, and no dialog is
                        // shown.
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Only an empty body is skipped outright; any other body must parse as a
                        // JSON object.
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject object = new JSONObject(responseString);

                                // getString throws if either key is missing, which goes to the
                                // catch below and shows nothing. It also turns a JSON boolean true
                                // into the text "true", so both forms pass the check below.
                                String strStatus = object.getString("status");
                                String strError = object.getString("error");

                                if (strStatus.equals("true")) {

                                    // Both save flags are set to "false" before the layout is
                                    // hidden and the ten card values are blanked.
                                    saveInPreference("CardDetailsSaveInApp", "false", mContext);
                                    saveInPreference("CardDetailsSaveInStripe", "false", mContext);
                                    layoutCard.setVisibility(View.GONE);

                                    // These values are set to empty strings rather than removed,
                                    // so a later getString on these keys returns "" instead of the
                                    // caller's default.
                                    saveInPreference("CardNumber", "", mContext);
                                    saveInPreference("CardYear", "", mContext);
                                    saveInPreference("CardMonth", "", mContext);
                                    saveInPreference("CardCVC", "", mContext);
                                    saveInPreference("CardName", "", mContext);
                                    saveInPreference("CardEmail", "", mContext);
                                    saveInPreference("CardAddress", "", mContext);
                                    saveInPreference("CardCity", "", mContext);
                                    saveInPreference("CardZipCode", "", mContext);
                                    saveInPreference("CardCountry", "", mContext);

                                    // A title-less dialog built from the shared common layout,
                                    // which provides a heading, a message and an OK button.
                                    final Dialog dialog = new Dialog(mContext);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.colin_common_dialog);
                                    // setStatusBarColor exists only from API 21, hence the version
                                    // check. The flag lets the window draw the status bar
                                    // background in that color.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                    }
                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                    TextView txtMessage = dialog.findViewById(R.id.txtMessage);
                                    TextView txtHeading = dialog.findViewById(R.id.txtHeading);
                                    // The heading uses the deleted string, while the message is
                                    // the server's "error" field, even on success.
                                    txtHeading.setText(mContext.getResources().getString(R.string.deleted));

                                    Button btnOk = dialog.findViewById(R.id.btnOk);

                                    txtMessage.setText(strError);
                                    btnOk.setText(mContext.getResources().getString(R.string.ok));

                                    // OK only closes the dialog; tapping it changes no other
                                    // state.
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });

                                    // The dialog appears over mContext after the preferences are
                                    // already blanked, so closing it undoes nothing.
                                    dialog.show();

                                } else {

                                    // Same dialog as the success branch, but no preferences or
                                    // views change before it is shown.
                                    final Dialog dialog = new Dialog(mContext);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.colin_common_dialog);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
                                    }
                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                    TextView txtMessage = dialog.findViewById(R.id.txtMessage);
                                    TextView txtHeading = dialog.findViewById(R.id.txtHeading);
                                    // The failed string heads the dialog, and the server's "error"
                                    // text is the message.
                                    txtHeading.setText(mContext.getResources().getString(R.string.failed));

                                    Button btnOk = dialog.findViewById(R.id.btnOk);
                                    txtMessage.setText(strError);
                                    btnOk.setText(mContext.getResources().getString(R.string.ok));

                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();
                                }

                            } catch (Exception e) {
                                // Any JSON or view error in the reply is only logged, and the user
                                // sees no dialog.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure, the bar is dismissed and nothing else is shown.
                        progressDialog.ProgressBarDismiss();
                    }
                });
            } catch (Exception e) {
                // Errors while building the client or the call are logged without a toast.
                e.printStackTrace();
            }
        } else {
            // When offline, no request is made and only the toast is shown.
            new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
        }
    }

    /**
     * Sends the same delete request as DeleteCardDetails but uses activity as the context, shows
     * no progress bar and hides no layout. It needs the first constructor.
     */
    public void DeleteCardDetailsOnLogout() {
        InternetConnection connection = new InternetConnection(activity);

        if (connection.isConnectingToInternet()) {

            // No progress bar is shown on this path, so neither callback has one to dismiss.
            try {

                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                // headers carry the bearer token and API keys, so they are not logged
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

                // Same order as in DeleteCardDetails: setAESValue runs before the encryption
                // header is read and encoded with NO_WRAP.
                HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
                headerEncryption.setAESValue();
                final String strEncryptionHeader = preferences.getEncryptionHeader();
                final String value = Base64.encodeToString(strEncryptionHeader.getBytes(), Base64.NO_WRAP);

                // Adds the same three headers as in DeleteCardDetails, and again runs before the
                // logging interceptor.
                OkHttpClient okHttpClient = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        Request.Builder requestBuilder = chain.request().newBuilder();
                        // The access token is read from preferences as each request goes out, not
                        // when the client is built.
                        Request.Builder withAuthorization = requestBuilder.header("Authorization", "Bearer " + preferences.getAccessToken());
                        Request.Builder withApiKey = withAuthorization.header("API-KEY", value);
                        return chain.proceed(withApiKey.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                    }
                }).addInterceptor(loggingInterceptor).build();

                Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain()).client(okHttpClient).build();
                APIService service = retrofit.create(APIService.class);
                // Uses the same API stage and card id arguments as the screen version.
                Call<ResponseBody> responseBodyCall = service.getDeleteCard(preferences.getAPIStage(), cardId);
                responseBodyCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {


                        // Same "NULL" placeholder as above: a failed read leads to a JSON error
                        // that is only logged.
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // An empty body ends the callback with no message.
                        if (!TextUtils.isEmpty(responseString)) {
                            try {
                                JSONObject object = new JSONObject(responseString);

                                String strStatus = object.getString("status");
                                String strError = object.getString("error");

                                // On success, this path only clears preferences and shows the
                                // dialog, because it has no card layout to hide.
                                if (strStatus.equals("true")) {

                                    // Writes to the same keys as DeleteCardDetails, through
                                    // activity's default shared preferences.
                                    saveInPreference("CardDetailsSaveInApp", "false", activity);
                                    saveInPreference("CardDetailsSaveInStripe", "false", activity);

                                    saveInPreference("CardNumber", "", activity);
                                    saveInPreference("CardYear", "", activity);
                                    saveInPreference("CardMonth", "", activity);
                                    saveInPreference("CardCVC", "", activity);
                                    saveInPreference("CardName", "", activity);
                                    saveInPreference("CardEmail", "", activity);
                                    saveInPreference("CardAddress", "", activity);
                                    saveInPreference("CardCity", "", activity);
                                    saveInPreference("CardZipCode", "", activity);
                                    saveInPreference("CardCountry", "", activity);

                                    // The dialog is built on activity, so it appears over that
                                    // activity's window.
                                    final Dialog dialog = new Dialog(activity);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.colin_common_dialog);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorStatus));
                                    }
                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.dialog_bg));
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                    TextView txtMessage = dialog.findViewById(R.id.txtMessage);
                                    TextView txtHeading = dialog.findViewById(R.id.txtHeading);
                                    // The heading uses the deleted string, read from activity's
                                    // resources.
                                    txtHeading.setText(activity.getResources().getString(R.string.deleted));

                                    Button btnOk = dialog.findViewById(R.id.btnOk);

                                    txtMessage.setText(strError);
                                    btnOk.setText(activity.getResources().getString(R.string.ok));

                                    // OK only closes the dialog.
                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();

                                } else {

                                    // The failure dialog leaves the preferences as they were and
                                    // shows the server's "error" text under the failed heading.
                                    final Dialog dialog = new Dialog(activity);
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.colin_common_dialog);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                                        dialog.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorStatus));
                                    }
                                    dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(activity, R.drawable.dialog_bg));
                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                                    TextView txtMessage = dialog.findViewById(R.id.txtMessage);
                                    TextView txtHeading = dialog.findViewById(R.id.txtHeading);
                                    txtHeading.setText(activity.getResources().getString(R.string.failed));

                                    Button btnOk = dialog.findViewById(R.id.btnOk);
                                    txtMessage.setText(strError);
                                    btnOk.setText(activity.getResources().getString(R.string.ok));

                                    btnOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();
                                }

                            } catch (Exception e) {
                                // JSON or view errors on this path are also only logged.
                                e.printStackTrace();
                            }
                        }
                    }

                    // A network failure on this path shows nothing and changes nothing.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
            } catch (Exception e) {
                // Setup errors are logged without a toast.
                e.printStackTrace();
            }
        } else {
            // When offline, only the toast shows and no delete is sent.
            new CustomDisplay(activity, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
        }
    }
}

/*
 * Implements a rate-lookup screen and a card-recharge flow that authenticates with MD5 digests.
 * onCreate binds the views into static fields and wires the recharge button to checkRate, which
 * hands the combined country code and number to CheckRatesMethod. rechargeCard sends a first
 * recharge request. When the reply carries a new nonce, it rebuilds the digest with
 * md5_withNewNonce and calls rechargeCardWithNewNonce, which reports the result and closes the
 * screen. Both request methods share the progressBar field: the first call creates and shows it,
 * and the second only dismisses it, so the second must follow the first.
 */
package calsatra.calls.ui.checkrate;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerSupport.ConnectionManager;
import calsatra.calls.tinkerSupport.CountryCodePicker;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.tinkerSupport.InternetConnection;
import calsatra.calls.utils.CustomDisplay;
import calsatra.calls.utils.CustomProgressBar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CheckRates extends Activity{
    /**
     * Static view references are reassigned on every onCreate, so they always point at the views
     * of the most recently created instance.
     */
    public static CountryCodePicker countryCodePicker;
    public static EditText phoneNumberInput;
    public static TextView ratePerMinute,minutesLeft,countryCodeText;
    public static LinearLayout rechargeLayout,rateValueLayout;
    /**
     * Shrinks a view from its measured height to zero and then hides it. It is used to fold away
     * the previous rate result before a new lookup.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation anim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame sets the view to GONE instead of a zero height, so it takes no
                // space and stays hidden once the animation ends.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                    // The height shrinks linearly with progress. For example, with an initial
                    // height of 300 px, a progress of 0.25 gives 300 - 75 = 225 px.
                    layoutParams.height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is one millisecond per dp of height. A 300 px view at density 2 is 150 dp,
        // so it collapses in 150 ms.
        anim.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(anim);
    }

    /**
     * Hashes "toEncrypt:nonce:password" with MD5 and returns lowercase hex, or an empty string if
     * MD5 is unavailable. The string is encoded with the platform default charset, so the digest
     * depends on that charset for non-ASCII input.
     */
    public static final String md5(final String toEncrypt,String nonce,String password) {
        String s=toEncrypt + ":" + nonce + ":" + password;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                // Masking with 0xFF turns the signed byte into 0..255 before hex conversion. For
                // example, byte -1 becomes 255, which is "ff", and byte 10 becomes "a".
                String hex = Integer.toHexString(aByte & 0xFF);
                // Pads single-digit values to two characters ("a" becomes "0a"), so the 16 digest
                // bytes always give exactly 32 hex characters.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            Log.e("@@@@@@@@@@@", "" + sb.toString());
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the same MD5 hex form as md5, but over "nonce:userName:authKey". The nonce comes
     * first here, so the two methods are not interchangeable.
     */
    public static final String md5_withNewNonce(final String nonce,String userName,String authKey) {
        String s=nonce + ":" + userName + ":" + authKey;
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            final byte[] bytes = digest.digest();
            final StringBuilder sb = new StringBuilder();
            for (byte aByte : bytes) {
                String hex = Integer.toHexString(aByte & 0xFF);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Holds the country code joined with the entered number from the last recharge-button press.
     */
    public String fullNumber="";
    public CustomPreferences preferences;
    public CustomProgressBar progressBar;

    /**
     * Runs a rate lookup only when connected, otherwise it shows an error popup. It depends on
     * preferences having been set in onCreate.
     */
    public void checkRate(String mobileNumber){
        InternetConnection internetConnection = new InternetConnection(this);
        if (internetConnection.isConnectingToInternet()){
            // The base address is the HDSupport.https prefix followed by the stored API domain.
            String hitServer = HDSupport.https + preferences.getAPIDomain();
            CheckRatesMethod checkRatesMethod = new CheckRatesMethod(this,hitServer,mobileNumber,preferences.getAccountNumber(),preferences);
            checkRatesMethod.CheckRatesNew();
        }else {
            CustomDisplay customDisplay = new CustomDisplay(CheckRates.this,
                    getResources().getString(R.string.network_connection_error),
                    getResources().getString(R.string.network_connection_error_mgs));
            customDisplay.ErrorPopUp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_rate);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }

        // Must be created before any click can reach checkRate, which reads the API domain and
        // account number from it.
        preferences = new CustomPreferences(this);

        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCode);
        phoneNumberInput = (EditText) findViewById(R.id.edittext_phonenumber);
        LinearLayout cancelLayout = (LinearLayout) findViewById(R.id.layout_cancel);
        rechargeLayout = (LinearLayout) findViewById(R.id.layout_recharge);
        rateValueLayout = (LinearLayout) findViewById(R.id.linear_rate_value);
        ratePerMinute = (TextView) findViewById(R.id.rate_per_minute);
        minutesLeft = (TextView) findViewById(R.id.minutes_left);
        countryCodeText = (TextView) findViewById(R.id.edittext_Countrycode);

        // The rate result area starts hidden and only appears once a lookup fills it.
        rateValueLayout.setVisibility(View.GONE);

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A result that is still showing is folded away first, so a new lookup never sits
                // beside the previous one.
                if (rateValueLayout.getVisibility() == View.VISIBLE){
                    collapse(rateValueLayout);
                }

                try {
                    // The selected country code is joined directly to the trimmed input without a
                    // separator.
                    fullNumber = countryCodePicker.getSelectedCountryCode()+
                            phoneNumberInput.getText().toString().trim();

                    countryCodeText.setText(countryCodePicker.getSelectedCountryNameCode()+" (" + countryCodePicker.getSelectedCountryCodeWithPlus() + ")");

                    // An empty or whitespace-only number shows a toast and sends no request.
                    if (phoneNumberInput.getText().toString().trim().length() > 0){
                        checkRate(fullNumber);
                    }else {
                        Toast.makeText(CheckRates.this.getApplicationContext(), "Enter a valid card number", Toast.LENGTH_SHORT).show();
                    }


                }catch (NullPointerException e){

                }


            }
        });


    }


    /**
     * Sends the first recharge request with the supplied digest and nonce. A reply that asks for a
     * new nonce leads to a second, re-signed request. Any other non-empty reply, an empty body or
     * a transport failure shows the generic error and finishes the activity.
     */
    public void rechargeCard(final String cardNumber,
                             final String authUser,
                             final String digestSession,
                             final String nonce){
        // A new progress bar is created on each call and kept in the field, because
        // rechargeCardWithNewNonce dismisses this same instance.
        progressBar = new CustomProgressBar(this);
        InternetConnection internetConnection = new InternetConnection(CheckRates.this.getApplicationContext());
        // This local preferences object hides the field and is the one the callback reads for the
        // user name and auth key.
        final CustomPreferences preferences = new CustomPreferences(CheckRates.this.getApplicationContext());

        // When offline, only a toast is shown: no progress bar appears and the activity stays
        // open.
        if (internetConnection.isConnectingToInternet()){
            progressBar.ProgressBarShow();
            try {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // The level NONE attaches the interceptor but logs nothing.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.addInterceptor(httpLoggingInterceptor);
                OkHttpClient okHttpClient = httpClient.build();

                Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.rates-backend.example").client(okHttpClient).build();
                ConnectionManager connectionManager = new ConnectionManager(CheckRates.this.getApplicationContext());
                connectionManager.ConnectionManagerMethod();

                APIService apiService = retrofit.create(APIService.class);
                // The request carries the fixed values "recharge" and "1" ahead of the card
                // number, user, digest and nonce.
                Call<ResponseBody> rechargeCard = apiService.rechargeCard("recharge",
                        "1",
                        cardNumber,
                        authUser,
                        digestSession,
                        nonce);
                // Retrofit on Android runs these callbacks on the main thread, so they can touch
                // views, show toasts and call finish directly.
                rechargeCard.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(CheckRates.this.getApplicationContext(),
                                "Oops! something went wrong. We couldn't connect to Northwind network. Please check your internet connection and try again.",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        String s;
                        try {
                            // If reading the body throws, for example because the body is null, s
                            // becomes the non-empty text "NULL". It then skips the empty check and
                            // falls through to the generic failure branch.
                            s = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            s = "NULL";
                        }
                        if (TextUtils.isEmpty(s)){
                            progressBar.ProgressBarDismiss();
                            Toast.makeText(CheckRates.this.getApplicationContext(),
                                    "Oops! something went wrong. We couldn't connect to Northwind network. Please check your internet connection and try again.",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Log.e("---",""+s);

                            // The server asks for a fresh digest with a new nonce
                            if (s.contains("status=110,nonce")){

                                String searchedString = ",nonce=";
                                // Everything after the first ",nonce=" is taken as the nonce and
                                // trimmed. For example, "status=110,nonce=abc " splits into
                                // "status=110" and "abc ", giving "abc". Text after a further
                                // ",nonce=" would be dropped.
                                String[] stringSplit = s.split(searchedString);

                                String newNonce = stringSplit[1];
                                newNonce = newNonce.trim();

                                // The new digest uses the stored user name and auth key rather
                                // than the authUser passed in, and the retry also sends that
                                // stored user name.
                                String dgstSession = md5_withNewNonce(newNonce, preferences.getUserName(), preferences.getAuthKey());

                                rechargeCardWithNewNonce(cardNumber, preferences.getUserName(), dgstSession, newNonce);

                            }else {

                                progressBar.ProgressBarDismiss();
                                Toast.makeText(CheckRates.this.getApplicationContext(),
                                        "Oops! something went wrong. We couldn't connect to Northwind network. Please check your internet connection and try again.",
                                        Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            Toast.makeText(CheckRates.this.getApplicationContext(),
                    "Oops! something went wrong. We couldn't connect to Northwind network. Please check your internet connection and try again.",
                    Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Sends the recharge again with a digest built from the server's new nonce. Unlike
     * rechargeCard, it never shows the progress bar. It relies on the one that rechargeCard
     * created and left showing, so calling it first would dismiss a null field.
     */
    public void rechargeCardWithNewNonce(final String cardNumber,
                             final String authUser,
                             final String digestSession,
                             final String nonce){


        InternetConnection internetConnection = new InternetConnection(CheckRates.this.getApplicationContext());

        if (internetConnection.isConnectingToInternet()){

            try {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
                httpClient.addInterceptor(httpLoggingInterceptor);
                OkHttpClient okHttpClient = httpClient.build();


                Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.rates-backend.example").client(okHttpClient).build();
                ConnectionManager connectionManager = new ConnectionManager(CheckRates.this.getApplicationContext());
                connectionManager.ConnectionManagerMethod();

                APIService apiService = retrofit.create(APIService.class);

                Call<ResponseBody> rechargeCard = apiService.rechargeCard("recharge",
                        "1",
                        cardNumber,
                        authUser,
                        digestSession,
                        nonce);
                rechargeCard.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        // Dismisses the progress bar that rechargeCard left on screen, then closes
                        // the activity.
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(CheckRates.this.getApplicationContext(),
                                "Oops! something went wrong. We couldn't connect to Northwind network. Please check your internet connection and try again.",
                                Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        String s;
                        try {
                            // A failed body read becomes "NULL". It has no "status=118" first
                            // field, so it is reported as a failed recharge.
                            s = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                            s = "NULL";
                        }

                        if (TextUtils.isEmpty(s)){
                            progressBar.ProgressBarDismiss();
                            Toast.makeText(CheckRates.this.getApplicationContext(),
                                    "Oops! something went wrong. We couldn't connect to Northwind network. Please check your internet connection and try again.",
                                    Toast.LENGTH_SHORT).show();
                            finish();
                        }else {

                            Log.e("-rdWithNewNonce--",""+s);
                            // The bar is dismissed before either outcome, because both the success
                            // and failure paths finish the activity.
                            progressBar.ProgressBarDismiss();

                            // Only the text before the first comma, trimmed, is compared.
                            // "status=118,..." counts as success, while "status=1180" or a reply
                            // with any other first field counts as failure.
                            if (s.split(",")[0].trim().equals("status=118")){

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("MESSAGE", "true");
                                // The caller receives result code 2 with MESSAGE set to "true"
                                // only on success. On failure no result is set before finishing.
                                setResult(2, returnIntent);

                                Toast.makeText(CheckRates.this.getApplicationContext(), "Recharge Success.", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(CheckRates.this.getApplicationContext(), "Recharge Failed.", Toast.LENGTH_SHORT).show();
                            }

                            // The activity closes after every non-empty reply, whether the
                            // recharge succeeded or failed.
                            finish();

                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // When offline, only a toast is shown. The progress bar from rechargeCard is not
            // dismissed here and the activity stays open.
            Toast.makeText(CheckRates.this.getApplicationContext(),
                    "Oops! something went wrong. We couldn't connect to Northwind network. Please check your internet connection and try again.",
                    Toast.LENGTH_SHORT).show();
        }

    }

}

/*
 * Fetches calling rates over Retrofit and turns each reply into a minute count, view changes or
 * shared static values. Each of the three request methods builds its own OkHttp client. That
 * client's interceptor stamps every request with a bearer token and API key headers before one
 * rate call is enqueued. In the callback, a 400 or 401 starts a token refresh, and any other code
 * has its body read as JSON whose "status" must be "true". CheckHome and CheckRatesNew divide the
 * stored balance by the returned rate, while checkRateInCallingScreen copies balance, rate and
 * message into HDSupport.
 */
package calsatra.calls.ui.checkrate;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.Service.HeaderEncryption;
import calsatra.calls.Service.RefreshToken;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.utils.CustomProgressBar;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Retrofit;

public class CheckRatesMethod {
    public Context mContext;
    /**
     * strMobile is sent as the number to rate; CheckHome also parses it as an integer country ID,
     * and checkRateInCallingScreen overwrites it with its digits only, so later calls on the same
     * object send the stripped form.
     */
    public String strBaseUrl,strMobile,strAccountID;
    /**
     * Shared by every call on this object; callbacks read the field when they run, so they dismiss
     * whichever bar it holds at that moment, and it stays null if only CheckHome ran with
     * showProgress false.
     */
    public CustomProgressBar progressBar;
    public CustomPreferences CP;
    /**
     * Only stores references; no request is made until one of the check methods is called.
     */
    public CheckRatesMethod( Context mContext, String strBaseUrl, String strMobile, String strAccountID, CustomPreferences CP)
    {
        this.mContext = mContext;
        this.strBaseUrl =strBaseUrl;
        this.strMobile =strMobile;
        this.strAccountID =strAccountID;
        this.CP = CP;

    }


    /**
     * Grows a hidden view from almost no height to its natural height. The view must have a View
     * parent that has already been laid out, because that parent's width is used to measure it.
     */
    public static void expand(final View v) {
        // Width is fixed to the parent's width and height is left unspecified, so
        // getMeasuredHeight gives the full height the content wants at that width.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starting at 1 pixel rather than the measured height makes the first visible frame nearly
        // collapsed.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the height becomes WRAP_CONTENT instead of the fixed pixel
                // value, so the view can still resize if its content changes after the animation;
                // before that, 200 px at interpolatedTime 0.25 gives 50 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration is one millisecond per density-independent pixel: a 300 px target at
        // density 2.0 lasts 150 ms, and a zero-height view gets a zero duration.
        a.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * Slides from out to the left by 1000 px while to slides in from 1000 px on the right, both
     * over 1000 ms; setFillAfter keeps each view at its end position after the animation.
     */
    private void fadeIn(@NonNull LinearLayout from, @NonNull LinearLayout to)
    {

        TranslateAnimation animate = new TranslateAnimation( 1000,  0,  0,  0);
        TranslateAnimation hide = new TranslateAnimation( 0,  -1000,  0,  0);
        hide.setDuration(1000);
        hide.setFillAfter(true);
        hide.start();

        animate.setDuration(1000);
        animate.setFillAfter(true);
        animate.start();
        // The listener only makes to visible at start; the end and repeat callbacks do nothing.
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                to.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        from.startAnimation(hide);
        to.startAnimation(animate);
        // from is set GONE right after its slide starts, and to is made visible immediately rather
        // than waiting for the listener.
        from.setVisibility( View.GONE );
        to.setVisibility( View.VISIBLE);
    }

    /**
     * Looks up the rate for strMobile and shows the minutes the stored balance buys in textView,
     * with the image ID in imageView. Errors are only logged, so on any failure the views keep
     * their old content.
     */
    public void  CheckHome(final TextView textView, final ImageView imageView, final int ID, final boolean showProgress) {
        try {
            if(showProgress)
            {
                // A new bar is created only when showProgress is true; every dismiss below checks
                // the same flag, so no dismiss runs on a bar this call did not create.
                progressBar = new CustomProgressBar(mContext);
                progressBar.ProgressBarShow();
            }
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            // setAESValue runs before the encryption header is read from CP. The read value is
            // encoded once here and reused by every request this client sends.
            HeaderEncryption headerEncryption = new HeaderEncryption(CP);
            headerEncryption.setAESValue();
            // NO_WRAP matters because the default Base64 flags insert line breaks, and OkHttp
            // rejects header values that contain newlines.
            String EncryptValue = Base64.encodeToString(CP.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .addInterceptor(new Interceptor() {
                        // Adds the auth and API key headers, then proceeds with the request
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            // The token is read from CP each time a request goes out, not when the
                            // client is built.
                            builder = builder.header("Authorization", "Bearer " + CP.getAccessToken());
                            builder = builder.header("API-KEY", EncryptValue);
                            return chain.proceed(builder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                        }
                    })
                    .addInterceptor(logging)
                    .build();

            // No converter is added, so the service methods can only return raw ResponseBody,
            // which Retrofit handles by itself.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(strBaseUrl)
                    .client(client)
                    .build();

            APIService apiService = retrofit.create(APIService.class);
            retrofit2.Call<ResponseBody> rateCall = apiService.getCheckRate(CP.getAPIStage(),strMobile, strAccountID);
            // enqueue returns at once; on Android, Retrofit runs these callbacks on the main
            // thread, which is why they can touch views directly.
            rateCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                    // An expired or rejected token starts a refresh, but the rate request is not
                    // repeated here and the views are left unchanged.
                    if (response.code() == 400 || response.code() == 401) {
                        new RefreshToken(CP,mContext).RefreshToken();
                        if(showProgress)
                        {
                            progressBar.ProgressBarDismiss();
                        }
                    }
                    else {

                        if(showProgress)
                        {
                            progressBar.ProgressBarDismiss();
                        }
                        // If the body is null, the NullPointerException below is swallowed and
                        // this placeholder stays. It is not empty and not a JSON object, so
                        // parsing it throws JSONException and nothing is shown.
                        String string = "NULL";
                        try {
                            // bytes() reads the whole body and closes it, so the body can only be
                            // read once.
                            byte[] bytes = response.body().bytes();
                            string = new String(bytes);

                        }catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        catch (NullPointerException e)
                        {

                        }
                        try {
                            if (!TextUtils.isEmpty(string)) {

                                try {
                                    JSONObject jsonResults = new JSONObject(string);
                                    String res = jsonResults.getString("status");
                                    // org.json's getString turns a JSON boolean true into "true",
                                    // so either a boolean or a string value passes this check.
                                    if (res.equals("true")) {
                                        String rate=jsonResults.getString("rate");
                                        if(CP.getBalance()!=null) {

                                            // A negative balance counts as 0, so it buys no
                                            // minutes. For example, balance "10" and rate "3"
                                            // gives 3.33, which rounds to 3. A rate of 0 gives
                                            // Infinity, which stays at Integer.MAX_VALUE minutes.
                                            int minutes=(int)Math.min(Math.round(Math.max(0, Double.parseDouble(CP.getBalance())) / Double.parseDouble(rate)), Integer.MAX_VALUE);
                                            // A non-numeric strMobile throws NumberFormatException
                                            // here, after minutes is computed but before anything
                                            // is stored or shown; the outer catch only logs it.
                                            int selectedCountryID=Integer.parseInt(strMobile);
                                            CP.setSelectCountry(selectedCountryID);
                                            CP.setSelectCountryRate(rate);
                                            textView.setText(minutes+"Min");
                                            imageView.setImageResource(ID);
                                        }
                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }


                    }
                }
                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                    if(showProgress)
                    {
                        progressBar.ProgressBarDismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request as CheckHome, but it always shows a progress bar and reports each failure with
     * a toast. On success, the result is written into the static views of CheckRates.
     */
    public void  CheckRatesNew() {
        try {
            progressBar=new CustomProgressBar(mContext);
            progressBar.ProgressBarShow();
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            HeaderEncryption headerEncryption = new HeaderEncryption(CP);
            headerEncryption.setAESValue();
            String EncryptValue = Base64.encodeToString(CP.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .addInterceptor(new Interceptor() {
                        // Adds the auth and API key headers, then proceeds with the request
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            builder = builder.header("Authorization", "Bearer " + CP.getAccessToken());
                            builder = builder.header("API-KEY", EncryptValue);
                            return chain.proceed(builder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                        }
                    })
                    .addInterceptor(logging)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(strBaseUrl)
                    .client(client)
                    .build();

            APIService apiService = retrofit.create(APIService.class);

            retrofit2.Call<ResponseBody> rateCall = apiService.getCheckRate(CP.getAPIStage(),strMobile, strAccountID);
            rateCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                    if (response.code() == 400 || response.code() == 401) {
                        new RefreshToken(CP,mContext).RefreshToken();
                        // The toast asks the user to retry because the refreshed token is only
                        // used by a later request.
                        Toast.makeText(mContext, "please try again", Toast.LENGTH_SHORT).show();
                        progressBar.ProgressBarDismiss();
                    }
                    else {

                        // The bar is dismissed before the body is read, so every path below runs
                        // with it already gone.
                        progressBar.ProgressBarDismiss();
                        String string = "NULL";
                        try {
                            byte[] bytes = response.body().bytes();
                            string = new String(bytes);

                        }catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        catch (NullPointerException e)
                        {

                        }
                        try {
                            if (!TextUtils.isEmpty(string)) {

                                try {
                                    JSONObject jsonResults = new JSONObject(string);
                                    String res = jsonResults.getString("status");
                                    if (res.equals("true")) {
                                        String rate = jsonResults.getString("rate");

                                        if (CP.getBalance() != null) {

                                            // A negative stored balance is clamped to 0. A
                                            // non-numeric balance or rate throws
                                            // NumberFormatException, which is only logged, with no
                                            // toast, and the views stay as they were.
                                            double accBal = Math.max(0, Double.parseDouble(CP.getBalance()));
                                            double ratepercall = Double.parseDouble(rate);

                                            // Balance 0 with rate 0 gives NaN, which Math.round
                                            // turns into 0 minutes; a negative rate with a
                                            // positive balance gives negative minutes.
                                            double doubleminutes = accBal / ratepercall;

                                            int min = (int) Math.min(Math.round(doubleminutes), Integer.MAX_VALUE);
                                            CheckRates.minutesLeft.setText("You have  : " + min + " minutes left.");
                                            CheckRates.ratePerMinute.setText(rate+" credits per minute");
                                            // Opens the result panel and then swaps the country
                                            // picker for fixed text. The number field can no
                                            // longer be focused or clicked, so the shown rate
                                            // stays tied to the number that was checked.
                                            expand(CheckRates.rateValueLayout);
                                            CheckRates.rechargeLayout.setVisibility(View.GONE);
                                            CheckRates.countryCodePicker.setVisibility(View.GONE);
                                            CheckRates.countryCodeText.setVisibility(View.VISIBLE);
                                            CheckRates.phoneNumberInput.setFocusable(false);
                                            CheckRates.phoneNumberInput.setFocusableInTouchMode(false);
                                            CheckRates.phoneNumberInput.setClickable(false);
                                        } else {

                                            // Reached when the response is fine but no balance has
                                            // been stored in preferences yet.
                                            Toast.makeText(mContext, "Please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(mContext, "Please try again", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                catch (JSONException e) {
                                    // A body that is not valid JSON, or lacks "status" or "rate",
                                    // ends here; the progress bar was already dismissed.
                                    e.printStackTrace();
                                    Toast.makeText(mContext, "Please try again", Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                // Reached only for an empty body, since a null body leaves the
                                // non-empty placeholder.
                                Toast.makeText(mContext, "Please try again ", Toast.LENGTH_SHORT).show();


                            }
                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }


                    }
                }
                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                    progressBar.ProgressBarDismiss();
                    Toast.makeText(mContext, "Please try again ", Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Fetches the rate for a call in progress and publishes balance, rate and message through
     * static fields of HDSupport. It shows no progress bar or toast, and a network failure does
     * nothing at all.
     */
    public void checkRateInCallingScreen() {

        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            HeaderEncryption headerEncryption = new HeaderEncryption(CP);
            headerEncryption.setAESValue();
            String EncryptValue = Base64.encodeToString(CP.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .addInterceptor(new Interceptor() {
                        // Adds the auth and API key headers, then proceeds with the request
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request.Builder builder = chain.request().newBuilder();
                            builder = builder.header("Authorization", "Bearer " + CP.getAccessToken());
                            builder = builder.header("API-KEY", EncryptValue);
                            return chain.proceed(builder.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                        }
                    })
                    .addInterceptor(logging)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(strBaseUrl)
                    .client(client)
                    .build();

            APIService apiService = retrofit.create(APIService.class);

            // Strips everything but digits, so "+44 20" is sent as "4420". The stripped value
            // replaces the field itself.
            strMobile = strMobile.replaceAll("[^0-9]", "");
            // This uses getCallingRate, not the getCheckRate call used by the other two methods,
            // and the balance comes from the response instead of preferences.
            retrofit2.Call<ResponseBody> rateCall = apiService.getCallingRate(CP.getAPIStage(),strMobile, strAccountID);
            rateCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                    // After a token refresh, HDSupport keeps whatever values an earlier call left
                    // there.
                    if (response.code() == 400 || response.code() == 401) {
                        new RefreshToken(CP,mContext).RefreshToken();

                    }
                    else {

                        String string = "NULL";
                        try {
                            byte[] bytes = response.body().bytes();
                            string = new String(bytes);

                        }catch (IOException e)
                        {
                            e.printStackTrace();
                        }catch (NullPointerException e)
                        {

                        }
                        try {
                            if (!TextUtils.isEmpty(string)) {

                                try {
                                    JSONObject jsonResults = new JSONObject(string);
                                    String status = jsonResults.getString("status");
                                    if (status.equals("true")) {
                                        String rate = jsonResults.getString("rate");
                                        String strBalance=jsonResults.getString("balance");
                                        double ratepercall=0.0;
                                        double balance=0.0;
                                        // Balance is parsed first: if it is not a number, both
                                        // values stay 0.0; if only the rate is bad, the parsed
                                        // balance is kept and the rate stays 0.0.
                                        try {
                                            balance = Double.parseDouble(strBalance);
                                            ratepercall = Double.parseDouble(rate);
                                        }catch (NumberFormatException e)
                                        {

                                        }
                                        // If "message" is missing, the JSONException skips all
                                        // three assignments below, so HDSupport is either fully
                                        // updated or not touched.
                                        String message = jsonResults.getString("message");
                                        HDSupport.accountBalance=balance;
                                        HDSupport.ratePercall=ratepercall;
                                        HDSupport.message=message;
                                    }
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailure(retrofit2.Call<ResponseBody> call, @NonNull Throwable t) {
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}

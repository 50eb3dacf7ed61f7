/*
 * Loads the credit packs for the stored country code and shows up to three of them on the screen.
 * AllCreditValues checks connectivity, shows a progress bar, Base64-encodes a full request URL and
 * sends it as the parameter of an asynchronous call. The callback parses a JSON array of credits
 * and price pairs into CreditItem objects and appends them to the shared HDSupport.AllCreditsList.
 * It then fills the three buttons and two text views passed to the constructor from that list.
 * Most failure paths end in a short "Please try again" toast.
 */
package calsatra.calls.stripePurchasePack;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
import calsatra.calls.utils.CustomDisplay;
import calsatra.calls.utils.CustomProgressBar;
import calsatra.calls.tinkerSupport.InternetConnection;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fetch the credit information and set it to text view and button
 */
public class CreditsToPurchaseMethod {

    /**
     * The callback writes into these views, so all five must be non-null whenever a response with
     * at least one pack arrives.
     */
    public Button btnCreditAmount1, btnCreditAmount2, btnCreditAmount3;
    public TextView txtCreditAmount1, txtPriceMain;
    public Context mContext;
    /**
     * AllCreditValues assigns this before sending the request, and each callback dismisses
     * whatever this field holds when it runs.
     */
    public CustomProgressBar pd;

    public CreditsToPurchaseMethod(Context mContext, Button btnCreditAmount1, Button btnCreditAmount2, Button btnCreditAmount3, TextView txtCreditAmount1, TextView txtPriceMain) {
        this.mContext = mContext;
        this.btnCreditAmount1 = btnCreditAmount1;
        this.btnCreditAmount2 = btnCreditAmount2;
        this.btnCreditAmount3 = btnCreditAmount3;
        this.txtCreditAmount1 = txtCreditAmount1;
        this.txtPriceMain = txtPriceMain;
    }



    /**
     * Returns before any view changes, because the result arrives later through the callback. When
     * the device is offline it only shows a toast.
     */
    public void AllCreditValues() {

        InternetConnection connection = new InternetConnection(mContext);
        CustomPreferences preferences = new CustomPreferences(mContext);
        if (connection.isConnectingToInternet()) {

            pd = new CustomProgressBar(mContext);
            pd.ProgressBarShow();

            // Starts as an empty array so the encode step below still has bytes to work with if
            // the UTF-8 conversion throws.
            byte[] data = new byte[0];
            try {
                // The request goes to the API domain, while the URL carried inside it is built
                // from the separate domain URL preference on the next line.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain()).build();

                // For example, country code 44 makes the URL end in the HDSupport.stripeApi path
                // followed by credits=all&countryCode=44.
                String url = HDSupport.https + preferences.getDomainurl() + HDSupport.stripeApi + "credits=all&countryCode=" + preferences.getCountryCode();
                try {
                    data = url.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Base64.DEFAULT breaks long output into lines and ends it with a newline, unlike
                // NO_WRAP. The encoded string is the only argument passed to the service.
                String encodedUrl = Base64.encodeToString(data, Base64.DEFAULT);

                APIService service = retrofit.create(APIService.class);
                // enqueue runs the call off the calling thread. On Android, Retrofit delivers
                // onResponse and onFailure on the main thread, which is why they can set the views
                // directly.
                service.initRequestWithParam(encodedUrl).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        // With the "NULL" placeholder, a failed read (or the null body of an
                        // error status) skips the empty-body toast and fails later in the JSON parse.
                        String responseString = "NULL";
                        try {
                            responseString = new String(response.body().bytes());
                        } catch (IOException | NullPointerException e) {
                            e.printStackTrace();
                        }


                        try {

                            // Only a truly empty body takes this branch. Both branches dismiss the
                            // progress bar before doing anything else.
                            if (TextUtils.isEmpty(responseString)) {
                                pd.ProgressBarDismiss();
                                new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
                            } else {

                                pd.ProgressBarDismiss();
                                try {
                                    // Expects a top-level array of objects, each with credits and
                                    // price keys. A missing key throws JSONException and stops the
                                    // loop, but the items added before it stay in the list.
                                    JSONArray info = new JSONArray(responseString);
                                    for (int i = 0; i < info.length(); i++) {

                                        JSONObject obj = info.getJSONObject(i);
                                        String strCredits = obj.getString("credits");
                                        String strLocalCurrency = obj.getString("price");

                                        // Keeps only the first space-separated word of credits, so
                                        // "500 Credits" becomes "500".
                                        String[] creditWords = strCredits.split(" ");

                                        CreditItem creditItem = new CreditItem();
                                        creditItem.setCredits(creditWords[0]);
                                        creditItem.setLocalCurrency(strLocalCurrency);

                                        // Appends to the static shared list, which this method
                                        // never clears, so the views below read whatever sits at
                                        // indexes 0 to 2 of that list.
                                        HDSupport.AllCreditsList.add(creditItem);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // After this toast, the code below still runs, so the views
                                    // can be filled from items already in the shared list.
                                    new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
                                }
                            }

                            // Up to three packs go on the buttons; a button without a pack is
                            // left blank. The first pack also fills the summary amount and the
                            // price.
                            if (HDSupport.AllCreditsList.size() != 0) {

                                btnCreditAmount1.setText(HDSupport.AllCreditsList.get(0).getCredits());
                                btnCreditAmount2.setText(HDSupport.AllCreditsList.size() > 1 ? HDSupport.AllCreditsList.get(1).getCredits() : "");
                                btnCreditAmount3.setText(HDSupport.AllCreditsList.size() > 2 ? HDSupport.AllCreditsList.get(2).getCredits() : "");
                                txtCreditAmount1.setText(HDSupport.AllCreditsList.get(0).getCredits());
                                txtPriceMain.setText(HDSupport.AllCreditsList.get(0).getLocalCurrency());
                            }
                        } catch (NumberFormatException e) {
                            // Only NumberFormatException is caught at this level; it is logged and
                            // no toast is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        t.toString();
                        // On a network or conversion failure, the progress bar is dismissed and
                        // the user sees the retry toast.
                        pd.ProgressBarDismiss();
                        new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
                    }
                });
            } catch (Exception e) {
                // Exceptions thrown while building or sending the request are logged and produce
                // no toast.
                e.printStackTrace();
            }
        } else {
            // When offline, no request is made and only the toast is shown.
            new CustomDisplay(mContext, "Please try again", Toast.LENGTH_SHORT).displayCustomToastColorPrimary();
        }
    }
}

/*
 * Fetches a remote configuration file, stores the API domain and stage it names, then asks the
 * user to close the app. Update shows a progress dialog and asynchronously requests
 * HDSupport.googleStorageInitial from HDSupport.googleStorageBase. On success it writes both
 * values into CustomPreferences, shows a dialog whose OK button finishes the Activity and exits
 * the process, and records the Wi-Fi state in networkType. The context is used by every step and
 * must be an Activity for the OK button to work.
 */
package calsatra.calls.Service;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import calsatra.calls.R;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerLibs.hdLibPreferences;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DomainUpdate {

    public ProgressDialog progressDialog;

    public String networkType;

    public Context context;



    /**
     * Common Constructor Initialization
     * @param context
     * @param preferences
     * @param libPreferences
     */
    public DomainUpdate(Context context, CustomPreferences preferences, hdLibPreferences libPreferences) {
        // Only the context is kept; the two preference arguments are not stored.
        this.context = context;
    }

    public void Update() {

        try {
            // The dialog is created before the request so both callbacks can dismiss it; onFailure
            // and the end of onResponse each do so.
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.circular_progress_bar));
            progressDialog.setMessage("loading..");
            progressDialog.show();

            Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.googleStorageBase).build();
            APIService api = retrofit.create(APIService.class);

            Call<ResponseBody> response = api.initRequestWithPath(HDSupport.googleStorageInitial);
            // The call is enqueued, so Update returns at once and every result arrives on these
            // callbacks.
            response.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "Oops! something went wrong. We couldn't connect to Calsatra network. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull final Response<ResponseBody> response) {

                    // Starts as "NULL" so a missing body (NullPointerException) or a read error
                    // leaves a non-empty string; that string then fails JSON parsing and is caught
                    // below, which skips all updates.
                    String response1 = "NULL";
                    try {
                        response1 = new String(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException no) {
                    }

                    if (!TextUtils.isEmpty(response1)) {

                        try {

                            JSONObject responseObject = new JSONObject(response1);

                            // getString throws JSONException if either key is missing, so nothing
                            // is saved and no dialog appears.
                            String apiDomain = responseObject.getString("apiDomain");
                            String stage = responseObject.getString("stage");

                            CustomPreferences preferences=new CustomPreferences(context);
                            preferences.setAPIDomain(apiDomain);
                            preferences.setAPIStage(stage);


                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.hd_common_dialog);

                            TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                            txtHeading.setText(context.getResources().getString(R.string.new_update));

                            TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                            Button btnOk = (Button) dialog.findViewById(R.id.btnOk);

                            txtMessage.setText(context.getResources().getString(R.string.new_update_message));
                            btnOk.setText(context.getResources().getString(R.string.ok));

                            // The cast requires the context to be an Activity; System.exit then
                            // ends the whole process after the Activity finishes.
                            btnOk.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ((Activity) context).finish();
                                    System.exit(0);
                                }
                            });
                            dialog.show();

                            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                            // Wi_Fi is chosen only when Wi-Fi info exists and its text shows it
                            // connected; a null result or any other state gives 3G.
                            if (networkInfo != null && networkInfo.toString().contains("WIFI") && networkInfo.toString().contains("/CONNECTED")){
                                DomainUpdate.this.networkType = "Wi_Fi";

                            }else {
                                DomainUpdate.this.networkType = "3G";

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    // Runs after every response path, including an empty or unparsable body.
                    progressDialog.dismiss();
                }
            });

        } catch (Exception e) {
            // Exceptions while building the dialog or the Retrofit client are only printed, and no
            // request is sent in that case.
            e.printStackTrace();

        }
    }


    @Nullable
    public String getFromPreference(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when the key has never been stored.
        String response = prefs.getString(key, "");
        return response;
    }


}

/*
 * Downloads the configuration file from the storage base with Retrofit, reads apiDomain and stage
 * from its JSON and saves both to preferences. blFinished is cleared before the request and set
 * when it ends by any path, and the launcher polls it.
 */
package calsatra.calls.ui.launcher;

import android.content.Context;

import calsatra.calls.LauncherBean.GetDomainItem;
import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Fetches the API domain and stage from the start-up configuration file.
 */
public class LauncherMethod {

    public Context context;
    public GetDomainItem domainItem = new GetDomainItem();
    /**
     * true once the last fetch has ended, whether or not it brought a domain
     */
    public boolean blFinished;

    public LauncherMethod(Context context) {
        this.context = context;
    }

    public LauncherMethod getInstance() {
        return this;
    }

    public void getDomainAPI() {
        // Cleared first so that a caller polling blFinished waits for this request, not an earlier
        // one.
        blFinished = false;
        Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.googleStorageBase).build();
        retrofit.create(APIService.class).initRequestWithPath(HDSupport.googleStorageInitial).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body, non-JSON text or a missing key throws here. The exception is
                    // only printed, so the stored values stay as they were and blFinished is still
                    // set. If apiDomain is present but stage is missing, the domain is saved and
                    // the stage is not.
                    JSONObject responseObject = new JSONObject(response.body().string());
                    domainItem.setApiDomain(responseObject.getString("apiDomain"));
                    CustomPreferences preferences = new CustomPreferences(context);
                    preferences.setAPIDomain(domainItem.getApiDomain());
                    preferences.setAPIStage(responseObject.getString("stage"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                blFinished = true;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                blFinished = true;
            }
        });
    }
}

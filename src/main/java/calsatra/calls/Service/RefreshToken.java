/*
 * Renews the stored access and refresh tokens with one asynchronous API call. RefreshToken()
 * checks connectivity, builds an OkHttp client whose interceptor puts two key headers on each
 * request, and hands that client to Retrofit. It then enqueues getRefreshToken with the stage,
 * user name, password and both current tokens, all read from CustomPreferences. The callback
 * parses the JSON reply and, when status is true, writes the new pair back to the same
 * preferences. Every failure is printed or ignored, so callers get no result and the old tokens
 * stay in place.
 */
package calsatra.calls.Service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import calsatra.calls.data.networks.APIService;
import calsatra.calls.tinkerSupport.CustomPreferences;
import calsatra.calls.tinkerSupport.HDSupport;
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

public class RefreshToken
{
    public Context context;

    /**
     * Only the context is kept; the preferences argument is not stored, and RefreshToken() builds
     * its own CustomPreferences from this context.
     */
    public RefreshToken(CustomPreferences preferences, Context context)
    {
        this.context = context;
    }

    public void RefreshToken()
    {
        boolean isOnline;
        InternetConnection cd = new InternetConnection(context);
        CustomPreferences preferences = new CustomPreferences(context);
        isOnline = cd.isConnectingToInternet();
        // When offline nothing is sent and the stored tokens are left as they are.
        if (isOnline)
        {
            try
            {
                HttpLoggingInterceptor httpLoggingInterceptor;
                httpLoggingInterceptor = new HttpLoggingInterceptor();
                // With level NONE the logging interceptor passes requests through without writing
                // any log output.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                OkHttpClient httpClient;
                HeaderEncryption headerEncryption = new HeaderEncryption(preferences);
                // This call comes before getEncryptionHeader is read two lines below. That header
                // value is Base64-encoded with NO_WRAP so no line break ends up inside the header.
                headerEncryption.setAESValue();

                String encodedHeader = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
                httpClient = new OkHttpClient().newBuilder().addInterceptor(new Interceptor()
                {
                    @Override
                    public Response intercept(Chain chain) throws IOException
                    {
                        Request original;
                        Request.Builder request;
                        original = chain.request();
                        // newBuilder starts from a copy of the original request, so its URL,
                        // method and body are kept; header() replaces any existing value of the
                        // same name instead of adding a second one.
                        request = original.newBuilder();
                        request = request.header("API-KEY", encodedHeader);
                        // Adds the API key header and sends the request on
                        return chain.proceed(request.header("X-API-Key", HDSupport.HEADER_X_API_KEY).build());
                    }
                }).addInterceptor(httpLoggingInterceptor).build();
                // The base URL is the HDSupport.https prefix joined to the stored domain; a
                // malformed result makes Retrofit throw, and the outer catch prints it.
                Retrofit retrofit = new Retrofit.Builder().baseUrl(HDSupport.https + preferences.getAPIDomain()).client(httpClient).build();
                APIService api = retrofit.create(APIService.class);

                final Call<ResponseBody> serverResponse = api.getRefreshToken(preferences.getAPIStage(), preferences.getUserName(), preferences.getPassword(), preferences.getAccessToken(), preferences.getRefreshToken());
                // enqueue returns at once and the reply arrives on this callback, so
                // RefreshToken() returns before any token is updated.
                serverResponse.enqueue(new Callback<ResponseBody>()
                {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response)
                    {
                        String server_response;
                        try
                        {
                            // body() is null for a non-success HTTP status, which leads to the
                            // NullPointerException branch. Either failure sets the text to NULL,
                            // which is not empty, so it reaches JSON parsing, fails there, and
                            // nothing is stored.
                            server_response = new String(response.body().bytes());
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            server_response = "NULL";
                        }
                        catch (NullPointerException e)
                        {
                            server_response = "NULL";
                        }
                        try
                        {
                            if (!TextUtils.isEmpty(server_response))
                            {
                                try
                                {
                                    JSONObject jsonObject;
                                    jsonObject = new JSONObject(server_response);
                                    String status;
                                    // getString throws when status is absent; on Android it also
                                    // turns a JSON boolean true into the text true, so both forms
                                    // pass the check below.
                                    status = jsonObject.getString("status");
                                    // Store the new tokens only when the server reports success
                                    if (status.equalsIgnoreCase("true"))
                                    {
                                        String access_Token;
                                        String refresh_Token;
                                        // Both tokens are read before either is saved, so a reply
                                        // missing refresh_token throws here and neither stored
                                        // value changes.
                                        access_Token = jsonObject.getString("access_token");
                                        refresh_Token = jsonObject.getString("refresh_token");
                                        preferences.setAccessToken(access_Token);
                                        preferences.setRefreshToken(refresh_Token);
                                    }
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t)
                    {

                    }
                });
            }
            catch (Exception e)
            {
                // Errors while building the client or enqueueing the call are only printed.
                e.printStackTrace();
            }
        }
    }
}

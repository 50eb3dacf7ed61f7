/*
 * Stand-in for the legacy app-indexing API (not served here). API plugs into the served
 * GoogleApiClient with a client that connects at once and reaches no service; AppIndexApi keeps
 * the actions that are under way.
 */
package com.google.android.gms.appindexing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("AppIndex.API",
            new Api.AbstractClientBuilder<LocalClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocalClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failed) {
                    // ClientSettings, options and the connection-failed listener are ignored, so
                    // this client can never report a failed connection, whereas a client of the
                    // library reports one when Google Play services can't be reached.
                    return new LocalClient(looper, callbacks);
                }
            }, new Api.ClientKey<LocalClient>());

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public final List<Action> started = new ArrayList<>();

        /**
         * Only records the action and returns nothing, unlike the library's start, which returns a
         * PendingResult of Status from the indexing service.
         */
        public void start(GoogleApiClient client, Action action) {
            started.add(action);
        }

        // the caller builds a new Action to end one, so the one under way is found by its type and page
        public void end(GoogleApiClient client, Action action) {
            for (Action under : started) {
                if (under.type.equals(action.type) && under.object.url.equals(action.object.url)) {
                    started.remove(under);
                    return;
                }
            }
        }
    }

    static class LocalClient implements Api.Client {
        private boolean connected;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks apiClient;

        LocalClient(Looper looper, GoogleApiClient.ConnectionCallbacks apiClient) {
            handler = new Handler(looper);
            this.apiClient = apiClient;
        }

        // the client asks from a worker thread and wants the answers on its own looper
        public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                    connected = true;
                    apiClient.onConnected(null);
                }
            });
        }

        public void disconnect() {
            handler.removeCallbacksAndMessages(null);
            connected = false;
        }
        public boolean isConnected() { return connected; }
        public boolean isConnecting() { return false; }
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) { }
        public boolean requiresSignIn() { return false; }
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) { }
        public boolean requiresAccount() { return false; }
        public boolean requiresGooglePlayServices() { return false; }
        public boolean providesSignIn() { return false; }
        public Intent getSignInIntent() { return null; }
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        public IBinder getServiceBrokerBinder() { return null; }
        public Feature[] getRequiredFeatures() { return new Feature[0]; }
        public String getEndpointPackageName() { return "calsatra.calls"; }
        public int getMinApkVersion() { return 0; }
        public Feature[] getAvailableFeatures() { return new Feature[0]; }
    }
}

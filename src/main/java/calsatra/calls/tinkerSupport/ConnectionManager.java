/*
 * ConnectionManagerMethod replaces the calling thread's StrictMode policy with one that permits
 * everything, network access included. The policy stays on that thread until it is changed again.
 */
package calsatra.calls.tinkerSupport;

import android.content.Context;
import android.os.StrictMode;

/**
 * Lets the request code that follows it use the network from the calling thread.
 */
public class ConnectionManager {

    public Context context;

    public ConnectionManager(Context context) {
        this.context = context;
    }

    public void ConnectionManagerMethod() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}

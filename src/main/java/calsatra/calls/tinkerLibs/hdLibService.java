/*
 * Ties the SIP core's lifetime to this service. onCreate starts the manager before marking the
 * service ready, and onDestroy clears readiness before tearing the manager down, so isReady is
 * true only while both exist. Binding is not offered.
 */
package calsatra.calls.tinkerLibs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the SIP core running: creating the service creates hdLibManager and its core, destroying
 * it tears them down again.
 */
public class hdLibService extends Service {
    private static hdLibService instance;

    public static boolean isReady() {
        return instance != null && hdLibManager.isInstanciated();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hdLibManager.createAndStart(this);
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        hdLibManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Holds the one SIP core for the process and the service context it was created with.
 * createAndStart builds the core once and pushes the stored settings and accounts from
 * hdLibPreferences onto it. destroy ends every call and drops the instance, after which
 * getInstance returns null and getLc throws. Calls are placed, answered and ended through the
 * instance's methods, and hdLibPreferences reaches its storage through the kept context.
 */
package calsatra.calls.tinkerLibs;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.mediastream.Log;

import calsatra.calls.R;

/**
 * Owns the SIP core while hdLibService runs: places, answers and ends calls on it.
 */
public class hdLibManager {
    private static hdLibManager instance;
    final Context mServiceContext;
    private final LinphoneCore mLc = new LinphoneCore();

    private hdLibManager(Context context) {
        mServiceContext = context;
    }

    public static synchronized void createAndStart(Context context) {
        if (instance == null) {
            instance = new hdLibManager(context);
            // Settings go on before accounts. Both read SharedPreferences through
            // hdLibManager.getInstance(), so instance must already be assigned here or they would
            // fail on null.
            hdLibPreferences.instance().applySettings(instance.mLc);
            hdLibPreferences.instance().applyAccounts(instance.mLc);
        }
    }

    public static synchronized void destroy() {
        if (instance != null) {
            for (LinphoneCall call : instance.mLc.getCalls()) {
                instance.mLc.terminateCall(call);
            }
            instance = null;
        }
    }

    public static boolean isInstanciated() {
        return instance != null;
    }

    public static synchronized hdLibManager getInstance() {
        return instance;
    }

    public static LinphoneCore getLc() {
        return getInstance().mLc;
    }

    public static LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        // Reads the field once into a local, so a concurrent destroy cannot null it between the
        // check and the use. Unlike getLc, this returns null instead of throwing.
        hdLibManager manager = instance;
        return manager == null ? null : manager.mLc;
    }

    /**
     * Calls the number at the SIP domain of account 0. A number that is empty or more than
     * digits with a leading "+" is refused with a toast.
     */
    public void newOutgoingCall(String to, String displayName) {
        try {
            if (to == null || !to.matches("\\+?[0-9]+")) {
                throw new LinphoneCoreException("Wrong number " + to);
            }
            LinphoneAddress address = LinphoneCoreFactory.instance()
                    .createLinphoneAddress("sip:" + to + "@" + hdLibPreferences.instance().getAccountDomain(0));
            address.setDisplayName(displayName);
            mLc.invite(address);
        } catch (LinphoneCoreException e) {
            Log.e("hdLibManager", e.getMessage());
            Toast.makeText(mServiceContext, mServiceContext.getString(R.string.warning_wrong_destination_address, displayName),
                    Toast.LENGTH_LONG).show();
        }
    }

    public boolean acceptCallIfIncomingPending() throws LinphoneCoreException {
        if (mLc.isIncomingInvitePending()) {
            mLc.acceptCall(mLc.getCurrentCall());
            return true;
        }
        return false;
    }

    public void terminateCall() {
        LinphoneCall call = mLc.getCurrentCall();
        if (call != null) {
            mLc.terminateCall(call);
        }
    }

    public String getUserAgent() {
        return mServiceContext.getString(R.string.app_name) + " Android " + Build.VERSION.RELEASE;
    }
}

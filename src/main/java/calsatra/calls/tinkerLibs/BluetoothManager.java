/*
 * Tracks whether a Bluetooth headset is connected by holding the headset profile proxy that the
 * system hands back. initBluetooth requests the proxy with the SIP manager's service context, so
 * it does nothing until hdLibManager exists. The proxy then arrives through onServiceConnected and
 * is dropped again in onServiceDisconnected.
 */
package calsatra.calls.tinkerLibs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;

/**
 * Watches the Bluetooth headset profile, so that a connected headset can be told apart.
 */
public class BluetoothManager implements BluetoothProfile.ServiceListener {
    private static BluetoothManager instance;
    private BluetoothHeadset mHeadset;

    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public boolean isBluetoothHeadsetAvailable() {
        try {
            // False until the proxy has connected, when no headset device is connected, or when
            // the system refuses the check for lack of permission.
            return mHeadset != null && !mHeadset.getConnectedDevices().isEmpty();
        } catch (SecurityException e) {
            return false;
        }
    }

    // Starts listening for the headset profile. Without an adapter or permission nothing happens.
    public void initBluetooth() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && hdLibManager.isInstanciated()) {
            try {
                adapter.getProfileProxy(hdLibManager.getInstance().mServiceContext, this, BluetoothProfile.HEADSET);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        mHeadset = (BluetoothHeadset) proxy;
    }

    @Override
    public void onServiceDisconnected(int profile) {
        mHeadset = null;
    }
}

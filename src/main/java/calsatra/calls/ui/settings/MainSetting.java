/*
 * instance() returns the static field, creating a MainSetting with new when it is null, so every
 * caller shares that one object.
 */
package calsatra.calls.ui.settings;

import android.app.Activity;

/**
 * The settings screen Logout is reached from; Logout closes it through instance().
 */
public class MainSetting extends Activity {

    public static MainSetting instance;

    public static MainSetting instance() {
        if (instance == null) {
            instance = new MainSetting();
        }
        return instance;
    }
}

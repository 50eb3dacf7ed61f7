/*
 * Each key's click listener takes the first character of its label. It sends that character as
 * DTMF when setPlayDtmf(true) was called and the SIP core exists, and appends it to the bound
 * AddressText if one was set. Either step is skipped on its own when its condition fails.
 */
package calsatra.calls.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.linphone.core.LinphoneCore;

import calsatra.calls.tinkerLibs.hdLibManager;

/**
 * A dial-pad key. A press writes its character (the first of its text) into the bound number
 * field and, when tones are on, sends it as DTMF through the SIP core.
 */
public class Digit extends MuliFontButton implements AddressAware {
    private AddressText mAddressText;
    private boolean mPlayDtmf;

    public Digit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // charAt(0) throws on an empty label, so every key needs text; a label such as 2
                // ABC sends 2.
                char key = getText().charAt(0);
                LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
                if (mPlayDtmf && lc != null) {
                    lc.sendDtmf(key);
                }
                if (mAddressText != null) {
                    mAddressText.append(String.valueOf(key));
                }
            }
        });
    }

    public void setPlayDtmf(boolean play_tones) {
        mPlayDtmf = play_tones;
    }

    @Override
    public void setAddressWidget(AddressText addressText) {
        mAddressText = addressText;
    }
}

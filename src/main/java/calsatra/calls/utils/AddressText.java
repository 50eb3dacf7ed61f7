/*
 * Adds nothing to MuliFontEditText; its type lets Digit keys be bound to it through
 * setAddressWidget.
 */
package calsatra.calls.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The dial-number field that the dial-pad keys write into.
 */
public class AddressText extends MuliFontEditText {
    public AddressText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

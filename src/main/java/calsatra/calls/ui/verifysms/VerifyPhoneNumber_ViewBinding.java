/*
 * Connects the edittext_otp field to VerifyPhoneNumber.onSMSTextChanged through a TextWatcher in
 * which only afterTextChanged does anything, and removes that watcher in unbind.
 */
package calsatra.calls.ui.verifysms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import calsatra.calls.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class VerifyPhoneNumber_ViewBinding implements Unbinder {
    public VerifyPhoneNumber target;

    public View otpView;
    public TextWatcher otpTextWatcher;

    @UiThread
    public VerifyPhoneNumber_ViewBinding(VerifyPhoneNumber target) {
        // Looks up the field within the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VerifyPhoneNumber_ViewBinding(final VerifyPhoneNumber target, View source) {
        this.target = target;

        View view;
        // The description names the bound method in the error raised when the field is not found
        // under source.
        view = Utils.findRequiredView(source, R.id.edittext_otp, "method 'onSMSTextChanged'");
        otpView = view;
        otpTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                target.onSMSTextChanged(editable);
            }
        };
        ((TextView) view).addTextChangedListener(otpTextWatcher);
    }

    @Override
    @CallSuper
    public void unbind() {
        VerifyPhoneNumber target = this.target;
        // A second unbind throws, since the first cleared target. The watcher is removed before
        // otpView is nulled, because that view is needed to remove it.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        ((TextView) otpView).removeTextChangedListener(otpTextWatcher);
        otpTextWatcher = null;
        otpView = null;
    }
}

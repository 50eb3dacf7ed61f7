/* Stand-in for the card payment SDK: the answer to a token request (see Stripe). */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onSuccess(Token token);

    void onError(Exception error);
}

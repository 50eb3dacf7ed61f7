/*
 * Stand-in for the card payment SDK (a billing service that can't be had here). It turns a card
 * into a token without any network. Like an account that has not paid, it declines every card
 * unless a test's own call to acceptCards(true) has switched it to accept valid cards.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private static boolean accepting;
    private static int issued;

    public static void acceptCards(boolean accept) {
        accepting = accept;
    }

    public Stripe(Context context, String publishableKey) {
    }

    public void createToken(final Card card, final TokenCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (card == null || !card.validateNumber() || !card.validateCVC()) {
                    callback.onError(new Exception("Your card's details are incomplete."));
                } else if (!accepting) {
                    callback.onError(new Exception("Your card was declined."));
                } else {
                    // The id counts up with each token and ends in the card's last four digits,
                    // unlike the SDK's opaque ids made by the server.
                    callback.onSuccess(new Token("tok_" + (++issued) + "_" + card.getLast4()));
                }
            }
        });
    }
}

/*
 * Declares the card, holder and address values a payment form supplies. The expiry month and year
 * are boxed Integers without @NonNull, and country is also unannotated.
 */
package calsatra.calls.stripePurchasePack;

import android.support.annotation.NonNull;

/**
 * An interface to a Stripe form.
 */
public interface PaymentForm {

    @NonNull String getCardNumber();
    Integer getExpMonth();
    Integer getExpYear();
    @NonNull String getCvc();
    @NonNull String getName();
    @NonNull String getEmail();
    @NonNull String getAddress();
    @NonNull String getCity();
    @NonNull String getZipCode();
    String getCountry();
}

/* Stand-in for the card payment SDK: card details with the SDK's checks (see com.stripe.android.Stripe). */
package com.stripe.android.model;

public class Card {

    private final String number;
    private final String cvc;

    /**
     * expMonth and expYear are dropped, unlike the SDK's Card, which keeps them for its expiry
     * checks.
     */
    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("[\\s-]", "");
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    /** 13 to 19 digits passing the Luhn check */
    public boolean validateNumber() {
        if (!number.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateCVC() {
        return cvc.matches("\\d{3,4}");
    }

    public String getLast4() {
        return number.length() < 4 ? number : number.substring(number.length() - 4);
    }
}

package calsatra.calls.stripePurchasePack;

/**
 * Store and retrieve the local currency and the number of credits
 */
public class CreditItem {

    /**
     * Both values stay strings. CreditsToPurchaseMethod stores only the first word of the credits
     * text here, e.g. "100".
     */
    public String strCredits, strLocalCurrency;

    public String getCredits() {
        return strCredits;
    }

    public String getLocalCurrency() {
        return strLocalCurrency;
    }

    public void setCredits(String strCredits) {
        this.strCredits = strCredits;
    }

    public void setLocalCurrency(String strLocalCurrency) {
        this.strLocalCurrency = strLocalCurrency;
    }
}

/*
 * Holds one credit offer as ten public fields, each with a plain getter and setter that do no
 * checking or conversion. Because the fields are public, callers can read or write them directly
 * and skip the accessors. Int fields read 0 and String fields read null until they are set.
 */
package calsatra.calls.models.responseModels;

public class GetAvailableCreditModel {

    public int credit;
    /**
     * credit_price and credit_price_cent are separate ints, and nothing in this class combines
     * them into one amount.
     */
    public int credit_price;
    public int credit_price_cent;
    public String credit_with_currency;
    public String currency;
    public String description;
    /**
     * processingfee and total are Strings, so a caller must parse them before doing any
     * arithmetic.
     */
    public String processingfee;
    public int product_id;
    /**
     * total is independent of the int price fields; setting one does not update the other.
     */
    public String total;
    public String type;

    public int getCredit() {
        return credit;
    }

    public int getCredit_price() {
        return credit_price;
    }

    public int getCredit_price_cent() {
        return credit_price_cent;
    }

    public String getCredit_with_currency() {
        return credit_with_currency;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public String getProcessingfee() {
        return processingfee;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public void setCredit_price(int credit_price) {
        this.credit_price = credit_price;
    }

    public void setCredit_price_cent(int credit_price_cent) {
        this.credit_price_cent = credit_price_cent;
    }

    public void setCredit_with_currency(String credit_with_currency) {
        this.credit_with_currency = credit_with_currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProcessingfee(String processingfee) {
        this.processingfee = processingfee;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }
}

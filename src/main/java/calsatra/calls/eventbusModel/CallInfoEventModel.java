/*
 * Bundles a call's cost, its duration in minutes, the balance after the call, the called number
 * and a message into one object. The constructor sets all five fields and each getter returns its
 * field as stored. The fields are public, so other code can still change them after construction.
 */
package calsatra.calls.eventbusModel;

public class CallInfoEventModel
{
    public Double callCost;
    public Double durationInMinute;
    /**
     * Unlike cost and duration, the balance is kept as text, so it is returned exactly as the
     * caller supplied it.
     */
    public String accountBalanceAfterCall;
    public String calledNumber;
    public String message;

    public CallInfoEventModel(Double callCost, Double durationInMinute, String accountBalanceAfterCall, String calledNumber, String message)
    {
        this.callCost = callCost;
        this.durationInMinute = durationInMinute;
        this.accountBalanceAfterCall = accountBalanceAfterCall;
        this.calledNumber = calledNumber;
        this.message = message;
    }

    public String getAccountBalanceAfterCall() {
        return accountBalanceAfterCall;
    }

    public Double getCallCost() {
        return callCost;
    }

    public String getCalledNumber() {
        return calledNumber;
    }

    public Double getDurationInMinute() {
        return durationInMinute;
    }

    public String getMessage() {
        return message;
    }
}

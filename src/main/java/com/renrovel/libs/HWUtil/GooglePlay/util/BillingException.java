package com.renrovel.libs.HWUtil.GooglePlay.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * A BillingException has an associated BillingResult (an error).
 * To get the result that caused this exception to be thrown,
 * call {@link #getResult()}.*/
public class BillingException extends Exception {
    BillingResult result;

    public BillingException(BillingResult resultCode) {
        // No underlying cause is recorded.
        this(resultCode, null);
    }
    public BillingException(int resultCode, String message) {
        this(new BillingResult(resultCode, message));
    }
    /**
     * The message comes from the result, so a null result fails here with a NullPointerException.
     */
    public BillingException(BillingResult resultCode, Exception cause) {
        super(resultCode.getMessage(), cause);
        result = resultCode;
    }
    public BillingException(int resultCode, String message, Exception cause) {
        this(new BillingResult(resultCode, message), cause);
    }

    /** Returns the billing result (error) that this exception signals. */
    public BillingResult getResult() { return result; }
}

package com.renrovel.libs.HWUtil.GooglePlay.util;

/**
 * The outcome of an in-app billing call: a response code and its message.
 */
public class BillingResult {
    int response;
    String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public String getMessage() { return message; }
}

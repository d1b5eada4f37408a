/*
 * Reports a string result together with a FacebookError value.
 */
package com.renrovel.libs.HWUtil.facebook;

/**
 * Generic result callback
 */

public interface ResultCallback {
    public void onResult(String result, FacebookError error);
}

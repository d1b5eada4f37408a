/*
 * Receives a Twitter login result: collected user data, an error, or both.
 */
package com.renrovel.libs.HWUtil.twitter;

import java.util.Map;

import objc.HWCore.jni.HWError;

public interface TwitterLoginCallback {
    /**
     * @param userData
     * @param error
     */
    void onResult(Map<String, Object> userData, HWError error);
}

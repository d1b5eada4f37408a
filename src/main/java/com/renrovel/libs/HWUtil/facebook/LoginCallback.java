/*
 * Receives either the collected user data with a null error, or a null map with an error.
 */
package com.renrovel.libs.HWUtil.facebook;

import java.util.Map;

import objc.HWCore.jni.HWError;

public interface LoginCallback {
    void onComplete(Map<String, Object> userData, HWError error);
}

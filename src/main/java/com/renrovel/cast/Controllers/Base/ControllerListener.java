package com.renrovel.cast.Controllers.Base;

import java.util.HashMap;

import objc.HWCore.jni.HWError;

/**
 * Host side of a controller: receives action keys, optionally with a data map, and errors.
 */
public interface ControllerListener {
    /**
     * Notify delegate about event action
     */
    void onAction(String key);

    /**
     * Notify delegate about event action with specified params
     */
    void onActionWithData(String key, HashMap<String, Object> params);

    /**
     * Notify delegate about some error in controller
     */
    void onError(HWError error);
}

package com.briroto.android.hal.activity;

import com.briroto.android.hal.gms.common.PlayServicesResult;

import java.lang.reflect.Method;

/**
 * Gives access to the error code of a Play Services result object through reflection.
 */
public class ActivityRecognitionResultWrapper extends PlayServicesResult {

    /**
     * Stays null until load() succeeds, so isAvailable() reports false when Play Services cannot
     * be found.
     */
    public static Class<?> resultClass = null;
    private static Method getErrorCodeMethod = null;

    private Object result = null;

    public ActivityRecognitionResultWrapper(Object result) {
        // Keep a reference to the remote result
        this.result = result;
    }

    public static boolean isAvailable() {
        return resultClass != null;
    }

    @Override
    public int getCode() {
        // Returned whenever the reflective call fails, including when load() never set
        // getErrorCodeMethod.
        int code = 8;

        // Attempt to use the result to get the error code
        try {
            // A null argument array is accepted by Method.invoke for a no-argument method.
            code = (Integer) getErrorCodeMethod.invoke(result, (Object[]) null);
        }
        catch (Throwable t) {
            // Default will be used
        }

        return code;
    }

    /**
     * Loading the class is enough for isAvailable(), even if the method lookup after it then
     * fails.
     */
    public static boolean load() {
        // Try to load the classes and methods we need to interoperate with ActivityRecognitionResult
        boolean result = false;
        try {
            // Class for the activity recognition result itself
            resultClass = Class.forName("com.google.android.gms.location.ActivityRecognitionResult");

            // Get accessor for interesting properties
            getErrorCodeMethod = resultClass.getMethod("getErrorCode", (Class[]) null);

            // Success!
            result = true;
        }
        catch (Throwable t) {
            // No Play Services available
        }

        return result;
    }
}

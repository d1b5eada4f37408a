package com.renrovel.cast.BLL.errors;

import com.renrovel.cast.android.R;

import objc.HWCore.jni.HWError;

/**
 * The message shown for a routing or search error, by its code; unknown codes read as "address
 * not found".
 */
public class ErrorMessageResolver {

    public static int getErrorMessage(HWError error) {
        switch (error.getCode()) {
            case 3000:
                return R.string.error_3000_message;
            case 3022:
                return R.string.error_3022_message;
            case 3023:
                return R.string.error_3023_message;
            case 3024:
                return R.string.error_3024_message;
            default:
                return R.string.error_3021_message;
        }
    }
}

package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * onStart precedes onComplete; the cookie is passed back with the result.
 */
public interface RequestCallback extends Common
{
    void onStart();
    void onComplete(boolean successful, int statusCode, String responseText, Common cookie);

    void onCancel();
}

package com.briroto.android.api;

import com.briroto.android.core.Builder;

/**
 * The keys of ShareKeys, plus the ticket visibility keys: the mode (open or closed) and its etag.
 */
public class ExtendedShareKeys extends ShareKeys {
    public static String modeKey() {
        return Builder.createString("mode");
    }
    public static String etagKey() {
        return Builder.createString("etag");
    }
    public static String openMode() {
        return Builder.createString("open");
    }
    public static String closedMode() {
        return Builder.createString("closed");
    }
}

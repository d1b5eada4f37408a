package com.briroto.android.hal;

/**
 * The point HttpConnection.send passes before each request goes out. No hook is installed in
 * this SDK, so nothing runs there.
 */
public final class HttpHooks
{
    private HttpHooks()
    {
    }

    public static void beforeSend(Object request)
    {
    }
}

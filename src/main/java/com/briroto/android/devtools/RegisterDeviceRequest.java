/*
 * Wraps a device-info object into a Gateway.registerDevice request of the form {method, params},
 * which DebuggerSession sends first each time the socket opens.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/* package */ class RegisterDeviceRequest
{
    public static Node wrapRegisterDevice(Node hDeviceInfo)
    {
        Node hRequest = Builder.create(2);

        hRequest.put(StringUtil.literal("method"), StringUtil.literal("Gateway.registerDevice"));
        hRequest.put(StringUtil.literal("params"), hDeviceInfo);

        return hRequest;
    }
}

package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Sends text messages; sendSms reports whether the message was accepted, getSendStatus whether
 * sending is possible now (1) or not (3).
 */
public interface Requester extends Common
{
    int getSendStatus();
    boolean sendSms(String destination, String text, RequestCallback callback);
}

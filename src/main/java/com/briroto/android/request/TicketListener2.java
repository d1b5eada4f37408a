/*
 * Callback interface, also an Identity, reporting completion with status, code and reason, plus
 * single nodes, key-value pairs, timestamps and phased messages.
 */
package com.briroto.android.request;

import com.briroto.android.api.Message2;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

public interface TicketListener2 extends Identity
{
    void onComplete(boolean status, int code, Message2 reason);
    void onNode(Node obj);
    void onPair(String key, String value);
    void onTimestamp(String field, long value);
    void onMessage(int phase, Message2 message);
}

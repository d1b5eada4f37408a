package com.briroto.android.request;

import com.briroto.android.api.Chat;

/**
 * A Chat that can also take message fields, plus text.
 */
public interface ChatSink extends Chat, MessageSink
{
    void setText(String text);
}

/*
 * Clock tied to a session, with an offset, a token, a LocationSink listener and a settable current
 * time.
 */
package com.briroto.android.request;

import com.briroto.android.api.Clock;

public interface TicketSink extends Clock
{
    void setSession(BrirotoSession session);

    void setOffset(long offset);

    void reset();

    void setToken(Token token);

    void attach(BrirotoSession host);

    void detach();

    void setListener(LocationSink listener);

    void setNow(long now);
}

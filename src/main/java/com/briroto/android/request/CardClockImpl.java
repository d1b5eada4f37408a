/*
 * Keeps a millisecond time value for a card member and, when it changes, notifies a listener and a
 * token about the attached session. attach or setSession supplies the session. detach or reset
 * drops the session and the listener but keeps the token. setOffset is just another route into
 * setNow, so an offset is stored as the absolute time.
 */
package com.briroto.android.request;

/**
 * Implements Clock for a card.
 */
class CardClockImpl implements TicketSink
{
    private long now;
    private BrirotoSession host;
    private LocationSink listener;
    private Token token;

    public CardClockImpl()
    {
        now = 0;
    }

    @Override
    public long getEpochMillis()
    {
        return now;
    }

    @Override
    public void attach(BrirotoSession host) {
        this.host = host;
    }

    @Override
    public void detach() {
        listener = null;
        host = null;
    }

    @Override
    public void setListener(LocationSink listener)
    {
        this.listener = listener;
    }

    @Override
    public void setSession(BrirotoSession session)
    {
        attach(session);
    }

    @Override
    public void reset()
    {
        detach();
    }

    @Override
    public void setOffset(long offset)
    {
        setNow(offset);
    }

    @Override
    public void setToken(Token token)
    {
        this.token = token;
    }

    @Override
    public void setNow(long now)
    {
        // Setting the same value again fires nothing. With no session attached, the new time is
        // still stored, but neither the listener nor the token is told, and the change is not
        // replayed on a later attach.
        if (now != this.now)
        {
            // Capture new time.
            this.now = now;

            // Trigger event.
            if ((null != host) && (null != listener))
            {
                listener.dispatch(host);
            }
            if ((null != host) && (null != token))
            {
                token.attach(host);
            }
        }
    }
}

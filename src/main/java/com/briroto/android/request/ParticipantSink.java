package com.briroto.android.request;

import com.briroto.android.api.BrirotoContext;
import com.briroto.android.api.Participant;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Resettable;

/**
 * A resettable Participant with setters for its fields, session, sender and state.
 */
public interface ParticipantSink extends Resettable, Participant
{
    String getUrl();

    void setStatus(int status);

    void setJoinTime(long time);

    void setSender(Sender sender);

    void setContext(BrirotoContext context);

    void setSession(BrirotoSession session);

    /**
     * Merges another participant into this one within the given session.
     */
    void merge(BrirotoSession session, ParticipantSink participant);

    void setState(ParticipantState state);

    void setFlags(boolean visible, boolean active);

    void setPriority(int priority);

    void setLastUpdate(long time);

    void setCount(int count);

    void setLimit(int limit);

    void setId(String id);

    void setName(String name);

    void setLabel(String label);

    void setUrl(String url);

    void setKey(String key);

    void setNote(String note);

    void setPhone(String phone);

    void setEmail(String email);

    BrirotoSession getSession();

    String getId();

    ParticipantState getState();

    Sender getSender();
}

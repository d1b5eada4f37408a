/*
 * Declares the operations of a card controller on top of ItemCollection: handling an invite for a
 * ticket, resolving a participant record to a Contact, binding and releasing a session, and
 * listener, event-dispatch and attribute calls.
 */
package com.briroto.android.request;

import com.briroto.android.api.Invite;
import com.briroto.android.api.ItemCollection;
import com.briroto.android.api.Ticket;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;

public interface CardController extends ItemCollection
{
    public boolean processInvite(Ticket ticket, Invite invite);
    public Contact getContact(ParticipantSink participant);
    public void setSession(BrirotoSession session);
    public void stop();

    void attach(BrirotoSession owner);

    void detach();

    /**
     * Takes the same arguments as processInvite.
     */
    boolean dispatchAction(Ticket ticket, Invite invite);

    Contact resolveData(ParticipantSink record);

    boolean addListener(EventListener listener);

    void dispatchEvents(Briroto briroto, int eventType, int eventSubtype, Object payload);

    void removeItem(long propertyKey);

    void addObserver(Container container);
}

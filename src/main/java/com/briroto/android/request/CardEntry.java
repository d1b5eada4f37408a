package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Peer;
import com.briroto.android.api.TicketRef;
import com.briroto.android.api.Invite;
import com.briroto.android.hal.StringUtil;
import java.util.Enumeration;

/**
 * Card data holder with listeners and attributes.
 */
class CardEntry implements TicketBuilder {
    /**
     * Created time.
     */
    private long startTime;

    /**
     * Expiry time.
     */
    private long endTime;

    /**
     * Invite data.
     */
    private Invite owner;

    /**
     * Invite identifier.
     */
    private String title;

    /**
     * Sender value.
     */
    private String subtitle;

    /**
     * From identity.
     */
    private Peer primaryAction;

    /**
     * To identity.
     */
    private Peer secondaryAction;

    /**
     * Delegate object.
     */
    private CommonSink delegate;

    /**
     * Create a new CardEntry object.
     */
    public CardEntry() {
        // The delegate holds both the listeners and the key/value attributes for this card.
        delegate = new CommonSink(StringUtil.literal("CardActivity"));
    }

    /**
     * @return Created time value
     */
    @Override
    public long getStartTime() {
        return startTime;
    }

    /**
     * @return Expires time value
     */
    @Override
    public long getEndTime() {
        return endTime;
    }

    /**
     * @return Invite data
     */
    @Override
    public Invite getTicketRef() {
        return owner;
    }

    /**
     * @return Invite identifier
     */
    @Override
    public String remove() {
        // Despite the name, this does not remove anything; it returns the invite identifier.
        // InviteSyncTask treats an empty result as "not yet created on the server".
        return title;
    }

    /**
     * @return Sender value
     */
    @Override
    public String getSender() {
        return subtitle;
    }

    /**
     * @return From identity
     */
    @Override
    public Peer getFrom() {
        return primaryAction;
    }

    /**
     * @return To identity
     */
    @Override
    public Peer getTo() {
        return secondaryAction;
    }

    /**
     * Sets the created time.
     */
    @Override
    public void setCreated(long started) {
        startTime = started;
    }

    /**
     * Sets the expiry time.
     */
    @Override
    public void setExpires(long ended) {
        endTime = ended;
    }

    /**
     * Sets the invite data.
     */
    @Override
    public void addMember(Invite origin) {
        // This overwrites the single invite reference rather than adding to a list.
        owner = origin;
    }

    /**
     * Sets the invite identifier.
     */
    @Override
    public void setKey(String destination) {
        title = destination;
    }

    /**
     * Sets the sender value.
     */
    @Override
    public void setLabel(String vin) {
        subtitle = vin;
    }

    /**
     * Sets the from identity.
     */
    @Override
    public void addTicket(TicketRef primary) {
        // The add and remove methods here are plain setters. removeTicket stores its argument as
        // the "to" identity.
        primaryAction = primary;
    }

    /**
     * Sets the to identity.
     */
    @Override
    public void removeTicket(TicketRef secondary) {
        secondaryAction = secondary;
    }

    /**
     * Adds an object that will be notified when events occur.
     *
     * @param listener object to be added as a listener
     *
     * @return true if the listener was successfully added
     */
    @Override
    public boolean addListener(EventListener listener) {
        return delegate.addListener(listener);
    }

    /**
     * Removes an object from the list to be notified when events occur.
     *
     * @param listener object to be removed as a listener
     *
     * @return true if the listener was successfully removed
     */
    @Override
    public boolean removeListener(EventListener listener) {
        return delegate.removeListener(listener);
    }

    /**
     * Returns all current listeners.
     *
     * @return Collection object containing the listeners
     */
    @Override
    public Collection2<EventListener> getListeners() {
        return delegate.getListeners();
    }

    @Override
    public boolean containsListener(EventListener listener) {
        return delegate.containsListener(listener);
    }

    /**
     * Dispatches an event to all listeners.
     *
     * @param briroto   Source of the event
     * @param type      Type of event
     * @param code      Event code
     * @param ref       Reference object
     */
    @Override
    public void onEvent(Briroto briroto, int type, int code, Object ref) {
        // The event source is passed through StringUtil.ref rather than as a bare this.
        delegate.eventsOccurred(StringUtil.wrap(this), briroto, type, code, ref);
    }

    /**
     * Returns true if the data collection contains the given key.
     *
     * @param key   Key to look for
     *
     * @return true if the data collection contains the key.
     */
    @Override
    public boolean containsKey(long key) {
        return delegate.hasAttribute(key);
    }

    /**
     * Places a new value into the data collection using the specified key.
     *
     * @param key       Name to associate with the object
     * @param value     Object to store in the data collection
     */
    @Override
    public void put(long key, Object value) {
        delegate.setAttribute(key, value);
    }

    /**
     * Gets an object from the data collection using the key.
     *
     * @param key       Name associated with object
     *
     * @return Object associated with the key
     */
    @Override
    public Object get(long key) {
        return delegate.getAttribute(key);
    }

    /**
     * Removes a value from the data collection.
     *
     * @param key Name associated with value
     */
    @Override
    public void remove(long key) {
        delegate.removeAttribute(key);
    }

    /**
     * Returns an enumeration of the data collection's keys.
     *
     * @return Enumeration of the keys
     */
    @Override
    public Enumeration<Long> keys() {
        return delegate.getAttributeKeys();
    }

    /**
     * Copies attributes from the given container.
     *
     * @param keysAndValues     Source of the attributes
     */
    @Override
    public void putAll(Container keysAndValues) {
        // Attributes are copied from the given container into the delegate; how existing keys are
        // treated depends on the delegate.
        delegate.copyAttributesFrom(keysAndValues);
    }

}

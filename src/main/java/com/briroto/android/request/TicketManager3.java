package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.api.Container;
import com.briroto.android.api.Directory;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Account;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.api.EventListener;

/**
 * This provides the top level container for tickets.
 */
public interface TicketManager3 extends Directory {
    /**
     * Adds an entry.
     * @param container Object to add.
     * @param scope Scope of the entry.
     * @param priority Priority of the entry.
     * @param obj Invite of the entry.
     */
    void addEntry(Container container, String scope, int priority, Invite obj);

    /**
     * Enables or disables the manager.
     * @param value true to enable.
     */
    void setEnabled(boolean value);

    /**
     * Sets the origin.
     * @param value The origin.
     */
    void setOrigin(Node value);

    /**
     * Sets the target.
     * @param value The target.
     */
    void setTarget(Node value);

    /**
     * Sets the user's current position.
     * @param value The current position.
     */
    void setPosition(Node value);

    /**
     * Sets whether changes to tickets are synced.
     * @param value true to enable.
     */
    void setSynced(boolean value);

    /**
     * Returns true if the specified channel is allowed to edit
     * the ticket.
     * @param channel Originating channel.
     */
    boolean canEdit(AccountSink channel);

    /**
     * Returns true if the specified channel is allowed to see
     * the ticket.
     * @param channel Originating channel.
     */
    boolean isAllowed(AccountSink channel);

    /**
     * Returns current ticket.
     * @return current ticket
     */
    BrirotoSession getCurrent();

    /**
     * Forces any pending updates to be sent.
     */
    void flush();

    /**
     * Returns true if there are pending edits.
     * @return true if edits are pending.
     */
    boolean hasPending();

    /**
     * Clears all held tickets.
     */
    void clear();

    /**
     * Set current ticket
     * @param ticket
     */
    void setCurrent(BrirotoSession ticket);

    Collection2<Account> getItems();


    void detach();

    boolean isAttached();

    void setPaused(boolean paused);

    void reset();

    boolean addListener(EventListener listener);

    void dispatchEvent(Briroto briroto, int eventType, int code, Object obj);

    void removeValue(long key);

    void copyAttributesFrom(Container container);
}

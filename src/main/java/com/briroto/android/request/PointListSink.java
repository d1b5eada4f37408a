/*
 * Linked-account list that is also a Contacts object, an event source and a long-keyed attribute
 * map. Account requests start from calls keyed by a string, and their outcomes arrive through the
 * onAccount callbacks, each with a pending and an update PointSink. Accounts are looked up by key,
 * counted with an onlyVerified switch, or replaced as a whole list, and typed entries are read and
 * written by type and key.
 */
package com.briroto.android.request;

import com.briroto.android.api.BrirotoContext;
import com.briroto.android.api.Point;
import com.briroto.android.api.PointList;
import com.briroto.android.hal.VectorList;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.api.Container;
import java.util.Enumeration;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Location2;
import com.briroto.android.api.Message2;
import com.briroto.android.core.Node;

/**
 * The linked accounts of the session: the requests that add, unlink and refresh an account report
 * back here with the pending account and its update.
 */
public interface PointListSink extends PointList, com.briroto.android.api.Contacts
{
    boolean getName();

    Container startConfirmation(String key, Node params);

    Location2 requestAccount(String key, Node params);

    Location2 addAccount(String key, Node params, boolean startSharers);

    Location2 unlinkAccount(String key);

    Location2 refreshAccount(String key, Node params);

    Node getEntry(String type, String key);

    void setEntry(String type, String key, Node value);

    Location2 findAccount(String key);

    Collection2<Location2> getAccounts();

    int countAccounts(boolean onlyVerified);

    /**
     * The argument-free remove returns a boolean and differs from remove(long) below, which takes
     * a long key like the other attribute members.
     */
    boolean remove();

    boolean hasLinkedAccount(Invite invite);

    void attach(BrirotoSession flagship);

    void reset();

    void replaceAccounts(VectorList<Location2> newAccounts);

    void notifyMessage(Message2 message);

    void onAccountAdded(PointSink pending, PointSink update);

    void onAccountFailed(PointSink pending, PointSink update);

    void onAccountCancelled(PointSink pending, PointSink update);

    void onAccountExpired(PointSink pending, PointSink update);

    void onAccountReset(PointSink pending, PointSink update);

    void onAccountUpdated(PointSink pending, PointSink update);

    boolean addListener(EventListener listener);

    boolean removeListener(EventListener listener);

    Collection2<EventListener> getListeners();

    boolean containsKey(long key);

    void put(long key, Object value);

    Object get(long key);

    void remove(long key);

    Enumeration<Long> keys();

    void putAll(Container source);

    /**
     * Takes its four arguments in the same order as the listener call in
     * CommonSink.dispatchEvents.
     */
    void onEvent(Briroto source, int what, int why, Object ref);
}

/*
 * Extends StateController with charging, power and low-power queries, an active flag, a range
 * setter, session binding, state sending and long-keyed attributes. Its default methods are
 * aliases, so an implementation supplies only the abstract methods.
 */
package com.briroto.android.request;

import com.briroto.android.api.StateController;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.StateListener;
import com.briroto.android.hal.TrackingController;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import java.util.Enumeration;
import com.briroto.android.api.EventListener;

public interface CardSource extends StateController
{
    /**
     * setTicket, setSession, getTrackingController, start and stop forward to sendState, attach,
     * getTracker, refresh and detach respectively.
     */
    public default void setTicket(Ticket destination) { sendState(destination); }
    public default void setSession(BrirotoSession session) { attach(session); }
    public default TrackingController getTrackingController() { return getTracker(); }
    public StateListener getStateListener();
    public void refresh();
    public default void start() { refresh(); }
    public default void stop() { detach(); }

    boolean setRange(int min, int max);

    boolean isCharging();

    boolean isPowered();

    boolean isLowPowerMode();

    void enterLowPowerMode();

    boolean isActive();

    void setActive(boolean active);

    void updateState();

    void attach(BrirotoSession session);

    void detach();

    TrackingController getTracker();

    void sendState(Ticket ticket);

    boolean addListener(EventListener listener);

    void dispatchEvents(Briroto session, int type, int state, Object specific);

    boolean hasAttribute(long key);

    void setAttribute(long key, Object attribute);

    Object getAttribute(long key);

    void removeAttribute(long key);

    Enumeration<Long> getAttributeKeys();

    void copyAttributesFrom(Container source);
}

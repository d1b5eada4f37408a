/*
 * Tracks battery level and plug state from a TrackingController and turns them into a charging or
 * low-power mode for the attached session. attach must run first: it sets m_session and m_status
 * and evaluates the state at once, and most other methods dereference those fields until detach
 * nulls them. onStateChanged decides whether the mode flips, then notifies listeners and sends a
 * packed state number to the session diagnostics. updateState pauses or resumes the tracker and
 * starts or stops a watchdog timer. Listener and attribute calls are forwarded to a CommonSink,
 * which holds the listeners and attributes.
 */
package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.StateListener;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.TaskHandle;
import com.briroto.android.hal.TrackingController;
import java.util.Enumeration;

class BatteryMonitor implements CardSource, StateListener
{
    /**
     * Starts with the full 0..100 range and in charging mode; m_lastLevel of -1 means no level has
     * been reported yet.
     */
    public BatteryMonitor()
    {
        m_minLevel = 0;
        m_maxLevel = 100;
        m_lastLevel = -1;
        m_logger = new CommonSink(StringUtil.literal("BatteryManager"));
        m_charging = true;
        m_lowPower = false;
        m_pluggedIn = false;
        m_active = true;
    }

    //-----------------------------------------
    // Source
    //-----------------------------------------
    @Override
    public boolean setRange(int min, int max)
    {
        // Both bounds must lie in 0..100 and min must not exceed max; setRange(30, 20) returns
        // false and keeps the old range.
        boolean result = false;
        if (min >= 0 && min <= 100 &&
            max >= 0 && max <= 100 &&
            min <= max)
        {
            m_minLevel = min;
            m_maxLevel = max;

            // Calculate initial state
            if (null != m_status)
            {
                // Re-runs the level check against the new bounds, so a narrowed range can switch
                // the mode at once.
                onStateChanged(m_status.getLevel(), m_status.isPlugged(), m_status.isAvailable());
            }

            result = true;
        }
        return result;
    }

    @Override
    public boolean isCharging()
    {
        return m_charging;
    }

    @Override
    public boolean isPowered()
    {
        // Low-power mode also counts as powered, so this is false only when neither flag is set.
        return m_charging || m_lowPower;
    }

    @Override
    public boolean isLowPowerMode()
    {
        return m_lowPower;
    }

    @Override
    public void enterLowPowerMode()
    {
        // Only an attached session that is not charging and not already in low-power mode can
        // enter it, so repeated calls do nothing.
        if (null != m_session && !m_charging && !m_lowPower)
        {
            m_lowPower = true;

            if (m_session.getSessionStateImpl().isTrackingOn())
            {
                m_session.getEventDispatcher().finish();
            }

            // Notify listeners that the state changed
            dispatchEvents(m_session, 6, 1, null);

            // Send the new state
            sendState((Ticket)null);
        }
    }

    @Override
    public boolean isActive()
    {
        return m_active;
    }

    @Override
    public void setActive(boolean active)
    {
        // Ignored before attach, or when the value does not change, so updateState only runs on a
        // real change.
        if (null != m_session && active != m_active)
        {
            m_active = active;
            updateState();
        }
    }

    @Override
    public void updateState()
    {
        // True means pause tracking, if active, and start the watchdog; false means resume
        // tracking and stop the watchdog. m_session and m_status must be set.
        boolean shouldTurnOff = isChargingOrPlugged();
        if (shouldTurnOff)
        {
            if (m_active)
            {
                m_status.pause();
            }

            startWatchdogTimer();
        }

        if (!shouldTurnOff)
        {
            m_status.resume();
            stopWatchdogTimer();
        }
    }

    private boolean isChargingOrPlugged()
    {
        TicketController tc = m_session.getEventDispatcher();
        // True only when powered and either location sharing is on or the event dispatcher reports
        // itself active.
        return (isPowered() && (m_session.getSessionStateImpl().isSharingLocation() || tc.isActive()));
    }

    //-----------------------------------------
    // Event Handlers
    //-----------------------------------------
    @Override
    public void onStateChanged(int level, boolean plugged, boolean available)
    {
        // A negative level is ignored, as is any call before attach.
        if (null != m_session && level >= 0)
        {
            boolean reachedMax = (level >= m_maxLevel);
            boolean reachedMin = (level <= m_minLevel);

            // Keep the current mode only while below the max level, unplugged and available
            boolean charging = true;
            // Only while below the max, unplugged, available and with a nonzero min does the
            // previous mode carry over; otherwise the mode resets to charging. With range 20..80,
            // level 50 unplugged keeps the current mode, and level 85 forces charging.
            if (!reachedMax && !plugged && available && m_minLevel != 0)
            {
                charging = m_charging;
            }

            // Leave the mode once the min level is reached while unplugged
            if ((reachedMin && !plugged && available && m_minLevel > 0))
            {
                // At or below the min while unplugged, the mode is left: with min 20, level 15
                // unplugged sets charging to false. A min of 0 never triggers this, so the mode
                // stays charging.
                charging = false;
            }

            // Check if anything has changed
            if (charging != m_charging)
            {
                // Save new state
                m_charging = charging;

                if (m_charging)
                {
                    // Entering charging mode always clears low-power mode.
                    m_lowPower = false;

                    TicketController qc = m_session.getEventDispatcher();
                    qc.finish();
                }

                m_session.refreshActivity();
                Logger2.log(Logger2.LEVEL_INFO, "[BatteryManager.updateStatus] Changed");

                dispatchEvents(m_session, 6, 1, null);

                // Send the new state
                sendState((Ticket)null);
            }
            // or the level moved by at least two points
            else if (m_lastLevel == -1 || Math.abs(level - m_lastLevel) >= 2)
            {
                // Update the last mark
                m_lastLevel = level;

                // Level reports are throttled to moves of two points or more: after 50, a reading
                // of 51 sends nothing and 52 sends. m_lastLevel is not updated when the mode
                // changes.
                sendState((Ticket)null);
            }

            // See if we changed our plugged in state
            if (m_pluggedIn != plugged)
            {
                m_session.refreshActivity();
            }
            m_pluggedIn = plugged;

            Member state = m_session.getSessionStateImpl();
            // This is checked on every valid reading, not only when the plug state changes.
            if (state.isPointPlugged())
            {
                m_session.getEventDispatcher().setPaused(false);
            }
        }
    }

    @Override
    public void onFinished()
    {
        if (null != m_session)
        {
            // Reports a memory diagnostic with state "low" and whether the session is active.
            Node json = new Variant(2);
            json.putString(StringUtil.literal("state"), StringUtil.literal("low"));
            json.putString(StringUtil.literal("platform"), StringUtil.literal(m_session.isActive() ? "active" : "inactive"));
            m_session.getDiagnostics().report(StringUtil.literal("memory"), json);
        }
    }

    @Override
    public void attach(BrirotoSession session)
    {
        m_session = session;
        // The controller is created from the session's platform context, and this monitor is
        // registered as its listener before starting, so the first callbacks reach onStateChanged.
        m_status = HalFactory.createTrackingController(m_session.getContext().getContext());
        m_status.setListener(StringUtil.wrap(this));

        // Check status immediately
        m_status.start();
        onStateChanged(m_status.getLevel(),
                m_status.isPlugged(),
                m_status.isAvailable());
    }

    @Override
    public void detach()
    {
        // Detach from status
        stopWatchdogTimer();
        // Stops the timer first, because the timer holds the session's listener; the later nulling
        // makes isRunning and isReady return false.
        m_logger.removeAllListeners();
        m_status.stop();
        m_status.setListener(null);
        m_status = null;
        m_session = null;
    }

    @Override
    public void refresh()
    {
        if (null != m_status)
        {
            onStateChanged(m_status.getLevel(),
                    m_status.isPlugged(),
                    m_status.isAvailable());
        }
    }

    @Override
    public TrackingController getTracker()
    {
        return m_status;
    }

    @Override
    public StateListener getStateListener()
    {
        return StringUtil.wrap(this);
    }

    @Override
    public void sendState(Ticket ticket)
    {
        // Format is:
        // (battery level     << 4) |
        // (isPlugged         << 3) |
        // (charge status     << 1) |
        // (isForeground      << 0)

        // Turn charging state into a 3 level scale from highest to lowest
        int chargeStatus = (m_charging) ? 0 : ((m_lowPower) ? 1 : 2);

        // Packs the state into one number: bit 0 active, bits 1-2 charge status, bit 3 plugged,
        // and the level from bit 4. For level 50, plugged, in low-power mode and active: 2 + 8 +
        // 800 + 1 = 811. Charge status is at most 2, so addition gives the same result as OR.
        int state = (chargeStatus                  << 1) +
                ((m_status.isPlugged() ? 1 : 0)    << 3) +
                (m_status.getLevel()               << 4) +
                ((m_session.isActive() ? 1 : 0) << 0);

        Node json = new Variant(2);
        json.putNumber(StringUtil.literal("state"), state);
        m_session.getDiagnostics().report(ticket, StringUtil.literal("battery"), json);
    }

    //-----------------------------------------
    // EventDispatcher
    //-----------------------------------------
    @Override
    public boolean addListener(EventListener listener)
    {
        // Listener and attribute calls below are forwarded to m_logger without change.
        return m_logger.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return m_logger.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return m_logger.getListeners();
    }

    @Override
    public void dispatchEvents(Briroto session, int type, int state, Object specific)
    {
        // Send event notification out
        m_logger.eventsOccurred(StringUtil.wrap(this), session, type, state, specific);
    }

    //-----------------------------------------
    // Container
    //-----------------------------------------
    @Override
    public boolean hasAttribute(long key)
    {
        return m_logger.hasAttribute(key);
    }

    @Override
    public void setAttribute(long key, Object attribute)
    {
        m_logger.setAttribute(key, attribute);
    }

    @Override
    public Object getAttribute(long key)
    {
        return m_logger.getAttribute(key);
    }

    @Override
    public void removeAttribute(long key)
    {
        m_logger.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> getAttributeKeys()
    {
        return m_logger.getAttributeKeys();
    }

    @Override
    public void copyAttributesFrom(Container source)
    {
        m_logger.copyAttributesFrom(source);
    }

    private void startWatchdogTimer()
    {
        // Creating the timer only when none exists keeps repeated updateState calls from stacking
        // timers; each uses a 30000 ms period.
        if (null == m_watchdogTimer)
        {
            Logger2.log(Logger2.LEVEL_VERBOSE, "[BatteryManager.startWatchdogTimer]");
            m_watchdogTimer = HalFactory.createTimer(new WatchdogRunnable(m_session),
                    30000L, m_session.getListener());
            m_watchdogTimer.start();
        }
    }

    private void stopWatchdogTimer()
    {
        if (null != m_watchdogTimer)
        {
            // Stop timer
            Logger2.log(Logger2.LEVEL_VERBOSE, "[BatteryManager.stopWatchdogTimer]");
            m_watchdogTimer.cancel();
            m_watchdogTimer = null;
        }
    }

    //-----------------------------------------
    // WatchdogRunnable
    //-----------------------------------------
    private static class WatchdogRunnable implements Runnable
    {
        public WatchdogRunnable(BrirotoSession session)
        {
            // Store the state we need
            m_session = session;
            // The user and message managers are fetched once, when the runnable is built, and not
            // on each run.
            m_mediaSink = m_session.getUserManager();
            m_groupModel = m_session.getMessageManager();
        }

        @Override
        public void run()
        {
            // Nothing is done once the session has stopped running.
            if (m_session.isRunning())
            {
                m_groupModel.sync();

                boolean shouldTurnOff = m_session.getSessionStateImpl().isSharingLocation();
                // Recording follows the location-sharing flag on each run.
                m_mediaSink.setRecording(shouldTurnOff);

                m_session.getApiTrackerImpl().updateState();
            }
        }

        private BrirotoSession m_session;
        private UserController m_mediaSink;
        private GroupModel m_groupModel;
    }

    //-----------------------------------------
    // Container and StateController names for the members above
    //-----------------------------------------
    @Override
    public void onEvent(Briroto session, int type, int state, Object specific)
    {
        // The methods below are second names that call the matching methods above.
        dispatchEvents(session, type, state, specific);
    }

    @Override
    public void put(long key, Object attribute)
    {
        setAttribute(key, attribute);
    }

    @Override
    public void putAll(Container source)
    {
        copyAttributesFrom(source);
    }

    @Override
    public boolean containsKey(long key)
    {
        return hasAttribute(key);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return m_logger.containsListener(listener);
    }

    @Override
    public Object get(long key)
    {
        return getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return getAttributeKeys();
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        setActive(enabled);
    }

    @Override
    public boolean isEnabled()
    {
        return m_active;
    }

    @Override
    public boolean isInRange(int from, int into)
    {
        // With range 20..80, isInRange(25, 70) is true and isInRange(10, 70) is false.
        return (from >= m_minLevel) && (into <= m_maxLevel);
    }

    @Override
    public boolean isRunning()
    {
        return null != m_status;
    }

    @Override
    public boolean remove()
    {
        // Returns whether a session was attached; detach only runs in that case.
        boolean attached = (null != m_session);
        if (attached)
        {
            detach();
        }
        return attached;
    }

    @Override
    public void reset()
    {
        // Goes through setRange, so when a tracker exists the state is re-evaluated against
        // 0..100.
        setRange(0, 100);
    }

    @Override
    public boolean isReady()
    {
        return (null != m_session) && (null != m_status);
    }

    private int m_maxLevel;
    private int m_minLevel;
    /**
     * Last level sent in a state report, or -1 before the first report.
     */
    private int m_lastLevel;
    private TrackingController m_status;
    private BrirotoSession m_session;
    private CommonSink m_logger;
    private TaskHandle m_watchdogTimer;
    private boolean m_charging;
    private boolean m_lowPower;
    private boolean m_pluggedIn;
    private boolean m_active;
}

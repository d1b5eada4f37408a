package com.briroto.android.request;

import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.CollectorListener;
import com.briroto.android.core.Location;
import com.briroto.android.core.LocationCollector;
import com.briroto.android.core.LocationEvent;
import com.briroto.android.core.LocationListener;
import com.briroto.android.core.LocationProfile;
import com.briroto.android.core.LocationProvider;
import com.briroto.android.core.ProximityTrigger;
import com.briroto.android.core.Setting;
import com.briroto.android.core.SettingChangeListener;
import com.briroto.android.core.SettingListener;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

/**
 * Reference-counted owner of the location provider and collector; it picks a location profile from
 * session state and filters incoming locations.
 */
class LocationManager2 implements MediaSink, CollectorListener, LocationListener
{
    public LocationManager2()
    {
        this.resetProfiles();
        this.initAccuracy();
    }

    // Public location getters
    @Override
    public Location getLocation()
    {
        Location loc = location;
        if ((loc == null) && (session != null)) {
            // Without a current location the provider's last fix is used, but only if it passes
            // the same usability checks.
            loc = provider.getLastLocation();
            if (!isUsable(loc)) {
                loc = null;
            }
        }
        return loc;
    }

    @Override
    public int startLocation()
    {
        // Only the 0-to-1 transition tells the session that location usage changed.
        ++counter;
        if (1 == counter) {
            if (session != null) {
                session.refreshActivity();
            }
        }
        Logger2.log(Logger2.LEVEL_VERBOSE, "[LocationManager.startLocation] Counter: " + StringUtil.fromInt(counter));
        return counter;
    }

    @Override
    public int stopLocation(boolean force)
    {
        // Returns -1 when already stopped, so the counter never goes negative.
        if (0 == counter) {
            return -1;
        }
        if (force) {
            counter = 0;
        } else {
            --counter;
        }
        if (0 == counter) {
            if (session != null) {
                session.refreshActivity();
            }
        }
        Logger2.log(Logger2.LEVEL_VERBOSE, "[LocationManager.stopLocation] Counter: " + StringUtil.fromInt(counter));
        return counter;
    }

    @Override
    public void setLocationProvider(LocationProvider locationProvider)
    {
        // Clear the existing location provider state
        if (locationProvider != null) {
            // The running state is read before stopSampling clears it, so the new provider can be
            // restarted to match.
            boolean started = this.started;
            if (provider != null) {
                // Stop the existing provider
                this.stopSampling(false);
                // Clear the existing provider's listener
                provider.setListener((LocationListener) null);
            }

            // Switch over to the new provider
            provider = locationProvider;

            // Reset the new provider to its default state
            provider.stop();

            // Set our listener on the new provider
            provider.setListener(StringUtil.wrap(this));

            // Update the new provider's profiles
            updateProfile(true);

            // If they were started at all, re-start them on the new provider
            if (started) {
                this.startSampling();
            }
        }
    }

    @Override
    public void setLocationCollector(LocationCollector locationCollector)
    {
        if (locationCollector == null) {
            return;
        }

        Collection2<LocationEvent> backlog = null;
        if (collector != null)
        {
            collector.setListener((CollectorListener) null);
            // Events pending in the old collector are carried over to the new one so none are
            // lost.
            backlog = collector.getBacklog();
        }

        collector = locationCollector;
        collector.setListener(StringUtil.wrap(this));
        if (backlog != null) {
            collector.addBacklog(backlog);
        }

        if (location != null) {
            collector.setLocation(location);
        }
    }

    @Override
    public int getLocationState()
    {
        return state;
    }

    @Override
    public void setFilteringEnabled(boolean active)
    {
        enabled = active;
    }

    @Override
    public boolean isFilteringEnabled()
    {
        return enabled;
    }

    // Location handling helpers
    @Override
    public void reportLocationError(String text, int code)
    {
        // Only error codes 1 and 2 with a message are reported; code 1 maps to event 16, code 2 to
        // event 32.
        if ((session != null) && !StringUtil.isEmpty(text) && ((1 == code) || (2 == code))) {
            session.onLocationLost((Location) null);
            LocationEvent event = new LocationPoint(Double.NaN, Double.NaN, Double.NaN, Double.NaN, text);
            int flagCode = (1 == code) ? 16 : 32;
            dispatchEvents(session, 8, flagCode, event);
        }
    }

    @Override
    public void start(BrirotoSession brirotoSession)
    {
        // Store session reference
        session = brirotoSession;

        // Get extra dependencies
        timer = session.getSettingsStore();
        // start must run before any profile or sampling call, as those use the timer, card source
        // and session set here.
        cardSource = session.getApiTrackerImpl();

        // Place a listener on state changes
        stateListener = new LocationStateListener();
        Member ticketState = session.getSessionStateImpl();
        ticketState.addListener(stateListener);

        // Initialize the location provider
        ContextHolder context = session.getContextHolder();
        LocationProvider locationProvider = HalFactory.createLocationProvider(context.getContext());
        this.setLocationProvider(locationProvider);

        // Initialize the location collector
        LocationCollector locationCollector = ticketState.isForceBrirotoProximity() ? new ArrivalDetector(session.getListener()) : HalFactory.createGeofenceProvider(context.getContext());
        this.setLocationCollector(locationCollector);
    }

    @Override
    public void stop()
    {
        // Remove the session listener
        Member ticketState = session.getSessionStateImpl();
        ticketState.removeListener(stateListener);
        stateListener = null;

        // Reset all profiles and stop any active location sampling
        this.stopSampling(true);
        this.resetProfiles();

        // Remove listeners
        sink.removeAllListeners();

        // Clear dependencies and reference
        cardSource = null;
        timer = null;
        session = null;
    }

    @Override
    public void setActive(boolean active)
    {
        updateProfile(false);
    }

    // Pausing turns the location profiles on, resuming turns them off
    @Override
    public void setPaused(boolean pause)
    {
        enableProfiles(pause);
    }

    @Override
    public void setMuted(boolean allowed)
    {
        setFilteringEnabled(allowed);
    }

    @Override
    public void start()
    {
        restart();
    }

    @Override
    public void restart()
    {
        // On iOS the provider is only restarted while the session is active
        if (DeviceInfo.getOsName().equals("ios") && !session.isActive()) {
            return;
        }

        // Only restart when sampling is running
        if (started) {
            this.stopSampling(false);
            this.startSampling();
        }
    }

    @Override
    public void addLocationEvent(LocationEvent event)
    {
        collector.addEvent(event);
    }

    @Override
    public void removeLocationEvent(LocationEvent event)
    {
        collector.removeEvent(event);
    }

    @Override
    public void refresh(boolean restart)
    {
        if ((session == null)) {
            return;
        }

        // Only attempt to start according to current profile settings
        this.evaluateStart(restart);

        // Re-evaluate the active profile
        this.updateProfile(false);
    }

    @Override
    public LocationProvider getLocationProvider()
    {
        return provider;
    }

    @Override
    public LocationCollector getLocationCollector()
    {
        return collector;
    }

    // Location profile management
    public boolean shouldRun(int profileIndex, boolean eligible)
    {
        // Profile 0 runs only while someone holds startLocation; other profiles run when the
        // caller marks them eligible. Nothing runs without an available card source.
        return ((cardSource.isPowered())
                    && (((0 == profileIndex) && (counter > 0)) || eligible));
    }

    private void evaluateStart(boolean eligible)
    {
        // Start the location provider if it needs to be, otherwise make sure it's stopped
        int index = (null != currentProfile) ? currentProfile.getMode() : (session.isActive() ? 0 : 1);
        if (this.shouldRun(index, eligible)) {
            this.startSampling();
        } else {
            this.stopSampling(true);
        }
    }

    private void startSampling()
    {
        if (!started) {
            // Start up the sampler
            started = true;
            Logger2.log(Logger2.LEVEL_INFO, "[LocationManager] Started");

            // Start the provider sampling
            provider.start();
            collector.setLocation(location);
        }
    }

    private void stopSampling(boolean restart)
    {
        if (started) {
            // Stop the sampler
            started = false;
            Logger2.log(Logger2.LEVEL_INFO, "[LocationManager] Stopped");

            // Stop the provider sampling
            provider.stop();
            // Stopping drops the current location and injected mode, so the next fix is checked by
            // age again.
            location = null;
            injected = false;

            if (restart) {
                this.dispatchEvents(session, 8, 512, null);
            }
        }
    }

    private void resetProfiles()
    {
        profiles = new VectorList<LocationProfile>();
        profileIndex = -1;
        currentProfile = null;
    }

    @Override
    public void enableProfiles(boolean location)
    {
        if (location) {
            if (0 == profiles.size()) {
                // Four profiles are created, indexed 0 to 3, matching the range computeProfile
                // returns.
                for (int i=0; i<4; ++i) {
                    profiles.addElement(HalFactory.createLocationProfile(i));
                }
                this.updateProfile(true);
            }
        } else {
            if (0 != profiles.size()) {
                this.resetProfiles();
                // After disabling, currentProfile is null, so the provider receives a null profile
                // and the default accuracy applies.
                this.applyProfile();
            }
        }
    }

    @Override
    public boolean areProfilesEnabled()
    {
        return 0 != profiles.size();
    }

    @Override
    public boolean setProfile(LocationProfile profile)
    {
        // Make sure the index is in range
        int index = profile.getIndex();
        if ((index < 0) || (index >= profiles.size())) {
            return false;
        }

        // Look for any changes in the profile being updated
        profiles.setElementAt(profile, index);
        // A stored profile is only applied when it is the active index and differs from the
        // current one.
        if ((index != profileIndex) || ((null != currentProfile) && currentProfile.equals(profile))) {
            return true;
        }

        // Set the profile's settings immediately
        currentProfile = profile;
        this.applyProfile();
        return true;
    }

    @Override
    public LocationProfile getCurrentProfile()
    {
        return currentProfile;
    }

    @Override
    public LocationProfile getProfile(int index)
    {
        // Make sure the index is in range, otherwise return null
        if ((index < 0) || (index >= profiles.size())) {
            return null;
        }
        return profiles.elementAt(index);
    }

    @Override
    public void updateProfile(boolean releaseLocation)
    {
        // Nothing to do while profiles are disabled
        if (0 == profiles.size()) {
            return;
        }

        // If the profile hasn't changed and no update is forced, we're done
        int index = this.computeProfile();
        // releaseLocation forces the profile to be reapplied even when the index is unchanged.
        if ((index == profileIndex) && !releaseLocation) {
            return;
        }
        Logger2.log(Logger2.LEVEL_INFO, "[LocationManager.updateProfile] New profile: " + StringUtil.fromInt(index));

        // Set the profile's settings immediately
        profileIndex = index;
        currentProfile = profiles.elementAt(profileIndex);
        this.applyProfile();

        // Notify our SDK clients and the server as needed
        session.getDiagnostics().report(StringUtil.literal("location"), StringUtil.literal("profile"), StringUtil.fromInt(index));
        session.getApiTrackerImpl().setTicket((Ticket) null);
        this.dispatchEvents(session, 8, 256, currentProfile);
    }

    private int computeProfile()
    {
        // Without active tickets only the first two profiles are used
        if (!session.getMessageManager().hasPendingUpdatesSince(false))
        {
            // With no active tickets: 1 when the session is active, 0 otherwise.
            return (session.isActive()) ? 1: 0;
        }

        if (session.getSessionStateImpl().isSharingLocation())
        {
            // While sharing, profile 2 needs both server permission for high power and a charging
            // battery; otherwise 3.
            return ((session.getSessionStateImpl().isPointPlugged()) && (session.getApiTrackerImpl().isCharging())) ? 2 : 3;
        }

        int index = (session.getSessionStateImpl().isPointStreamLowPower() && session.getUserManager().getSelf().isVisible()) ? 3 : 2;
        if (session.isActive())
        {
            // An active session holding a location start always uses profile 3.
            return ((0 < counter) ? 3 : index);
        }
        else
        {
            return index;
        }
    }

    private void applyProfile()
    {
        this.evaluateStart(session.getSessionStateImpl().isSharingLocation());

        // Apply new profile information to the location provider and the accuracy filter
        provider.setLocationProfile(currentProfile);
        updateMaxAccuracy(currentProfile);
    }

    @Override
    public void injectLocation(Location loc)
    {
        // Injected locations are checked against the previous location instead of by age
        injected = true;
        // Unusable injected locations are still passed on, as rejected ones.
        this.handleLocation(loc, this.isUsable(loc));
    }

    // Provider fixes are passed on as usable or rejected ones
    @Override
    public void locationChanged(Location loc)
    {
        this.handleLocation(loc, this.isUsable(loc));
    }

    @Override
    public void stateChanged(int state)
    {
        this.setLocationState(state);
    }

    // State
    @Override
    public void setLocationState(int state)
    {
        // Only care about state changes after we have access to a briroto instance
        if ((session == null) || (state == this.state)) {
            return;
        }

        // Dispatch the appropriate state change event
        this.state = state;
        this.dispatchEvents(session, 8, 1, null);

        // Convert our internal state information into a string and report it
        String stateValue;
        switch (this.state)
        {
            case 2:
                stateValue = StringUtil.literal("denied");
                break;

            case 3:
                stateValue = StringUtil.literal("acquired");
                break;

            case 4:
                stateValue = StringUtil.literal("error");
                break;

            default:
                stateValue = StringUtil.literal("undetermined");
                break;
        }
        session.getDiagnostics().report(StringUtil.literal("location"), StringUtil.literal("state"), stateValue);
    }

    @Override
    public void notifyLocationDisabled(LocationEvent coords)
    {
        if (session != null) {
            dispatchEvents(session, 8, 16, coords);
        }
    }

    @Override
    public void notifyLocationDenied(LocationEvent coords)
    {
        if (session != null) {
            dispatchEvents(session, 8, 32, coords);
        }
    }

    // ProximityListener names the collector calls for the two notifications above.
    @Override
    public void arrived(ProximityTrigger trigger)
    {
        notifyLocationDisabled(trigger);
    }

    @Override
    public void departed(ProximityTrigger trigger)
    {
        notifyLocationDenied(trigger);
    }

    // Handle a new location response from a provider
    protected void handleLocation(Location loc, boolean forced)
    {
        // Only care about location updates if we have a valid session
        if (session == null) {
            return;
        }

        // Hand the location over to the session's thread when called from elsewhere
        if (!session.getListener().isCurrentThread()) {
            Logger2.log(Logger2.LEVEL_INFO, "[LocationManager] Worker thread location");
            Runnable task = new LocationUpdateTask(StringUtil.wrap(this), loc, forced);
            session.getListener().post(task);
            return;
        } else {
            session.getActivityTracker().setActive(true);
        }

        // Usable locations become current, others are only reported
        if (forced) {
            this.applyLocation(loc);
        } else {
            this.storeLocation(loc);
        }
    }

    // Update our current location with fresh data
    private void applyLocation(Location loc)
    {
        Logger2.logLocation(loc);
        location = loc;
        collector.setLocation(location);

        // Provide location to core library for any updates it needs to make
        session.onLocationChanged(loc);
    }

    // Disregard the location, but tell the core library anyway
    private void storeLocation(Location loc)
    {
        session.onLocationLost(loc);
    }

    // Determine when we're too inaccurate to be useful
    private void initAccuracy()
    {
        // Sets accuracy cutoff to our default value
        maxAccuracy = DEFAULT_ACCURACY;
    }

    private void updateMaxAccuracy(LocationProfile profile)
    {
        // Drop anything less accurate than N times the expected accuracy
        double expected = MIN_ACCURACY;
        if (null != profile)
        {
            expected = profile.getAccuracy();
            if (!(expected > MIN_ACCURACY)) {
                expected = profile.getFallbackAccuracy();
                if (!(expected > MIN_ACCURACY)) {
                    expected = MIN_ACCURACY;
                }
            }
        }
        // Expected accuracy is scaled by 2; e.g. a 150 m profile gives a 300 m cutoff, while 100 m
        // or less keeps the 200 m default.
        maxAccuracy = (expected <= MIN_ACCURACY) ? DEFAULT_ACCURACY: ACCURACY_SCALE * expected;
    }

    private boolean isUsable(Location loc)
    {
        // Discard invalid locations
        if ((null == loc) || !loc.isValid()) {
            return false;
        }

        // Without filtering every valid location is accepted
        if (!enabled) {
            return true;
        }

        return this.checkLocation((LocationSource) loc);
    }

    // Validate new locations before using them
    private boolean checkLocation(LocationSource newLocation)
    {
        long timestamp = timer.getTime();
        if (injected) {
            // Compare against existing locations when we have them
            if (location != null) {
                // Fail inaccurate locations that overlap the previous one
                double accuracy = (int) newLocation.getHAccuracy();
                double threshold = (int) location.getHAccuracy();
                double distance = newLocation.distanceTo(location);
                // Two fixes count as the same place when their distance is under the sum of their
                // accuracies.
                boolean sameLocation = (distance < (accuracy + threshold));
                if ((accuracy > maxAccuracy) && sameLocation) {
                    Logger2.log(Logger2.LEVEL_INFO, "[LocationManager] Bad location (hacc)");
                    return false;
                }

                // Fail impossible changes in position; timestamps are in ms, so scale to m/s
                double speed = 1000 * distance / (timestamp - location.getTime());
                if (speed > MAX_LOCATION_SPEED) {
                    Logger2.log(Logger2.LEVEL_INFO, "[LocationManager] Bad location (cspeed)");
                    return false;
                }
            }
        } else {
            // For non-injected locations, block anything older than 30 minutes
            long age = timestamp - newLocation.getTime();
            // MAX_AGE_MS is 1800000 ms, i.e. 30 minutes.
            if (age > MAX_AGE_MS) {
                Logger2.log(Logger2.LEVEL_INFO, "[LocationManager] Old location");
                return false;
            }
        }

        // Block malformed speeds
        newLocation.setTime(timestamp);
        float speed = newLocation.getSpeed();
        if ((speed < 0.0f) || (speed > MAX_LOCATION_SPEED)) {
            // Negative or implausible speeds become NaN rather than rejecting the whole location.
            newLocation.setSpeed(Float.NaN);
            Logger2.log(Logger2.LEVEL_INFO, "[LocationManager] Invalid speed");
        }

        return true;
    }

    // MediaSink property handling
    private TimerSink timer;
    private LocationProvider provider;
    private LocationCollector collector;
    private Location location;
    private LocationStateListener stateListener;
    private CardSource cardSource;
    private int counter = 0;
    private boolean enabled = true;
    private boolean injected = false;
    private int state = 1;
    private boolean started = false;
    private double maxAccuracy;
    private VectorList<LocationProfile> profiles;
    private int profileIndex;
    private LocationProfile currentProfile;

    // Briroto properties
    private BrirotoSession session;

    // Briroto events dispatcher
    private CommonSink sink = new CommonSink(StringUtil.literal("LocationManager"));

    private static final long MAX_AGE_MS = 1800000L;
    private static final int  DEFAULT_ACCURACY = 200;
    private static final int  ACCURACY_SCALE = 2;
    private static final int  MIN_ACCURACY = 100;
    // Highest plausible speed in m/s
    private static final float MAX_LOCATION_SPEED = 357.632f;

    // Private location state listener
    private static class LocationStateListener implements EventListener
    {
        @Override
        public void onEvent(Briroto briroto, int source, int code, Object alert)
        {
            // Bit 2 in the ticket-state event code triggers a location usage re-evaluation.
            if ((code & 2) != 0) {
                BrirotoSession session = (BrirotoSession) briroto;
                session.refreshActivity();
            }
        }
    }

    private static class LocationUpdateTask implements Runnable
    {
        public LocationUpdateTask(LocationManager2 manager, Location loc, boolean forced)
        {
            this.manager = manager;
            this.location = loc;
            this.forced = forced;
        }

        @Override
        public void run()
        {
            // Pass the new location along
            manager.handleLocation(location, forced);
        }

        private boolean forced;
        private LocationManager2 manager;
        private Location location;
    }

    // Briroto event dispatcher helpers
    @Override
    public boolean addListener(EventListener listener)
    {
        return sink.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return sink.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return sink.getListeners();
    }

    @Override
    public void dispatchEvents(Briroto theBriroto, int source, int code, Object extra)
    {
        sink.eventsOccurred(StringUtil.wrap(LocationManager2.this), theBriroto, source, code, extra);
    }

    // Common event and attribute storage helpers
    @Override
    public boolean containsKey(long key)
    {
        return sink.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        sink.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return sink.getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        sink.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return sink.getAttributeKeys();
    }

    @Override
    public void putAll(Container other)
    {
        sink.copyAttributesFrom(other);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return sink.containsListener(listener);
    }

    // Container's event entry point is the broadcast
    @Override
    public void onEvent(Briroto theBriroto, int source, int code, Object extra)
    {
        dispatchEvents(theBriroto, source, code, extra);
    }

    // api.Settings2 members under the names above
    @Override
    public int getLevel(boolean current)
    {
        return stopLocation(current);
    }

    @Override
    public Location getTime()
    {
        return getLocation();
    }

    @Override
    public LocationProfile getSetting(int name)
    {
        return getProfile(name);
    }

    @Override
    public void addListener(SettingListener listener)
    {
        setLocationProvider((LocationProvider) listener);
    }

    @Override
    public void addListener(SettingChangeListener listener)
    {
        setLocationCollector((LocationCollector) listener);
    }

    @Override
    public void setValue(String key, int value)
    {
        reportLocationError(key, value);
    }

    // A region broadcast: transition 1 (entered) or 2 (left) for the region id
    @Override
    public void onRegion(String regionId, int transition)
    {
        reportLocationError(regionId, transition);
    }

    @Override
    public boolean contains(Setting setting)
    {
        return setProfile((LocationProfile) setting);
    }

    @Override
    public int getCount()
    {
        return startLocation();
    }

    @Override
    public void setEnabled(boolean loggedIn)
    {
        setFilteringEnabled(loggedIn);
    }

    @Override
    public int getMaxLevel()
    {
        return getLocationState();
    }

    @Override
    public void setAutoSave(boolean isEnabled)
    {
        enableProfiles(isEnabled);
    }

    @Override
    public boolean isDirty()
    {
        return isFilteringEnabled();
    }

    @Override
    public LocationProfile getDefault()
    {
        return getCurrentProfile();
    }

    @Override
    public boolean isLoaded()
    {
        return areProfilesEnabled();
    }
}

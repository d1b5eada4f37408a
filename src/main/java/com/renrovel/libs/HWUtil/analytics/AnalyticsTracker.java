/*
 * Fans lifecycle calls out to a set of named analytics sinks, and gives subclasses helpers for
 * persistent boolean flags, one-shot delayed callbacks keyed by name, and named elapsed-time
 * measurements. Sinks, timers and timed calls are each held in a map keyed by a string, so
 * registering under an existing key replaces the earlier entry. Timer callbacks run on the timer's
 * own background thread, not on the thread that scheduled them.
 */
package com.renrovel.libs.HWUtil.analytics;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AnalyticsTracker {

    /**
     * AnalyticsCommonDataContextKey
     */
    
    public static final String CONTEXT_KEY = "AnalyticsCommonDataContextKey";
    
    /**
     * Initialized in constructor
     */
    
    protected Context context;
    protected Map<String, AnalyticsSink> trackers = new HashMap<>();
    protected Map<String, Timer> timers = new HashMap<>();
    protected Map<String, TimedCall> timedCalls = new HashMap<>();
    
    /**
     * Constructors
     */
    
    public AnalyticsTracker(Context context) {
        this.context = context;
    }

    /**
     * Interface
     */

    public void registerTracker(AnalyticsSink tracker) {
        // Keyed by getName(), so two sinks that report the same name leave only the later one
        // registered.
        trackers.put( tracker.getName(), tracker );
    }
    
    public void startAll() {
        
        for ( AnalyticsSink tracker : trackers.values() ) {
            tracker.start();
        }
        
    }
    
    /**
     * Pausing flushes each sink instead of stopping it, so the sinks stay ready for further
     * events.
     */
    public void pauseAll() {
        
        for ( AnalyticsSink tracker : trackers.values() ) {
            tracker.flush();
        }
        
    }
    
    public void stopAll() {
        
        for ( AnalyticsSink tracker : trackers.values() ) {
            tracker.stop();
        }

    }

    /**
     * An unset key reads as false, and markFlag only ever writes true, so nothing in this class
     * clears a flag once it is marked.
     */
    protected boolean readFlag(String key) {
        return PreferenceManager.getDefaultSharedPreferences( context ).getBoolean(key, false);
    }
    
    protected void markFlag(String key) {
        PreferenceManager.getDefaultSharedPreferences( context ).edit().putBoolean(key, true).apply();
    }
    
    /**
     * Scheduling helper functions
     */
    
    protected void scheduleCallback(String key, int seconds, TimerCallback callback) {

        // Only one pending timer is allowed per key: a second call for a key that is already
        // scheduled is ignored, as are a null key, a null callback and a delay of zero or less.
        if ( key != null && callback != null && seconds > 0 && timers.get(key) == null ) {

            Timer timer = new Timer();
         
            TimerTask task = new TimerTask() {

                @Override
                public void run() {
                    
                    callback.onTimeout();
                    
                    // The map entry is dropped after the callback has run, so the same key can be
                    // scheduled again.
                    Timer brokenTimer = timers.get(key);
                    
                    if ( brokenTimer != null ) {
                        timers.remove( key );
                    }
                    
                }
                
            };

            // The delay is converted to milliseconds, so 30 seconds becomes 30000.
            timer.schedule(task, seconds * 1000);
            timers.put(key, timer);
            
        }

    }

    protected void cancelTimer(String key) {

        Timer timer = timers.get(key);
        
        if ( timer != null ) {
            timer.cancel();
            timers.remove( key );
        }
        
    }

    /**
     * The clock starts now, and calling again with the same name replaces the earlier measurement
     * and restarts the timing.
     */
    protected void registerTimedCall(final String name, TimingCallback callback) {

        if ( name != null ) {
        
            TimedCall timedCall = new TimedCall(callback);
            timedCalls.put(name, timedCall);
            
        }
        
    }

    protected void finishTimedCall(final String name, Map<String, Object> data) {
        
        if ( name != null ) {
        
            TimedCall timedCall = timedCalls.get( name );
            
            // Unknown names are ignored, so finishing a call that was never registered does
            // nothing.
            if ( timedCall != null ) {
                timedCall.complete(data);
            }
            
        }
        
    }

    protected interface TimerCallback {
        public void onTimeout();
    }

}

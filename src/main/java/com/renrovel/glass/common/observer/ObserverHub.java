/*
 * Routes string events from java.util.Observable sources to registered callbacks, with the hub as
 * the single Observer on each source. A subscription is filed under the event name joined with the
 * source's hashCode, so one hub serves many events on many sources. A count per source hashCode
 * attaches the hub to a source on the first event key subscribed for it and detaches it when the
 * last such key empties on unregister. A source must pass the event name as a String to
 * notifyObservers for callbacks to run.
 */
package com.renrovel.glass.common.observer;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ObserverHub implements Observer {

    private Map<String, List<Subscription>> listenersByKey = new HashMap<>();
    private Map<String, ObservedSource> sourcesByKey = new HashMap<>();
    /**
     * Per source hashCode, how many full keys have at least one subscription; the hub stays
     * attached to the source while this is above zero.
     */
    private Map<String, RefCount> countsByKey = new HashMap<>();

    public void register(Object owner, String key, Observable observable, Callback2 callback) {
        Subscription subscription = new Subscription();
        subscription.owner = owner;
        subscription.callback = callback;

        ObservedSource observedSource = new ObservedSource();
        observedSource.observable = observable;

        // Example: key "changed" and a source whose hashCode is 42 give "changed_42"; a later
        // "moved" on that source gives "moved_42" and shares the count key "42".
        String fullKey = keyFor(key, observable);

        synchronized (this) {
            List<Subscription> subscriptionsForKey = listenersByKey.get(fullKey);
            if (subscriptionsForKey == null) {
                subscriptionsForKey = new ArrayList<>();
                listenersByKey.put(fullKey, subscriptionsForKey);
            }
            // check subscription presence
            boolean add = true;
            // A pair already present, compared by identity of owner and callback, is not added
            // again, so registering twice still fires the callback once per event.
            for (Subscription s2 : subscriptionsForKey) {
                if ((s2.owner == subscription.owner) && (s2.callback == subscription.callback)) {
                    add = false;
                    break;
                }
            }
            if (add)
                subscriptionsForKey.add(subscription);
            ObservedSource observed = sourcesByKey.get(fullKey);
            if (observed == null) {
                sourcesByKey.put(fullKey, observedSource);
            }

            // Only the first subscription of a full key counts toward the source; in the example
            // above "moved" raises the count to 2 without a second addObserver.
            boolean firstRegister = add && subscriptionsForKey.size() == 1;
            if (firstRegister) {
                String hash = hashOf(observedSource.observable);
                RefCount refCount = countsByKey.get(hash);
                if (refCount == null) {
                    refCount = new RefCount(0);
                    countsByKey.put(hash, refCount);
                }
                if (refCount.count == 0)
                    observedSource.observable.addObserver(this);
                refCount.count += 1;
            }
        }
    }

    /**
     * Removes every subscription of the owner, matched by identity, under all keys, then releases
     * the source count for each key left empty.
     */
    public void unregister(Object owner) {
        List<String> staleKeys = new ArrayList<>();
        synchronized (this) {
            for (String key : listenersByKey.keySet()) {
                List<Subscription> subcriptions = listenersByKey.get(key);
                List<Subscription> toRemove = new ArrayList<>();
                for (Subscription s : subcriptions) {
                    if (s.owner == owner)
                        toRemove.add(s);
                }
                // Emptied keys are handled after this loop because removing map entries while
                // iterating keySet would throw ConcurrentModificationException.
                if (toRemove.size() > 0) {
                    staleKeys.add(key);
                    subcriptions.removeAll(toRemove);
                }
            }

            for (String key : staleKeys) {
                List<Subscription> subscriptions = listenersByKey.get(key);
                ObservedSource source = sourcesByKey.get(key);
                if (subscriptions.size() == 0) {
                    String hash = hashOf(source.observable);
                    RefCount refCount = countsByKey.get(hash);
                    refCount.count -= 1;
                    if (refCount.count == 0) {
                        source.observable.deleteObserver(this);
                    }
                    sourcesByKey.remove(key);
                    listenersByKey.remove(key);
                }
            }

        }
    }

    //region Static methods

    private static ObserverHub instance = null;

    /**
     * Returns the shared hub, creating it on the first call.
     */
    public static ObserverHub getInstance() {
        if (instance == null) {
            synchronized (ObserverHub.class) {
                instance = new ObserverHub();
            }
        }
        return instance;
    }

    //endregion

    private String keyFor(String key, Object object) {
        return key + "_" + String.valueOf(object.hashCode());
    }

    private String hashOf(Object object) {
        return String.valueOf(object.hashCode());
    }

    @Override
    public void update(Observable observable, Object data) {
        // Non-String data is only logged; the string is the event name matched against the key
        // given to register.
        if (data instanceof String) {
            String event = (String) data;
            String fullKey = keyFor(event, observable);
            List<Subscription> subscriptions = listenersByKey.get(fullKey);
            if (subscriptions != null) {
                // Callbacks run over a copy, so a callback that registers or unregisters on this
                // thread does not break the iteration.
                List<Subscription> callbacks = new ArrayList<>(subscriptions);
                if (subscriptions != null) {
                    for (Subscription s : callbacks) {
                        s.callback.onUpdate();
                    }
                }
            }
        } else {
            Log.e("", "observable object call update without string data");
        }
    }

    //region Private classes

    private class Subscription {
        public Object owner;
        public Callback2 callback;
    }

    private class ObservedSource {
        public Observable observable;
    }

    //endregion

    //region Callback2

    public interface Callback2 {
        void onUpdate();
    }

    //endregion

}

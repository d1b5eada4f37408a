/*
 * Turns work on and off with its listener list: onActivated runs just before the first listener is
 * added, onDeactivated right after a removal leaves the list empty; either may be null.
 */
package com.renrovel.glass.common.usage;

import com.renrovel.glass.common.util.callback.VoidCallback;

import java.util.ArrayList;
import java.util.List;

public class UsageTracker {

    private final VoidCallback onActivated;
    private final VoidCallback onDeactivated;

    private List<Listener> listeners = new ArrayList<>();


    public UsageTracker(VoidCallback onActivated, VoidCallback onDeactivated) {
        this.onActivated = onActivated;
        this.onDeactivated = onDeactivated;
    }

    private void activateIfFirst() {
        if (listeners.isEmpty() && onActivated != null)
            onActivated.call();
    }

    private void deactivateIfEmpty() {
        if (listeners.isEmpty() && onDeactivated != null)
            onDeactivated.call();
    }

    public void addListener(Listener listener) {
        activateIfFirst();
        // Duplicates are kept, so a listener added twice is called twice per dispatch and needs
        // two removals.
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
        deactivateIfEmpty();
    }

    public void dispatch() {
        // Iterates the live list, so onEvent must not add or remove listeners.
        for (Listener l : listeners) {
            l.onEvent();
        }
    }


    public interface Listener {

        void onEvent();

    }

}

/*
 * Base for components whose subclass builds the tracker that receives every listener change and
 * notification.
 */
package com.renrovel.glass.common.usage;

public abstract class UsageTrackedComponent {

    private UsageTracker tracker;


    public UsageTrackedComponent() {
        // Runs before subclass field initializers.
        tracker = createTracker();
    }


    public void addListener(UsageTracker.Listener listener) {
        tracker.addListener(listener);
    }

    public void removeListener(UsageTracker.Listener listener) {
        tracker.removeListener(listener);
    }

    protected void notifyListeners() {
        tracker.dispatch();
    }

    protected abstract UsageTracker createTracker();

}

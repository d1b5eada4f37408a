/*
 * Contract for one analytics backend, identified by name, with event logging and start, flush and
 * stop lifecycle calls.
 */
package com.renrovel.libs.HWUtil.analytics;

import android.os.Bundle;

public interface AnalyticsSink {
    
    public String getName();
    public void logEvent(String event);
    public void logEvent(String category, Bundle data);

    public void start();
    public void flush();
    public void stop();
    
}

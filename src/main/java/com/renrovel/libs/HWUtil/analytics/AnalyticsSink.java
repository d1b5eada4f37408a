package com.renrovel.libs.HWUtil.analytics;

import android.os.Bundle;

/**
 * A single analytics backend, identified by the ID it returns.
 */
public interface AnalyticsSink {
    
    public String getTrackerId();
    public void setUserId(String userId);
    public void logEvent(String category, Bundle data);

    public void startSession();
    public void pauseSession();
    public void stopSession();
    
}

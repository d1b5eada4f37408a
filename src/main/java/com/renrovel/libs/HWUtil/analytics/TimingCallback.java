/*
 * Receives an elapsed duration, packed as a Date, plus the data passed on completion.
 */
package com.renrovel.libs.HWUtil.analytics;

import java.util.Date;
import java.util.Map;

public interface TimingCallback {
    
    public void onCall(Date time, Map<String, Object> data );
    
}

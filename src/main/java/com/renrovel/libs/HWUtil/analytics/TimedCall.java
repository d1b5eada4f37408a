/*
 * Measures the time between its construction and complete(), then hands the elapsed time and the
 * caller's data to an optional callback.
 */
package com.renrovel.libs.HWUtil.analytics;

import java.util.Date;
import java.util.Map;

public class TimedCall {

    private TimingCallback callback;
    private Date startTime;
    private Date endTime;
    private Map<String,Object> data;
    
    public TimedCall(TimingCallback callback) {
        
        this.callback = callback;
        this.startTime = new Date();
        
    }

    public void complete(Map<String, Object> data) {

        this.endTime = new Date();
        this.data = data;
        
        // Elapsed milliseconds are wrapped in a Date counted from the epoch; for example, a call
        // finished 1500 ms after it started yields a Date whose getTime() is 1500.
        long delta = this.endTime.getTime() - this.startTime.getTime();
        
        Date deltaDate = new Date(delta);
        
        if ( this.callback != null ) {
            this.callback.onCall(deltaDate, this.data);
        }
        
    }

}

package com.renrovel.libs.HWUtil.analytics;

import com.flurry.android.FlurryAgent;
import com.renrovel.libs.HWUtil.flurry.FlurryAnalytics;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest
{
    @Test
    public void anEventTrackedByTheAppReachesEachRegisteredSink()
    {
        com.renrovel.cast.BLL.AnalyticsTracker tracker = new com.renrovel.cast.BLL.AnalyticsTracker(RuntimeEnvironment.getApplication());
        tracker.registerTracker(new FlurryAnalytics(RuntimeEnvironment.getApplication()));
        tracker.startAll();
        Assert.assertTrue(FlurryAgent.inSession);

        FlurryAgent.events.clear();
        tracker.trackMusicLaunch("Spotify");
        Map.Entry<String, Map<String, String>> event = FlurryAgent.events.get(0);
        Assert.assertEquals("music_launch", event.getKey());
        Assert.assertEquals("Spotify", event.getValue().get("provider"));

        tracker.stopAll();
        Assert.assertFalse(FlurryAgent.inSession);
    }
}

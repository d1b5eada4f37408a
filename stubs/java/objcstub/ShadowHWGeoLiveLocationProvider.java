// Stand-in for the native core library: answers objc.HWGeoCore.jni.HWGeoLiveLocationProvider's natives under
// Robolectric: plays the live track's points to its locator as the track provider does.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGeoCore.jni.HWGeoLiveLocationProvider;

@Implements(HWGeoLiveLocationProvider.class)
public class ShadowHWGeoLiveLocationProvider extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(HWGeoLiveLocationProvider.class); }

    @Implementation
    protected static long init() {
        ShadowHWGeoTrackLocationProvider.Player p = new ShadowHWGeoTrackLocationProvider.Player(HWGeoLiveLocationProvider.ObservingKeyCurrentLocationIndex);
        p.self = Core.put(p);
        return p.self;
    }

    private ShadowHWGeoTrackLocationProvider.Player p() { return state(); }

    @Implementation protected long getLiveTrackPtr() { return p().track; }
    @Implementation protected void installLiveTrack(long trackPtr) { p().load(trackPtr); }
    @Implementation public void startEmulation() { p().play(HWGeoLiveLocationProvider.HWGeoLiveLocationProviderPlayModePlay, 1000); }
    @Implementation public void start2xEmulation() { p().play(HWGeoLiveLocationProvider.HWGeoLiveLocationProviderPlayModePlay2x, 500); }
    @Implementation public void stopEmulation() { p().stop(); }
    @Implementation public void pauseEmulation() { p().pause(); }
    @Implementation public void nextEmulation() { p().next(); }
    @Implementation public void autoEmulation() { p().play(HWGeoLiveLocationProvider.HWGeoLiveLocationProviderPlayModeAuto, 1000); }
    @Implementation public int getPlayMode() { return p().mode; }
    @Implementation public int getLocationsCount() { return p().count(); }
    @Implementation public int getLocationsCurrentIndex() { return p().index; }
    @Implementation public void setCurrentLocationIndex(int currentLocationIndex) { p().setIndex(currentLocationIndex); }
}

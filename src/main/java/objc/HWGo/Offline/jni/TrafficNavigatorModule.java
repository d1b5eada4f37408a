/*
 * A navigator module for traffic along the route: the current position index and a list of traffic
 * info objects built from the native jam factor array.
 */
package objc.HWGo.Offline.jni;

import java.util.List;

import objc.HWNavigation.jni.HWGeoNavigatorModule;
import objc.jnisupport.jni.JNIObject;

public class TrafficNavigatorModule extends HWGeoNavigatorModule {

    private static native void configure();

    public final static String ModuleKey = "TrafficNavigatorModuleKey";

    public static String ObservingKeyCurrentPosition;
    public static String ObservingKeyJamFactorArray;

    static {
        configure();
    }

    protected static native long init();

    public TrafficNavigatorModule() {
        super(init());
    }

    protected TrafficNavigatorModule(long ptr) {
        super(ptr);
    }


    public native int getCurrentPosition();

    private native long[] getJamFactorArrayPtr();

    /**
     * Wraps each pointer of the jam factor array as an HWGeoTrafficInfo, in array order.
     */
    public List<HWGeoTrafficInfo> getTrafficInfos() {
        return JNIObject.getRegisteredObjects(getJamFactorArrayPtr(), HWGeoTrafficInfo.class);
    }
}

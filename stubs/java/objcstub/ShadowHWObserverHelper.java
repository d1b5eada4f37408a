// Stand-in for the native core library: answers objc.HWCore.jni.HWObserverHelper's natives under Robolectric;
// a watched value's change comes back through notifyObserversFromObjC (Core.changed).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import objc.HWCore.jni.HWObserverHelper;

@Implements(HWObserverHelper.class)
public class ShadowHWObserverHelper {
    @RealObject private HWObserverHelper real;

    @Implementation
    protected void enableObserversOnObjC(String key, long objcObjectPtr, String notification) {
        Core.observe(objcObjectPtr, notification, real, true);
    }

    @Implementation
    protected void disableObserversOnObjC(String key, long objcObjectPtr, String notification) {
        Core.observe(objcObjectPtr, notification, real, false);
    }
}

// Stand-in for the native core library: answers objc.jnisupport.jni.JNIObject's natives under Robolectric.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import objc.jnisupport.jni.JNIObject;

@Implements(JNIObject.class)
public class ShadowJNIObject {
    @RealObject protected JNIObject real;

    /** The handle of the peer this shadow answers for. */
    protected long ptr() {
        return real.getNativePtr();
    }

    /** The native object's state in the handle table. */
    protected <T> T state() {
        return Core.get(ptr());
    }

    @Implementation
    protected static void installJNI() {
    }

    @Implementation
    protected static void unregisterObject(long ptr) {
        Core.free(ptr);
    }

    @Implementation
    protected String getDescription() {
        return getObjcClass() + " " + ptr();
    }

    @Implementation
    protected String getObjcClass() {
        return real.getClass().getSimpleName();
    }

    @Implementation
    protected static String getObjcObjectClass(long ptr) {
        Object peer = Core.peer(ptr);
        if (peer != null) return peer.getClass().getSimpleName();
        Object state = Core.get(ptr);
        return state instanceof ShadowOfflineHWGeoManeuver.State ? ((ShadowOfflineHWGeoManeuver.State) state).objcClass() : null;
    }
}

/*
 * Contract for native-backed objects that expose an Android Location.
 */
package objc.HWGeoCore.jni;

import android.location.Location;

import objc.jnisupport.jni.JNIInterface;

public interface HWGeoObject extends JNIInterface {

    Location getLocation();
}

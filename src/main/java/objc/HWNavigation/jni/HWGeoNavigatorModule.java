/*
 * Base for native navigator modules that exposes only the native paused flag; subclasses supply
 * the native pointer.
 */
package objc.HWNavigation.jni;

import objc.jnisupport.jni.JNIObject;

public abstract class HWGeoNavigatorModule extends JNIObject {
    protected HWGeoNavigatorModule(long cPtr) {
        super(cPtr);
    }

    // region Getters / Setters
    native public boolean isPaused();

    native public void setIsPaused(boolean value);
    // endregion

}

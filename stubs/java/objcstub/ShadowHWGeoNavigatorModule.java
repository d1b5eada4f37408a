// Stand-in for the native core library: the shadow of objc.HWNavigation.jni.HWGeoNavigatorModule, which
// the navigator modules' shadows extend (its natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implements;

import objc.HWNavigation.jni.HWGeoNavigatorModule;

@Implements(HWGeoNavigatorModule.class)
public class ShadowHWGeoNavigatorModule extends ShadowJNIObject {
}

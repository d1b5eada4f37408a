// Stand-in for the native core library: answers objc.HWGo.Offline.jni.MapGeoNavigatorModule's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.MapGeoNavigatorModule;

@Implements(MapGeoNavigatorModule.class)
public class ShadowMapGeoNavigatorModule extends ShadowHWGeoNavigatorModule {
    @Implementation protected static void configure() { Core.configure(MapGeoNavigatorModule.class); }
}

// Stand-in for the native core library: answers objc.HWGo.Offline.jni.VoiceModule's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Offline.jni.VoiceModule;

@Implements(VoiceModule.class)
public class ShadowVoiceModule extends ShadowHWGeoNavigatorModule {
    @Implementation protected static void configure() { Core.configure(VoiceModule.class); }
}

// Stand-in for the native core library: answers objc.HWAudio.jni.AndroidAudioHelper's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWAudio.jni.AndroidAudioHelper;

@Implements(AndroidAudioHelper.class)
public class ShadowAndroidAudioHelper extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(AndroidAudioHelper.class); }
}

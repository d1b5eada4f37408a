// Stand-in for the native core library: answers objc.HWCore.jni.UIDateTime's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.UIDateTime;

@Implements(UIDateTime.class)
public class ShadowUIDateTime {
    @Implementation protected static void configure() { Core.configure(UIDateTime.class); }
}

// Stand-in for the native core library: answers objc.HWGo.Models.jni.UserManager's configure() under Robolectric
// (its other natives are not answered yet).
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWGo.Models.jni.UserManager;

@Implements(UserManager.class)
public class ShadowUserManager extends ShadowJNIObject {
    @Implementation protected static void configure() { Core.configure(UserManager.class); }
}

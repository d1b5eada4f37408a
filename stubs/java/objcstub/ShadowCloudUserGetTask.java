// Stand-in for the native core library: answers objc.HWCloud.Tasks.jni.CloudUserGetTask's natives under Robolectric. The
// cloud service is not rebuilt: the task finishes with a not-signed-in error when started.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Tasks.jni.CloudUserGetTask;

@Implements(CloudUserGetTask.class)
public class ShadowCloudUserGetTask extends ShadowHWTask {
    @Implementation protected static long init(long userNativePtr) { return Core.put(new Cloud()); }

    /** No user comes back without signing in. */
    @Implementation protected long getReturnedUserPtr() { return 0; }
}

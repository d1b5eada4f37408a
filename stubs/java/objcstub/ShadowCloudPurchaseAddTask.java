// Stand-in for the native core library: answers objc.HWCloud.Tasks.jni.CloudPurchaseAddTask's natives under Robolectric. The
// cloud service is not rebuilt: the task finishes with a not-signed-in error when started.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Tasks.jni.CloudPurchaseAddTask;

@Implements(CloudPurchaseAddTask.class)
public class ShadowCloudPurchaseAddTask extends ShadowHWTask {
    @Implementation protected static long init(long userNativePtr, long purchasePtr) { return Core.put(new Cloud()); }
}

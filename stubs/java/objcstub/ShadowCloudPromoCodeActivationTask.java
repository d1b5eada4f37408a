// Stand-in for the native core library: answers objc.HWCloud.Tasks.jni.CloudPromoCodeActivationTask's natives under Robolectric. The
// cloud service is not rebuilt: the task finishes with a not-signed-in error when started.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Tasks.jni.CloudPromoCodeActivationTask;

@Implements(CloudPromoCodeActivationTask.class)
public class ShadowCloudPromoCodeActivationTask extends ShadowHWTask {
    @Implementation protected static long init(long userNativePtr, long promoCodePtr) { return Core.put(new Cloud()); }
}

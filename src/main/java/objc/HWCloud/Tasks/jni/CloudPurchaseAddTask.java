/*
 * Builds a native task that adds a purchase for a user; native init takes both objects' native
 * pointers and returns the task's pointer.
 */
package objc.HWCloud.Tasks.jni;

import objc.HWCloud.Models.jni.CloudPurchase;
import objc.HWCloud.Models.jni.CloudUser;
import objc.HWTask.jni.HWTask;

public class CloudPurchaseAddTask extends HWTask {
    protected CloudPurchaseAddTask(long nativePtr) {super(nativePtr);}

    public CloudPurchaseAddTask(CloudUser user, CloudPurchase purchase) {
        // User and purchase must be non-null, because getNativePtr is called on each before init.
        super(init(user.getNativePtr(), purchase.getNativePtr()));
    }

    protected static native long init(long userNativePtr, long purchasePtr);
}

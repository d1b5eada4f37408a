/*
 * Builds a native task that activates a promo code for a user, handing both objects' native
 * pointers to native init, whose result becomes this task's pointer.
 */
package objc.HWCloud.Tasks.jni;

import objc.HWCloud.Models.jni.CloudPromoCode;
import objc.HWCloud.Models.jni.CloudUser;
import objc.HWTask.jni.HWTask;

public class CloudPromoCodeActivationTask extends HWTask {
    protected  CloudPromoCodeActivationTask(long nativePtr) {super(nativePtr);}
    public CloudPromoCodeActivationTask(CloudUser user, CloudPromoCode promoCode) {
        // Both arguments must be non-null, because their native pointers are read before init
        // runs.
        super(init(user.getNativePtr(), promoCode.getNativePtr()));
    }

    protected static native long init(long userNativePtr, long promoCodePtr);
}

// Stand-in for the native core library: answers objc.HWCore.jni.AndroidOperationQueueBridge's natives
// under Robolectric; post() is how the stand-in hands work to the main queue, as native code would.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.AndroidOperationQueueBridge;

@Implements(AndroidOperationQueueBridge.class)
public class ShadowAndroidOperationQueueBridge {
    private static long mainQueue;

    @Implementation
    public static void configure() {
        if (mainQueue == 0) mainQueue = Core.put("main queue");
        Core.fromObjC(AndroidOperationQueueBridge.class, "makeMainExecutorFromObjC", new Class<?>[]{long.class}, mainQueue);
    }

    /** Runs the operation on the main looper through the bridge's addOperationFromObjC. */
    public static void post(Runnable operation) {
        if (mainQueue == 0) configure();
        Core.fromObjC(AndroidOperationQueueBridge.class, "addOperationFromObjC", new Class<?>[]{long.class, long.class}, mainQueue, Core.put(operation));
    }

    @Implementation
    protected static void executeOperation(long queuePtr, long operationPtr) {
        Runnable operation = Core.get(operationPtr);
        Core.free(operationPtr);
        if (operation != null) operation.run();
    }
}

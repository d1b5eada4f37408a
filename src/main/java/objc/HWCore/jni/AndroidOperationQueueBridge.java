/*
 * Receives queue requests from native code. It creates Java queues for native executor pointers
 * and registers them under those pointers. Later calls look a queue up by pointer to enqueue a
 * wrapped native operation or to drain it.
 */
package objc.HWCore.jni;

import android.util.Log;

import objc.jnisupport.jni.JNIObject;

public class AndroidOperationQueueBridge {
    public native static void configure();

    /**
     * Native pointer bound to the main queue; 0 means none has been bound yet.
     */
    private static long mainQueuePtr = 0;

    /**
     * Registration lets later lookups by the same native pointer return this Java queue.
     */
    private static void registerQueue(AndroidOperationQueue queue, long nativePtr) {
        JNIObject.registerObject(queue, nativePtr);
    }

    /**
     * Each call creates and registers a new single-thread queue for the given native pointer.
     */
    private static boolean makeThreadExecutorFromObjC(long nativePtr) {
        AndroidOperationQueue queue = new AndroidThreadOperationQueue(nativePtr);
        registerQueue(queue, nativePtr);
        return true;
    }

    private static boolean makeMainExecutorFromObjC(long nativePtr) {
        // Only the first native main executor is bound to the shared main queue; later calls
        // register nothing and still report success.
        if (mainQueuePtr == 0) {
            AndroidOperationQueue queue = AndroidMainOperationQueue.getInstance();
            mainQueuePtr = nativePtr;
            queue.setNativePtr(mainQueuePtr);
            registerQueue(queue, nativePtr);
        }
        return true;
    }

    /**
     * The native operation pointer is wrapped so that it runs through its queue's Java scheduling.
     */
    private static void addOperationFromObjC(long queuePtr, long operationPtr) {
        AndroidOperationQueue queue = JNIObject.getRegisteredObject(queuePtr, AndroidOperationQueue.class);
        // Also rejects a null lookup result, for example a pointer that was never registered, and
        // logs instead of enqueuing.
        if (queue instanceof AndroidOperationQueue) {
            AndroidOperationQueue typedQueue = queue;
            AndroidObjCOperation operation = new AndroidObjCOperation(typedQueue, operationPtr);
            typedQueue.enqueue(operation);
        } else {
            Log.e("JNI Queue", "try call not valid executor");
        }
    }

    /**
     * Runs all pending work now; only the main queue does anything here, and only on the main
     * thread.
     */
    private static void forceExecuteAllFromObjC(long queuePtr) {
        AndroidOperationQueue queue = JNIObject.getRegisteredObject(queuePtr, AndroidOperationQueue.class);
        if (queue instanceof AndroidOperationQueue) {
            AndroidOperationQueue typedQueue = queue;
            typedQueue.drainOperations();
        } else {
            Log.e("JNI Queue", "try call not valid executor");
        }
    }

    protected native static void executeOperation(long queuePtr, long operationPtr);
}

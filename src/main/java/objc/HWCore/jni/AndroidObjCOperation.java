/*
 * Wraps a native operation pointer together with its queue, so that running it calls back into
 * native code with both pointers.
 */
package objc.HWCore.jni;

import android.os.Looper;
import android.util.Log;

public class AndroidObjCOperation implements AndroidOperationQueue.AndroidOperation {
    private AndroidOperationQueue queue;
    private long operationPtr;

    public AndroidObjCOperation(AndroidOperationQueue queue, long operationPtr) {
        this.queue =  queue;
        this.operationPtr = operationPtr;
    }

    /**
     * The native operation runs only when the current looper is the main looper; on any other
     * thread it logs an error and the operation is skipped.
     */
    @Override
    public void run() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AndroidOperationQueueBridge.executeOperation(queue.getNativePtr(), operationPtr);
        } else {
            Log.e("JNI", "Try call objc operation not in main thread");
        }
    }
}

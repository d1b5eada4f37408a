/*
 * Executes operations on a single background thread, one at a time in submission order, through an
 * unbounded queue; it keeps the native pointer it was created for.
 */
package objc.HWCore.jni;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AndroidThreadOperationQueue extends ThreadPoolExecutor implements AndroidOperationQueue {

    private long nativePtr;

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public void setNativePtr(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    private static AndroidThreadFactory threadFactory = new AndroidThreadFactory();

    public AndroidThreadOperationQueue(long nativePtr) {
        // One core and one maximum thread with an unbounded LinkedBlockingQueue, so operations
        // never run in parallel and submissions are not rejected for capacity.
        super(1, 1, 200, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
        this.nativePtr = nativePtr;
    }

    @Override
    public void enqueue(final AndroidOperation operation) {
        this.execute(operation);
    }

    /**
     * Nothing is run synchronously here; queued operations wait for the worker thread.
     */
    public void drainOperations() {

    }
}

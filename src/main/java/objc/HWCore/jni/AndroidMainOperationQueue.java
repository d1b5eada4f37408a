/*
 * Runs operations on the Android main thread. enqueue records each operation and posts a Runnable
 * to the main looper. drainOperations, when called on the main thread, runs every pending
 * operation at once and cancels its post. The operations list, the runnables map and
 * currentOperation are shared between posted runnables and draining, so each operation runs once
 * whichever path reaches it first. A single instance is handed out by getInstance and starts with
 * a zero native pointer until one is assigned.
 */
package objc.HWCore.jni;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndroidMainOperationQueue implements AndroidOperationQueue {

    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static AndroidMainOperationQueue instance = null;

    private long nativePtr;

    /**
     * Operations enqueued but not yet finished, kept in insertion order so draining runs them in
     * the order they were added.
     */
    private List<AndroidOperation> operations = new ArrayList<>();
    /**
     * Maps each pending operation to its posted Runnable so draining can remove that exact
     * callback from the Handler.
     */
    private Map<AndroidOperation, Runnable> runnables = new HashMap<>();
    /**
     * Set while a posted Runnable is executing, so a drain started from inside that operation
     * skips it instead of running it twice.
     */
    private AndroidOperation currentOperation = null;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AndroidMainOperationQueue(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    @Override
    public long getNativePtr() {
        return nativePtr;
    }

    @Override
    public void setNativePtr(long nativePtr) {
        this.nativePtr = nativePtr;
    }

    /**
     * The posted Runnable clears the operation's bookkeeping only after run returns, so a drain
     * during run still sees the operation as current.
     */
    @Override
    public void enqueue(final AndroidOperation operation) {
        operations.add(operation);

        Runnable runnable = () -> {
            currentOperation = operation;
            operation.run();
            operations.remove(operation);
            runnables.remove(operation);
            currentOperation = null;
        };

        runnables.put(operation, runnable);
        mainHandler.post(runnable);
    }

    @Override
    public void drainOperations() {
        // Off the main thread this does nothing and pending operations stay queued for their
        // posts.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Iterates over a copy, because the loop removes entries from operations while
            // running.
            List<AndroidOperation> list = new ArrayList<>(operations);
            if (currentOperation != null) {
                list.remove(currentOperation);
            }
            // Each drained operation has its pending Handler post removed so that it does not
            // call run again.
            for (AndroidOperation operation : list) {
                operation.run();
                operations.remove(operation);
                Runnable runnable = runnables.get(operation);
                if (runnable != null) {
                    mainHandler.removeCallbacks(runnable);
                }
                runnables.remove(operation);
            }
        }
    }

    /**
     * The first call creates the instance with native pointer 0; a real pointer must be set later
     * through setNativePtr.
     */
    public static AndroidMainOperationQueue getInstance() {
        if (instance == null) {
            instance = new AndroidMainOperationQueue(0);
        }
        return instance;
    }
}

/*
 * Defines a native-backed queue that accepts operations and can run its pending ones on demand.
 */
package objc.HWCore.jni;

import objc.jnisupport.jni.JNIInterface;

public interface AndroidOperationQueue extends JNIInterface {
    /**
     * A Runnable marker for work submitted through enqueue.
     */
    interface AndroidOperation extends Runnable {

    }

    void enqueue(AndroidOperation operation);
    void drainOperations();
}

/*
 * Creates plain threads for the thread queue, each running the submitted Runnable through a
 * wrapping Runnable.
 */
package objc.HWCore.jni;

import java.util.concurrent.ThreadFactory;

public class AndroidThreadFactory implements ThreadFactory {
    public Thread newThread(final Runnable runnable) {
        // The wrapper only forwards to the submitted runnable; the thread gets default name and
        // priority.
        Runnable r = new Runnable() {
            public void run() {
                runnable.run();
            }
        };
        return new Thread(r);
    }
}

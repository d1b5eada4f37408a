// Stand-in for the native core library: answers objc.HWTask.jni.HWTask's natives under Robolectric. A task
// finishes once, with an error or none, and then calls its completion; a plain task has no work of its own
// and finishes when started.
package objcstub;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCore.jni.HWError;
import objc.HWTask.jni.HWTask;

@Implements(HWTask.class)
public class ShadowHWTask extends ShadowJNIObject {
    static class Task {
        long completion, error;
        boolean done;
        /** Run after the task finishes, for the queue that started it. */
        Runnable then;

        void start() { finish(0); }

        void finish(long error) {
            if (done) return;
            done = true;
            this.error = error;
            if (completion != 0) Core.callback(completion, error);
            if (then != null) then.run();
        }
    }

    /** A task of the cloud service, which is not rebuilt. */
    static final class Cloud extends Task {
        @Override void start() { finish(ShadowUserManager.notSignedIn()); }
    }

    @Implementation protected static long init() { return Core.put(new Task()); }

    private Task t() { return state(); }

    @Implementation protected void setCompletion(long completion) { t().completion = completion; }
    @Implementation public void start() { t().start(); }
    @Implementation public void finish(long errorPtr) { t().finish(errorPtr); }
    @Implementation public void cancel() { t().finish(HWError.init("HWTask", HWTask.ErrorCanceled, "The task was canceled")); }
}

// Stand-in for the native core library: answers objc.HWTask.jni.HWTaskQueue's natives under Robolectric: its
// tasks run one after the other; the first error finishes the queue with it.
package objcstub;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWTask.jni.HWTaskQueue;

@Implements(HWTaskQueue.class)
public class ShadowHWTaskQueue extends ShadowHWTask {
    static final class Queue extends Task {
        final List<Long> tasks = new ArrayList<>();
        int current = -1;

        @Override
        void start() {
            current = 0;
            next();
        }

        private void next() {
            if (current >= tasks.size()) {
                finish(0);
                return;
            }
            Task t = Core.get(tasks.get(current));
            t.then = () -> {
                if (t.error != 0) finish(t.error);
                else {
                    current++;
                    next();
                }
            };
            t.start();
        }
    }

    @Implementation protected static long init() { return Core.put(new Queue()); }

    private Queue q() { return state(); }

    @Implementation protected void addTask(long task) { q().tasks.add(task); }
    @Implementation protected void insertTask(long task, int index) { q().tasks.add(Math.max(0, Math.min(index, q().tasks.size())), task); }
    @Implementation protected void removeTask(long task) { q().tasks.remove(task); }
    @Implementation public void clear() { q().tasks.clear(); }
    @Implementation public int getCount() { return q().tasks.size(); }
    @Implementation public int getCurrentTaskIndex() { return q().current; }
}

/*
 * Native task queue, itself a task, whose methods pass each task's native pointer to add, insert
 * or remove it. Reads the count and the current index.
 */
package objc.HWTask.jni;

public class HWTaskQueue extends HWTask {
    protected static native long init();

    public HWTaskQueue() {super(init());}

    protected HWTaskQueue(long nativePtr) {super(nativePtr);}

    private native void addTask(long task);
    /**
     * The task must be non-null, because getNativePtr is called on it.
     */
    public void enqueueTask(HWTask task) {addTask(task.getNativePtr());}

    private native void insertTask(long task, int index);
    /**
     * The index is forwarded unchanged, and native code applies its own range rules.
     */
    public void insertTaskAt(HWTask task, int index) {insertTask(task.getNativePtr(), index);}

    private native void removeTask(long task);
    public void dequeueTask(HWTask task) {removeTask(task.getNativePtr());}

    public native void clear();

    public native int getCount();
    public native int getCurrentTaskIndex();
}

/*
 * Wraps a native miles level; its description, title, number and min and max miles counts are all
 * read straight from native code.
 */
package objc.HWGo.Models.jni;

import objc.HWCloud.Models.jni.CloudMilesLevel;

public class MilesLevel extends CloudMilesLevel {

    protected MilesLevel(long ptr) {
        super(ptr);
    }

    public MilesLevel() {
        super(init());
    }

    protected native static long init();

    public native String getDescription();
    public native int getMaxMilesCount();
    public native int getMinMilesCount();
    public native int getNumber();
    public native String getTitle();

}

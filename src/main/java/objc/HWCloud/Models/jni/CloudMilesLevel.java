/*
 * CloudBaseObject subclass whose public constructor gets its native object from its own static
 * init.
 */
package objc.HWCloud.Models.jni;

public class CloudMilesLevel extends CloudBaseObject {

    protected native static long init();

    public CloudMilesLevel() {
        super(init());
    }

    protected CloudMilesLevel(long nativePointer) {
        super(nativePointer);
    }
}

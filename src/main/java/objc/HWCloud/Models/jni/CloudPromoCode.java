/*
 * CloudBaseObject subclass with its own native init, adding a native getter and setter for a code
 * string.
 */
package objc.HWCloud.Models.jni;

public class CloudPromoCode extends CloudBaseObject {

    protected native static long init();

    public CloudPromoCode() {
        super(init());
    }

    protected CloudPromoCode(long nativePointer) {
        super(nativePointer);
    }

    public native String getCode();
    public native void setCode(String code);
}

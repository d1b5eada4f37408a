/*
 * Wraps a native typed property record whose value can be read or written as a double, int, string
 * or boolean, along with a parent ID and a local ID. Records are created from a type, optionally
 * with an initial string value. isEqual compares a record with a string.
 */
package objc.HWProperty.jni;

import objc.jnisupport.jni.JNIObject;

public class HWPropertyRecord extends JNIObject {

    // region Constants
    public static String ObservingKeySourceValue;
    // endregion

    // region Properties
    public native int getParentID();

    public native String getType();

    public native double getDoubleValue();

    public native int getIntValue();

    public native String getStringValue();

    public native boolean getBooleanValue();

    public native int getLocalID();

    public native void setParentID(int value);

    public native void setDoubleValue(double value);

    public native void setIntValue(int value);

    public native void setStringValue(String value);

    public native void setBooleanValue(boolean value);

    public native void setLocalID(int value);
    // endregion

    // region Constructors
    public HWPropertyRecord(String type) {
        super(init(type));
    }
    // endregion
    public HWPropertyRecord (String type, String value) {
        super(init(type, value));
    }
    protected HWPropertyRecord(long cPtr) {
        super(cPtr);
    }

    private native static void configure();

    static {
        // ObservingKeySourceValue has no initializer, so it stays null unless something assigns
        // it. configure runs here once, when the class is first initialized.
        configure();
    }

    protected static native long init(String type);
    protected static native long init( String type,String value);

    // region Public
    public native boolean isEmpty();
    public native String getSourceValue();
    public native boolean isEqual(String obj);
    // endregion
}

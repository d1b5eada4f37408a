/*
 * Wraps a native collection of property records keyed by a type string. It offers typed getters
 * and setters per type, adding and removing records, nesting another array, and lookup by index or
 * by type. Dates go through a temporary HWDateTime wrapper, since the native date methods take and
 * return HWDateTime pointers.
 */
package objc.HWProperty.jni;

import java.util.Date;

import objc.HWCore.jni.HWDateTime;
import objc.jnisupport.jni.JNIObject;

public class HWPropertyArray extends JNIObject {

    public HWPropertyArray() {
        super(init());
    }

    protected HWPropertyArray(long cPtr) {
        super(cPtr);
    }

    // region Constructors
    protected static native long init();
    // endregion

    // region Getters / Setters
    public native int getCount();
    // endregion

    // region Private


    private native long propertyAtType(String type);

    private native long propertyAtIndex(int index);

    private native void removeProperty(long ptr);
    // endregion

    private native long getDateTimeForTypePtr(String type);

    // region Public
    public Date getDate(String type) {
        // Reads the stored date-time for the type, converts it to a Date and releases the wrapper
        // before returning, so only the Date outlives the call.
        HWDateTime dateTime = JNIObject.getRegisteredObject(getDateTimeForTypePtr(type), HWDateTime.class);
        Date date = HWDateTime.toDate(dateTime);
        JNIObject.markAsFree(dateTime);
        return date;
    }
    public void setDate(Date value, String type) {
        HWDateTime dateTime = HWDateTime.fromDate(value);
        // The Date is first wrapped as an HWDateTime, its pointer is passed via getSafeNativePtr,
        // and the wrapper is released after the native call has used it.
        this.setDateTimeValueForType(JNIObject.getSafeNativePtr(dateTime), type);
        JNIObject.markAsFree(dateTime);
    }
    public native boolean getBoolForType(String type);
    public native double getDoubleForType(String type);
    public native int getIntegerForType(String type);
    public native String getStringForType(String type);

    private native void setDateTimeValueForType(long ptr, String type);
    public native void setValueForType(boolean value, String type);
    public native void setValueForType(double value, String type);
    public native void setValueForType(int value, String type);
    public native void setValueForType(String value, String type);

    public void addProperty(HWPropertyRecord property) {
        setObject(property.getNativePtr());
    }

    private native void setObject(long ptr);

    public void addPropertyArray(HWPropertyArray propertyArray) {
        setPropertyArray(propertyArray.getNativePtr());
    }

    private native void setPropertyArray(long ptr);

    public void removeRecord(HWPropertyRecord property) {
        // Removes by record pointer, whereas remove(String) removes by type.
        removeProperty(property.getNativePtr());
    }

    public HWPropertyRecord getProperty(String type) {
        return getRegisteredObject(propertyAtType(type), HWPropertyRecord.class);
    }

    public HWPropertyRecord getPropertyAt(int index) {
        return getRegisteredObject(propertyAtIndex(index), HWPropertyRecord.class);
    }
    public native void remove(String type);

    public native void removeAll();

    public native boolean isHaveProperty(String type);
    public native boolean isHaveNotEmptyProperty(String type);

    // endregion
}

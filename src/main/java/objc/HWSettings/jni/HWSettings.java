/*
 * Stores and reads typed settings values in a native settings object, keyed by string and by an
 * integer type. Each accessor has one overload that takes an explicit type and one that uses the
 * defaultType given at construction. Date and dictionary values travel as native pointers. The
 * Java side wraps these pointers, or unwraps them, through JNIObject's registered-object helpers.
 * handleDatabase connects the native object to a database manager.
 */
package objc.HWSettings.jni;

import java.util.Date;

import objc.HWCore.jni.HWDateTime;
import objc.HWCore.jni.HWDictionary;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWDatabase.jni.HWDBUtil;
import objc.HWProperty.jni.HWPropertyRecord;
import objc.jnisupport.jni.JNIObject;

public class HWSettings extends JNIObject implements HWDBUtil {

    public static final String CommonDataContextKey = "Settings";

    /**
     * Only the public constructor sets this field. An object built from a raw pointer keeps 0, so
     * its single-argument overloads use type 0.
     */
    private int defaultType = 0;

    private static native long init(int defaultType);

    public HWSettings(int defaultType){
        super(init(defaultType));
        // The value is passed to init and also stored here, because the call to super must come
        // before the field assignment.
        this.defaultType = defaultType;
    }

    protected HWSettings(long nativePtr){super(nativePtr);}

    public native void set(String key, int value, int type);
    public native void set(String key, boolean value, int type);
    public native void set(String key, String value, int type);
    public native void set(String key, double value, int type);
    /**
     * Private because these take native pointers; setDate and setDictionary below convert the Java
     * values before calling them.
     */
    private native void setDateTime(String key, long value, int type);
    private native void setDictionary(String key, long value, int type);

    /**
     * Passes only the manager's native pointer, so the manager must be non-null.
     */
    @Override public void handleDatabase(HWDBManager manager) {installDatabase(manager.getNativePtr());}
    private native void installDatabase(long manager);

    public native int getInt(String key, int type);
    public native boolean getBoolean(String key, int type);
    public native String getString(String key, int type);
    public native double getDouble(String key, int type);
    /**
     * Returns a raw pointer; getDate and getDictionary wrap it in a Java object.
     */
    public native long getDateTimePtr(String key, int type);
    public native long getDictionaryPtr(String key, int type);

    private native long getPropertyAtType(String key, int type);

    private native void reloadSettingsWithCompletion(long completion);
    /**
     * The completion becomes a long callback handle before it crosses to native code.
     */
    public void reloadSettings(JNIVoidCallback completion){
        reloadSettingsWithCompletion(JNIObject.registerCallback(completion));
    }

    /**
     * Looks up the Java wrapper that is registered for the pointer returned by getPropertyAtType.
     */
    public HWPropertyRecord getPropertyRecord(String key, int type){
        return JNIObject.getRegisteredObject(getPropertyAtType(key, type), HWPropertyRecord.class);
    }

    public HWPropertyRecord getPropertyRecord(String key){
        return getPropertyRecord(key, defaultType);
    }

    public native boolean isHaveSettingsWithType(String key, int type);

    public boolean hasSettings(String key){
        return isHaveSettingsWithType(key, defaultType);
    }

    public native void removeSettingsWithType(String key, int type);

    public void removeSettings(String key){
        removeSettingsWithType(key, defaultType);
    }

    /**
     * The temporary HWDateTime wrapper is converted to a Date first and only then passed to
     * markAsFree, so the returned Date does not depend on the wrapper.
     */
    public Date getDate(String key, int type) {
        HWDateTime dateTime = JNIObject.getRegisteredObject(getDateTimePtr(key, type), HWDateTime.class);
        Date retVal = HWDateTime.toDate(dateTime);
        JNIObject.markAsFree(dateTime);
        return retVal;
    }

    /**
     * Unlike getDate, this returns the wrapper itself and does not mark it free.
     */
    public HWDictionary getDictionary(String key, int type){
        return JNIObject.getRegisteredObject(getDictionaryPtr(key, type), HWDictionary.class);
    }

    public int getInt(String key) { return getInt(key, defaultType);}
    public boolean getBoolean(String key) { return getBoolean(key, defaultType);}
    public String getString(String key) { return getString(key, defaultType);}
    public double getDouble(String key) {return getDouble(key, defaultType);}
    public Date getDate(String key) {return getDate(key, defaultType);}
    public HWDictionary getDictionary(String key) {return getDictionary(key, defaultType);}

    /**
     * Builds a temporary HWDateTime, passes its pointer to native code, then marks the wrapper
     * free once the native call returns.
     */
    public void setDate(String key, Date date, int type){
        HWDateTime dateTime = HWDateTime.fromDate(date);
        setDateTime(key, JNIObject.getSafeNativePtr(dateTime), type);
        JNIObject.markAsFree(dateTime);
    }

    public void setDictionary(String key, HWDictionary dict, int type){
        // A null dictionary is sent as pointer 0.
        long ptr = dict != null ? dict.getNativePtr() : 0;
        setDictionary(key, ptr, type);
    }

    public void setInt(String key, int value){
        set(key, value, defaultType);
    }

    public void setBoolean(String key, boolean value){
        set(key, value, defaultType);
    }

    public void setString(String key, String value){
        set(key, value, defaultType);
    }

    public void setDouble(String key, double value) {set(key, value, defaultType);}

    public void setDate(String key, Date date){
        setDate(key, date, defaultType);
    }

    public void setDictionary(String key, HWDictionary dict){
        setDictionary(key, dict, defaultType);
    }
}

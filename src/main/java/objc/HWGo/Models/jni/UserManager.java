/*
 * Wraps a native user manager so Java code can sign users in and out, edit accounts, addresses and
 * statistics, and file trip reports. Each asynchronous public method unwraps its arguments to
 * native pointers, turns the completion into a numeric id with registerCallback and hands both to
 * a private native method. Results therefore arrive later through the completion, not as a return
 * value. The current and default users and new stat reports come back from native code as pointers
 * and are wrapped with getRegisteredObject. The static block runs configure once when the class
 * loads, before any instance exists.
 */
package objc.HWGo.Models.jni;

import android.location.Location;

import objc.HWCore.jni.HWDataContext;
import objc.HWCore.jni.HWDictionary;
import objc.HWCore.jni.HWError;
import objc.HWCore.jni.HWErrorCompletion;
import objc.HWGeoCore.jni.HWLocation;
import objc.jnisupport.jni.JNIObject;

public class UserManager extends JNIObject
{
    /**
     * Completion used by addReport. It receives an HWError and a success flag, and the static
     * block registers it together with HWError, the type of its first argument.
     */
    public interface AddStatReportCompletion extends JNIObjectWithBooleanCallback<HWError>
    {
        void onCall(HWError error, boolean success);
    }

    public static final String CommonDataContextKey = "UserManager";

    /**
     * Wraps a native object that already exists, given by its pointer, without creating a new one.
     */
    protected UserManager(long ptr)
    {
        super(ptr);
    }

    /**
     * Creates a new native manager bound to the given data context. A null context throws
     * NullPointerException before init runs.
     */
    public UserManager(HWDataContext context)
    {
        super(init(context.getNativePtr()));
    }

    /* Observable key */

    public static String ObservableKeyCurrentUser;

    /* Static methods */

    static
    {
        // configure runs before the callback registration, and both happen during class loading,
        // so they are done before any constructor or method of this class is used.
        configure();
        registerCallbackClass(AddStatReportCompletion.class, HWError.class);
    }

    /* Properties */

    public User getCurrentUser()
    {
        // Asks native code for the current user's pointer and wraps it as a User.
        return getRegisteredObject(getCurrentUserPtr(), User.class);
    }

    public User getDefaultUser()
    {
        return getRegisteredObject(getDefaultUserPtr(), User.class);
    }

    public native boolean isEnablePremium();

    public native boolean isDefaultUser();

    /* Initialize */

    protected static native long init(long context);

    /* Configure */

    private static native void configure();

    /* Enable/disable cloud sync */

    public native void enableSyncWithCloud();

    public native void disableSyncWithCloud();

    /* Data API */

    public void login(User user, HWErrorCompletion completion)
    {
        // user must not be null, because its native pointer is read here. The completion is
        // registered first, and only its id crosses to native code, which reports the outcome
        // through it.
        loginUser(user.getNativePtr(), registerCallback(completion));
    }

    public void register(User user, HWErrorCompletion completion)
    {
        registerUser(user.getNativePtr(), registerCallback(completion));
    }

    public void logout(HWErrorCompletion completion)
    {
        logoutUser(registerCallback(completion));
    }

    /**
     * Unlike the other account calls, restore takes a JNIVoidCallback, so the caller gets no error
     * object back.
     */
    public void restore(JNIVoidCallback completion)
    {
        restoreUser(registerCallback(completion));
    }

    public void update(User user, HWErrorCompletion completion)
    {
        updateUser(user.getNativePtr(), registerCallback(completion));
    }

    public void resetStatistics(HWErrorCompletion completion)
    {
        resetUserStatistics(registerCallback(completion));
    }

    public void updateInfo(HWErrorCompletion completion)
    {
        updateUserInfo(registerCallback(completion));
    }

    public void changeEmail(String email, HWErrorCompletion completion)
    {
        changeUserEmail(email, registerCallback(completion));
    }

    public void requestRestorePassword(User user, HWErrorCompletion completion)
    {
        requestRestorePasswordForUser(user.getNativePtr(), registerCallback(completion));
    }

    public void completeRestorePassword(User user, HWErrorCompletion completion)
    {
        completeRestorePasswordForUser(user.getNativePtr(), registerCallback(completion));
    }

    public void updateData(Location current, HWErrorCompletion completion)
    {
        // The Android Location is converted into a native HWLocation wrapper. markAsFree is called
        // only after updateUserData returns, so the wrapper is still held while the native call
        // receives its pointer.
        HWLocation loc = HWLocation.fromLocation(current);
        updateUserData(getSafeNativePtr(loc), registerCallback(completion));
        markAsFree(loc);
    }

    /* Reports */

    public void addReport(StatReport report, AddStatReportCompletion completion)
    {
        // Uses AddStatReportCompletion, which, unlike HWErrorCompletion, also reports a boolean
        // success flag.
        addStatReport(report.getNativePtr(), registerCallback(completion));
    }

    public void checkPromoMiles(StatReport report, JNIVoidCallback completion)
    {
        checkPromoMilesForStatReport(report.getNativePtr(), registerCallback(completion));
    }

    /**
     * Runs synchronously. The native pointers of the four dictionaries go to makeStatReport in the
     * order body, incidents, extra, statistics, and the returned pointer is wrapped as a
     * StatReport. Every argument must be non-null.
     */
    public StatReport createStatReport(HWDictionary rawBody,
                                       HWDictionary rawIncidents,
                                       HWDictionary rawExtra,
                                       HWDictionary rawStatistics)
    {
        return getRegisteredObject(makeStatReport(rawBody.getNativePtr(),
                rawIncidents.getNativePtr(),
                rawExtra.getNativePtr(),
                rawStatistics.getNativePtr()),
                StatReport.class);
    }

    /* Address */

    public void addAddress(Address address, HWErrorCompletion completion)
    {
        addUserAddress(address.getNativePtr(), registerCallback(completion));
    }

    public void updateAddress(Address address, HWErrorCompletion completion)
    {
        updateUserAddress(address.getNativePtr(), registerCallback(completion));
    }

    public void deleteAddress(Address address, HWErrorCompletion completion)
    {
        deleteUserAddress(address.getNativePtr(), registerCallback(completion));
    }

    public void clearHistory(JNIVoidCallback completion)
    {
        clearSearchHistory(registerCallback(completion));
    }

    /* C-Objc bridge constructors */

    private native long getCurrentUserPtr();

    private native long getDefaultUserPtr();

    /* Bridging methods */

    private native void loginUser(long nativePtr, long callbackID);

    private native void registerUser(long nativePtr, long callbackID);

    private native void logoutUser(long callbackID);

    private native void restoreUser(long callbackID);

    private native void updateUser(long nativePtr, long callbackID);

    private native void resetUserStatistics(long callbackID);

    private native void updateUserInfo(long callbackID);

    private native void changeUserEmail(String email, long callbackID);

    private native void requestRestorePasswordForUser(long nativePtr, long callbackID);

    private native void completeRestorePasswordForUser(long nativePtr, long callbackID);

    private native void updateUserData(long locationPtr, long callbackID);

    private native void addStatReport(long nativePtr, long callbackID);

    private native void addUserAddress(long nativePtr, long callbackID);

    private native void updateUserAddress(long nativePtr, long callbackID);

    private native void deleteUserAddress(long nativePtr, long callbackID);

    private native void checkPromoMilesForStatReport(long nativePtr, long callbackID);

    private native void clearSearchHistory(long callbackID);

    /**
     * The pointer order must match createStatReport: body, incidents, extra, statistics.
     */
    private native long makeStatReport(long rawBody, long rawIncidents, long rawExtra, long rawStatistics);

}

/*
 * Holds the cloud module's native setup call, the error codes reported under the "Cloud" error
 * domain, and a helper that converts the native lifetime date into a java.util.Date.
 */
package objc.HWCloud.jni;

import java.util.Date;

import objc.HWCore.jni.HWDateTime;
import objc.jnisupport.jni.JNIObject;

public class HWCloud {
    /**
     * Passes the account credentials, domain and server address to the native layer.
     */
    public native static void install(String User, String Password, String Domain, String Server);

    public static final String ErrorDomain = "Cloud";
    public static final int CloudErrorUserNeedAuthorization = 5200;
    public static final int CloudErrorUserExpiredAuthorization = 5201;
    public static final int CloudErrorUserNotExist = 5203;
    public static final int CloudErrorUserNotValidEmail = 5205;
    public static final int CloudErrorUserNotValidPassword = 5206;
    public static final int CloudErrorGeoServiceReturnEmptyData = 5251;

    /**
     * Get lifetime Date from the native layer
     */
    public static Date getLifetimeDate() {
        // Looks up the registered HWDateTime for the native pointer and then converts it, so the
        // Date is built before the wrapper is released.
        HWDateTime date = JNIObject.getRegisteredObject(HWCloud.getLifetimeDatePtr(), HWDateTime.class);
        Date ret = HWDateTime.toDate(date);
        // The wrapper is marked free only after toDate has read its seconds, because the returned
        // Date no longer depends on it.
        JNIObject.markAsFree(date);
        return ret;
    }

    public native static long getLifetimeDatePtr();

}

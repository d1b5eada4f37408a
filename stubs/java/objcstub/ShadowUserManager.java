// Stand-in for the native core library: answers objc.HWGo.Models.jni.UserManager's natives under Robolectric.
// The cloud sign-in service is not rebuilt: the manager keeps one local user, with its profile, stat reports
// and addresses in the database, and every call that needs the cloud answers that the user is not signed in.
package objcstub;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import objc.HWCloud.Models.jni.CloudAddress;
import objc.HWCloud.Models.jni.CloudStatReport;
import objc.HWCloud.Models.jni.CloudUser;
import objc.HWCloud.jni.HWCloud;
import objc.HWCore.jni.HWError;
import objc.HWGo.Models.jni.UserManager;

@Implements(UserManager.class)
public class ShadowUserManager extends ShadowJNIObject {
    static final class State {
        final long context;
        long user;
        boolean sync;
        State(long context) { this.context = context; }
    }

    @Implementation protected static void configure() { Core.configure(UserManager.class); }
    @Implementation protected static long init(long context) { return Core.put(new State(context)); }

    static long notSignedIn() {
        return HWError.init(HWCloud.ErrorDomain, HWCloud.CloudErrorUserNeedAuthorization, "Not signed in: the cloud service is not available");
    }

    private State s() { return state(); }

    private static int number(String value) { return value == null || value.isEmpty() ? 0 : (int) Double.parseDouble(value); }

    private SQLiteDatabase db() {
        SQLiteDatabase db = ShadowHWDBManager.database(ShadowHWDataContext.objectFor(s().context, "DBManager"));
        return db != null ? db : ShadowHWDBManager.current();
    }

    /** The local user: the stored one, else a new one (stored when there is a database). */
    private long user() {
        if (Core.get(s().user) != null) return s().user;
        SQLiteDatabase db = db();
        List<Long> stored = db == null ? null : ShadowBaseObjectUtil.load(db, "User", true, "user_id = 0");
        if (stored != null && !stored.isEmpty()) return s().user = stored.get(0);
        s().user = ShadowCloudBaseObject.make();
        ShadowHWPropertyArray.set(properties(), CloudUser.UserPropTypeMilesCount, "0");
        // With no cloud to convert them, the local user's prices are in its own currency.
        ShadowHWPropertyArray.set(properties(), CloudUser.UserPropTypeCurrencyConvertion, "1");
        save();
        return s().user;
    }

    private long properties() { return Core.<ShadowCloudBaseObject.State>get(s().user).properties; }

    private void save() { if (db() != null) ShadowBaseObjectUtil.save(db(), "User", s().user, 0); }

    private int userID() { return Core.<ShadowCloudBaseObject.State>get(user()).localID; }

    private void store(String kind, long object) { if (db() != null) ShadowBaseObjectUtil.save(db(), kind, object, userID()); }

    private void delete(String where, String... args) {
        if (db() == null) return;
        db().delete("properties", "parent_id IN (SELECT local_id FROM objects WHERE " + where + ")", args);
        db().delete("objects", where, args);
    }

    @Implementation public boolean isEnablePremium() { return false; }
    @Implementation public boolean isDefaultUser() { return true; }
    @Implementation public void enableSyncWithCloud() { s().sync = true; }
    @Implementation public void disableSyncWithCloud() { s().sync = false; }
    @Implementation protected long getCurrentUserPtr() { return user(); }
    @Implementation protected long getDefaultUserPtr() { return user(); }

    @Implementation protected void loginUser(long nativePtr, long callbackID) { Core.callback(callbackID, notSignedIn()); }
    @Implementation protected void registerUser(long nativePtr, long callbackID) { Core.callback(callbackID, notSignedIn()); }
    @Implementation protected void logoutUser(long callbackID) { Core.callback(callbackID, 0L); }

    @Implementation
    protected void restoreUser(long callbackID) {
        user();
        Core.callback(callbackID);
    }

    /** Takes the given user's profile as the local user's. */
    @Implementation
    protected void updateUser(long nativePtr, long callbackID) {
        user();
        if (nativePtr != s().user)
            for (Map.Entry<String, Long> e : ShadowHWPropertyArray.records(Core.<ShadowCloudBaseObject.State>get(nativePtr).properties).entrySet())
                ShadowHWPropertyArray.set(properties(), e.getKey(), Core.<ShadowHWPropertyRecord.State>get(e.getValue()).value);
        save();
        Core.callback(callbackID, 0L);
    }

    @Implementation
    protected void resetUserStatistics(long callbackID) {
        delete("kind = 'StatReport' AND user_id = ?", String.valueOf(userID()));
        ShadowHWPropertyArray.set(properties(), CloudUser.UserPropTypeMilesCount, "0");
        ShadowHWPropertyArray.set(properties(), CloudUser.UserPropTypeResetStatisticsDate, String.valueOf(System.currentTimeMillis() / 1000.0));
        save();
        Core.callback(callbackID, 0L);
    }

    @Implementation protected void updateUserInfo(long callbackID) { Core.callback(callbackID, notSignedIn()); }
    @Implementation protected void changeUserEmail(String email, long callbackID) { Core.callback(callbackID, notSignedIn()); }
    @Implementation protected void requestRestorePasswordForUser(long nativePtr, long callbackID) { Core.callback(callbackID, notSignedIn()); }
    @Implementation protected void completeRestorePasswordForUser(long nativePtr, long callbackID) { Core.callback(callbackID, notSignedIn()); }

    /** Nothing to send without the cloud: the local data is already up to date. */
    @Implementation
    protected void updateUserData(long locationPtr, long callbackID) {
        user();
        Core.callback(callbackID, 0L);
    }

    /** Stores the report and adds its miles to the user's. */
    @Implementation
    protected void addStatReport(long nativePtr, long callbackID) {
        store("StatReport", nativePtr);
        int miles = number(ShadowHWPropertyArray.get(properties(), CloudUser.UserPropTypeMilesCount))
                + number(ShadowHWPropertyArray.get(Core.<ShadowCloudBaseObject.State>get(nativePtr).properties, CloudStatReport.StatReportPropTypeMilesCount));
        ShadowHWPropertyArray.set(properties(), CloudUser.UserPropTypeMilesCount, String.valueOf(miles));
        save();
        Core.callback(callbackID, 0L, true);
    }

    @Implementation protected void addUserAddress(long nativePtr, long callbackID) { store("Address", nativePtr); Core.callback(callbackID, 0L); }
    @Implementation protected void updateUserAddress(long nativePtr, long callbackID) { store("Address", nativePtr); Core.callback(callbackID, 0L); }

    @Implementation
    protected void deleteUserAddress(long nativePtr, long callbackID) {
        ShadowCloudBaseObject.State a = Core.get(nativePtr);
        delete("local_id = ?", String.valueOf(a.localID));
        a.localID = 0;
        Core.callback(callbackID, 0L);
    }

    /** Promo miles come from the cloud: there are none to add. */
    @Implementation protected void checkPromoMilesForStatReport(long nativePtr, long callbackID) { Core.callback(callbackID); }

    /** Forgets the user's addresses that are not home, work or favourites. */
    @Implementation
    protected void clearSearchHistory(long callbackID) {
        delete("kind = 'Address' AND user_id = ? AND local_id NOT IN (SELECT parent_id FROM properties WHERE type = ? AND value IN (?, ?, ?))",
                String.valueOf(userID()), CloudAddress.AddressPropTypeSubType, CloudAddress.AddressSubTypeHome, CloudAddress.AddressSubTypeWork, CloudAddress.AddressSubTypeFavorite);
        Core.callback(callbackID);
    }

    /** A report whose properties are the raw dictionaries' values. */
    @Implementation
    protected long makeStatReport(long rawBody, long rawIncidents, long rawExtra, long rawStatistics) {
        long report = ShadowCloudBaseObject.make();
        long properties = Core.<ShadowCloudBaseObject.State>get(report).properties;
        for (long dict : new long[]{rawBody, rawIncidents, rawExtra, rawStatistics}) {
            Map<String, Object> values = Core.get(dict);
            if (values != null)
                for (Map.Entry<String, Object> e : values.entrySet())
                    if (e.getValue() instanceof Number || e.getValue() instanceof String) ShadowHWPropertyArray.set(properties, e.getKey(), String.valueOf(e.getValue()));
        }
        ShadowHWPropertyArray.set(properties, CloudStatReport.StatReportPropTypeCreatedDateTime, String.valueOf(System.currentTimeMillis() / 1000.0));
        return report;
    }
}

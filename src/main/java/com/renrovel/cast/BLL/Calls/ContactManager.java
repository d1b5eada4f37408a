/*
 * Keeps the loaded contact list, the favorites and up to ten recent call-log entries, and reloads
 * them when the system contacts or call log change. Observable observers are told with
 * "changed_contacts". Contacts arrive asynchronously from ContactsLoaderTask. onContactsLoaded
 * then reloads the call log and rebuilds favorites from the phone_contacts table, whose rows pair
 * a phone number with two ordering counters. The auto-order setting picks which counter orders
 * favorites, and the enable and disable methods convert one counter into the other. Calls are
 * placed through the dialer, answered with a headset-hook key event sent to the telecom media
 * session, and ended through reflective access to the telephony service.
 */
package com.renrovel.cast.BLL.Calls;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.telecom.TelecomManager;
import android.util.Log;
import android.view.KeyEvent;

import com.renrovel.cast.BLL.Notifications.HCNotificationsServiceTT;
import com.renrovel.cast.BLL.PermissionUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import objc.HWCore.jni.HWLog;
import objc.HWDatabase.jni.HWDBManager;
import objc.HWDatabase.jni.HWDBStatement;
import objc.HWSettings.jni.HWSettings;

public class ContactManager extends Observable implements ContactsLoaderTask.ContactsLoadListener, ContactOrderListener {

    public static final String CONTACT_MANAGER_TAG = "CommonDataContextContactManager";
    private HWDBManager dbManager;
    private HWSettings settings;
    private Context context;
    /**
     * onContactsLoaded clears and refills this same list instance, so a reference returned by
     * getContacts sees later reloads.
     */
    private List<CallContact> contacts;
    /**
     * mapToContacts replaces this with a new list, so a list returned earlier by
     * getFavoriteContacts keeps its old contents.
     */
    private List<CallContact> favoriteContacts;
    /**
     * Null until the first load. Each loadCallLog call assigns a new list.
     */
    private List<CallLogEntry> callLogEntries;

    public List<CallContact> getContacts() {
        return contacts;
    }

    /**
     * Loads on first use only. After that it returns whatever loadCallLog last built.
     */
    public List<CallLogEntry> getRecentCalls() {
        if(callLogEntries == null)
            loadCallLog();
        return callLogEntries;
    }

    public List<CallContact> getFavoriteContacts() {
        return favoriteContacts;
    }

    /**
     * The observers below use new Handler() without an explicit looper, which throws unless the
     * constructing thread has a Looper. The contact load started here finishes later, so contacts
     * and favorites are empty when the constructor returns.
     */
    public ContactManager(HWDBManager dbManager, HWSettings settings, Context context) {
        this.context = context;
        this.contacts = new ArrayList<>();
        this.favoriteContacts = new ArrayList<>();
        this.dbManager = dbManager;
        this.settings = settings;

        reloadContacts();

        // Register content change observer
        this.context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                super.onChange(selfChange);

                reloadContacts();
                setChanged();
                notifyObservers("changed_contacts");
            }
        });

        // The call log is reloaded synchronously on the handler's thread, so observers notified
        // next already see the new entries.
        this.context.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                loadCallLog();
                setChanged();
                notifyObservers("changed_contacts");
            }

        });
    }

    /**
     * Changes only the in-memory list. The next onContactsLoaded or saveFavoriteContacts rebuilds
     * favorites from the database and drops this entry.
     */
    public void addFavorite(CallContact contact) {
        favoriteContacts.add(contact);
    }

    /**
     * Removes just the first favorite whose phone matches exactly. Breaking right after the
     * removal keeps the for-each iterator from advancing over the changed list.
     */
    public void removeFavorite(String phone) {
        for(CallContact contact : favoriteContacts) {
            if(contact.getPhone().equals(phone)) {
                favoriteContacts.remove(contact);
                break;
            }
        }
    }

    /**
     * Every call starts its own task, and each one that finishes calls onContactsLoaded.
     */
    public void reloadContacts() {
        new ContactsLoaderTask(context, this).execute(0);
    }

    /**
     * Rebuilds the list from the system call log, newest first. Without a context the old list
     * stays. If call-log permission is missing, the SecurityException is logged and the list stays
     * empty.
     */
    public void loadCallLog() {
        if(context == null) return;

        callLogEntries = new ArrayList<>();
        try {
            ContentResolver cr = context.getContentResolver();
            String[] projection = {
                    CallLog.Calls.NUMBER,
                    CallLog.Calls.CACHED_NAME,
                    CallLog.Calls.DATE,
                    CallLog.Calls.TYPE
            };

            String sortOrder = CallLog.Calls.DATE + " DESC";

            Cursor managedCursor = cr.query(CallLog.Calls.CONTENT_URI, projection, null, null,
                    sortOrder);
            if (managedCursor != null) {
                int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
                int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
                int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
                // The size test runs after moveToNext, so the loop stops once ten entries are kept
                // even if the cursor has more rows.
                while (managedCursor.moveToNext() && callLogEntries.size() < 10 ) {

                    String phNumber = managedCursor.getString(number);
                    String callTypeCode = managedCursor.getString(type);
                    String callerName = managedCursor.getString(name);
                    String callDate = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.DATE));
                    Date callDayTime = new Date(Long.parseLong(callDate));


                    // Runs one phone lookup query per call-log row read.
                    long contactId = getContactIdByNumber(phNumber);
                    int callType = Integer.parseInt(callTypeCode);
                    // callerName is null when the log has no cached name, and CallLogEntry
                    // equality then compares phones.
                    CallContact contact = new CallContact(contactId, callerName, "", phNumber, -1);
                    CallLogEntry entry = new CallLogEntry(contact, callType);
                    entry.timestamp = Long.parseLong(callDate);
                    // Only consecutive duplicates are dropped: an entry is kept when it differs
                    // from the last one kept. Calls from A, A, B, A in that order give A, B, A.
                    if(callLogEntries.size() > 0 && !(callLogEntries.get(callLogEntries.size() - 1)).equals(entry)) {
                        callLogEntries.add(entry);
                    } else if(callLogEntries.size() == 0) {
                        callLogEntries.add(entry);
                    }

                }
                managedCursor.close();
            }
        } catch(SecurityException | IllegalArgumentException ex) {
            HWLog.logException(ex);
        }
    }

    /**
     * Returns the _ID of the last row the phone lookup yields, or 0 when nothing matches. The
     * number is URI-encoded because it is appended as a path segment.
     */
    public long getContactIdByNumber(String number) {

        long contactId = 0;

        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = { ContactsContract.Data.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };

        Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);

        while (cursor.moveToNext()) {

            contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
        }

        cursor.close();

        return contactId;
    }

    @Nullable
    public CallContact findContactByNumber(String phone) {
        if(phone != null) {
            for(CallContact contact : getContacts()) {
                if(contact.getPhone() != null && contact.getPhone().equals(phone))
                    return contact;
            }
            return new CallContact(0, phone, "", phone, -1);
        }
        return null;
    }

    /**
     * Reads every phone_contacts row into a map keyed id, phone, usage and manual, then calls back
     * synchronously on the calling thread. If the callback, database or settings is null, it
     * returns without calling back.
     */
    public void queryContactUsage(ContactsResultListener callback) {

        if(callback == null || dbManager == null || settings == null) return;

        boolean sortDescending = false;
        // Without the setting, favorites are ordered by manual_usage_counter ascending. With auto
        // order on, the query ends "ORDER BY CAST(`usage_counter` AS INTEGER) DESC".
        if(settings.hasSettings("SettingsKeyContactsAutoOrder"))
            sortDescending = settings.getPropertyRecord("SettingsKeyContactsAutoOrder").getBooleanValue();

        List<Map<String, Object>> grantedPhones = new ArrayList<>();
        String queryString = String.format("SELECT * FROM `phone_contacts` ORDER BY CAST(%s AS INTEGER) %s;",
                sortDescending ? "`usage_counter`" : "`manual_usage_counter`",
                sortDescending? "DESC" : "ASC");
        HWDBStatement stmnt = dbManager.getStatement(queryString);
        while(stmnt.read()) {
            // get Columns
            int contact_id_value = stmnt.getInt(0);
            String contact_number_value = stmnt.getString(1);
            int contact_usage_value = stmnt.getInt(2);
            int contact_manual_usage_value = stmnt.getInt(3);
            Map<String, Object> phoneRecord = new HashMap<>();
            phoneRecord.put("id", contact_id_value);
            phoneRecord.put("phone", contact_number_value);
            phoneRecord.put("usage", contact_usage_value);
            phoneRecord.put("manual", contact_manual_usage_value);
            grantedPhones.add(phoneRecord);
        }
        stmnt.reset();
        stmnt.terminate();
        callback.onResult(grantedPhones);
    }

    /**
     * Makes phone_contacts match the given list, then rebuilds favorites and notifies observers.
     * With table rows A and B and a list of B and C: A is deleted, C is inserted with both
     * counters 1, and B keeps its counters.
     */
    public void saveFavoriteContacts(List<CallContact> contacts) {
        // Get Grandted phones from database
        queryContactUsage(grantedPhones -> {

            // Compose phone list to delete from database table phone_contacts
            List<Map<String, Object>> deleteFromDBList = new ArrayList<>();
            for(Map<String, Object> phoneRecord: grantedPhones) {
                boolean shouldDelete = true;
                for(CallContact contact : contacts) {
                    // Iterate through new saved favorite contacs
                    if(contact.getPhone().equals((String)phoneRecord.get("phone"))) {
                        shouldDelete = false;
                        break;
                    }
                }
                if(shouldDelete) {
                    deleteFromDBList.add(phoneRecord);
                }
            }
            // Remove phones from database
            deleteContactRows(deleteFromDBList);

            // The number is the only parameter, and each new row starts with both counters at 1.
            HWDBStatement stmnt = dbManager.getStatement("INSERT INTO `phone_contacts` " +
                    " ( `phone_number`, `usage_counter`, `manual_usage_counter`) " +
                    " VALUES (?, 1, 1);");
            for(CallContact contact : contacts) {
                Log.d("TAG", "onFavoriteContactsLoaded: " + contact.getPhone());
                // Only phones without a row yet are inserted, so existing rows keep their counts.
                boolean exists = false;
                for(Map<String, Object> phoneRecord : grantedPhones) {
                    if(contact.getPhone().equals(phoneRecord.get("phone"))) {
                        exists = true;
                        break;
                    }
                }
                if(!exists) {
                    // In every setString and setInt call here, the value comes first and the
                    // parameter index second.
                    stmnt.setString(contact.getPhone(), 1);
                    stmnt.write();
                    stmnt.reset();
                }

            }
            stmnt.terminate();

            // Queries the table again after the writes, so favorites reflect the deletions and
            // inserts in the order the current setting chooses.
            queryContactUsage(new ContactsResultListener() {
                @Override
                public void onResult(List<Map<String, Object>> grantedPhones) {
                    favoriteContacts = mapToContacts(grantedPhones);
                    Log.i("SERVICE", "granted phones");
                    setChanged();
                    notifyObservers("changed_contacts");
                }
            });
        });
    }

    /**
     * Deletes one row per map that has a non-null phone. A map without a phone writes nothing, but
     * the statement is still reset before the next map.
     */
    public void deleteContactRows(List<Map<String, Object> > contactRows) {
        HWDBStatement stmnt = dbManager.getStatement("DELETE FROM `phone_contacts` WHERE `phone_number`=?;");
        for(Map<String, Object> phoneRecord : contactRows) {
            Log.d("TAG", "deleteContacts: " + phoneRecord.get("phone"));
            if( phoneRecord.get("phone") != null) {
                stmnt.setString((String) phoneRecord.get("phone"), 1);
                stmnt.write();
            }
            stmnt.reset();
        }
        stmnt.terminate();
    }

    /**
     * Raises usage_counter for the row with this exact phone. If there is no such row, nothing
     * changes. The reload then re-reads favorites in their new order.
     */
    public void incrementUsage(CallContact contact) {
        HWDBStatement incrementStatement = dbManager.getStatement("UPDATE 'phone_contacts' SET "
                + "`usage_counter` = `usage_counter` + 1 WHERE `phone_number`=?;");
        incrementStatement.setString(contact.getPhone(), 1);
        incrementStatement.write();
        incrementStatement.reset();

        reloadContacts();
    }

    /**
     * Same update without a reload. findContactByNumber yields a contact carrying this same number
     * for any non-null phone, so the row matched is the one for the given phone.
     */
    public void incrementUsageByNumber(String phone) {
        CallContact contact = findContactByNumber(phone);
        if(contact != null) {
            HWDBStatement incrementStatement = dbManager.getStatement("UPDATE 'phone_contacts' SET "
                    + "`usage_counter` = `usage_counter` + 1 WHERE `phone_number`=?;");
            incrementStatement.setString(contact.getPhone(), 1);
            incrementStatement.write();
            incrementStatement.reset();
        }
    }

    /**
     * Sets each favorite's manual_usage_counter to its 1-based position in favoriteContacts, so
     * favorites A, B, C get 1, 2, 3. Every call rewrites all favorites, whatever contact and index
     * are passed.
     */
    public void updateManualUsageCounters(CallContact contact, int index) {
        HWDBStatement manualUsageStatement = dbManager.getStatement("UPDATE 'phone_contacts' SET "
                + "'manual_usage_counter' = ? WHERE `phone_number` = ?;");
        for(int i = 0 ; i < favoriteContacts.size() ; i++) {
            manualUsageStatement.setInt(1 + i, 1);
            CallContact phoneContact = favoriteContacts.get(i);
            manualUsageStatement.setString(phoneContact.getPhone(), 2);
            manualUsageStatement.write();
            manualUsageStatement.reset();
        }
        manualUsageStatement.terminate();
    }

    /**
     * Sets usage_counter to the row count minus manual_usage_counter. Three rows with manual 1, 2,
     * 3 get usage 2, 1, 0, so descending usage keeps the manual order. The callback runs before
     * the asynchronous reload finishes.
     */
    public void enableAutoOrder(CompletionCallback callback) {
        HWDBStatement manualUsageStatement = dbManager.getStatement("UPDATE 'phone_contacts' SET "
                + "'usage_counter' = (SELECT count(*) from 'phone_contacts') - `manual_usage_counter`;");
        manualUsageStatement.write();
        manualUsageStatement.reset();
        manualUsageStatement.terminate();

        reloadContacts();

        callback.onComplete();
    }

    /**
     * Copies usage_counter into manual_usage_counter for every row. The callback runs before the
     * asynchronous reload finishes.
     */
    public void disableAutoOrder(CompletionCallback callback) {
        HWDBStatement manualUsageStatement = dbManager.getStatement("UPDATE 'phone_contacts' SET "
                + "'manual_usage_counter' = `usage_counter`;");
        manualUsageStatement.write();
        manualUsageStatement.reset();
        manualUsageStatement.terminate();

        reloadContacts();

        callback.onComplete();
    }

    /**
     * Keeps the row order and takes the first loaded contact whose phone equals the row's phone.
     * Rows with no matching loaded contact are dropped, so favorites stay empty until contacts
     * have loaded.
     */
    private List<CallContact> mapToContacts(List<Map<String, Object>> rows) {
        List<CallContact> mappedContacts = new ArrayList<>();
        for(Map<String, Object> m : rows) {
            for(CallContact contact : getContacts()) {
                String phone = (String) m.get("phone");
                if(contact.getPhone().equals(phone)) {
                    mappedContacts.add(contact);
                    break;
                }
            }
        }
        return mappedContacts;
    }

    @Override
    public void onContactsLoaded(int sortField, int sortOrder, List<CallContact> contacts) {
        if(this.contacts.size() > 0)
            this.contacts.clear();
        this.contacts.addAll(contacts);

        loadCallLog();

        queryContactUsage(new ContactsResultListener() {
            @Override
            public void onResult(List<Map<String, Object>> grantedPhones) {
                favoriteContacts = mapToContacts(grantedPhones);
                Log.i("SERVICE", "granted phones");
                setChanged();
                notifyObservers("changed_contacts");
            }
        });
    }

    @Override
    public void onOrderChanged(int fromIndex, int toIndex) {
        Log.d("TAG", "order changed");
        // Update manual usage counters in table
        updateManualUsageCounters(getFavoriteContacts().get(toIndex), toIndex);
        updateManualUsageCounters(getFavoriteContacts().get(fromIndex), fromIndex);
        setChanged();
        notifyObservers("changed_contacts_orders");
    }

    public void pressHeadsetHook() {
        dispatchHeadsetHook();
    }

    public void endCall() {
        endCallViaTelephony();
    }

    /**
     * Looks among the active media sessions visible to the notification-listener component for one
     * owned by the telecom package. It sends that session a HEADSETHOOK key-up and turns on the
     * speakerphone, then stops at the first match. Without notification access, getActiveSessions
     * throws SecurityException, which is caught and logged.
     */
    private void dispatchHeadsetHook() {
            MediaSessionManager manager = (MediaSessionManager) context.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            try {
                List<MediaController> mediaControllers = manager.getActiveSessions(new ComponentName(context.getApplicationContext(), HCNotificationsServiceTT.class));
                for(MediaController controller : mediaControllers) {
                    if("com.android.server.telecom".equals(controller.getPackageName())) {

                        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);

                        controller.dispatchMediaButtonEvent(keyEvent);
                        Log.i("SERVICE", "HEADSETHOOK sent to telecom server");

                        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        audioManager.setSpeakerphoneOn(true);
                        break;
                    }
                }

            } catch (SecurityException se) {
                Log.i("SERVICE", "Permission error. Access to notification not granted to the app.");
            }
    }

    /**
     * Does nothing without CALL_PHONE permission. The pending flag is set before the activity
     * starts so HCOutCallReceiver will show its screen for this call. Security and
     * missing-activity errors are swallowed, so the caller gets no failure signal.
     */
    public void placeCall(String phone) {
        try {
            if (PermissionUtils.hasPermission(context, Manifest.permission.CALL_PHONE)) {
                HCOutCallReceiver.outgoingCallPending = true;
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + phone));
                intent.putExtra(TelecomManager.EXTRA_START_CALL_WITH_SPEAKERPHONE, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (SecurityException se) {

        } catch (ActivityNotFoundException anfe) {

        }
    }

    /**
     * Gets the "phone" service binder through ServiceManager classes that are not in the public
     * SDK. It wraps the binder with ITelephony.Stub.asInterface and calls endCall. This relies on
     * getClasses()[0] being Stub. Any failure is only logged.
     */
    private void endCallViaTelephony() {
            try {
                Class<?> classITelephony = Class.forName("com.android.internal.telephony.ITelephony");
                Class<?> stub = classITelephony.getClasses()[0];                                        // interface ITelephony - get inner static class Stub
                Class<?> classServiceManager = Class.forName("android.os.ServiceManager");                 // class android.os.ServiceManager
                Class<?> classServiceManagerNative = Class.forName("android.os.ServiceManagerNative");          // class android.os.ServiceManagerNative
                Method getService = classServiceManager.getMethod("getService", String.class);        // public static IBinder android.os.ServiceManager.getService(String name) throws RemoteException
                Method asServiceManager = classServiceManagerNative.getMethod("asInterface", IBinder.class );       // static public IServiceManager android.os.ServiceManagerNative.asInterface(IBinder obj)
                Binder mobjBinder = new Binder();
                mobjBinder.attachInterface(null, "fake");
                Object objASM = asServiceManager.invoke(null, mobjBinder);

                IBinder retbinder = (IBinder) getService.invoke(objASM, "phone");            // returns an IBinder instance

                Method asTelephony = stub.getMethod("asInterface", IBinder.class);  // public static com.android.internal.telephony.ITelephony com.android.internal.telephony.ITelephony.Stub.asInterface(IBinder obj)
                Object objPhone = asTelephony.invoke(null, retbinder);                       // returns an ITelephony instance

                // try to finally get endCall method
                Method endCall = classITelephony.getMethod("endCall");         // public boolean com.android.internal.telephony.ITelephony.endCall()
                endCall.invoke(objPhone);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("SERVICE", "FATAL ERROR: could not connect to telephony subsystem");
                Log.i("SERVICE", "Exception object: " + e);
            }
    }

    /**
     * Called once the counter update is written and a reload has been started.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Receives the phone_contacts rows as maps built by queryContactUsage.
     */
    public interface ContactsResultListener {
        void onResult(List<Map<String, Object>> rows);
    }

}

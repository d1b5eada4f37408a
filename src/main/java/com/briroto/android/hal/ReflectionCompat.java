/*
 * Gives the app one place to call platform APIs that may be missing on the running device, by
 * reaching them through reflection. Each nested static helper has an init step, guarded by a
 * static initialized flag, that looks up the needed Class, Method, Field or Constructor handles
 * once and keeps them in static fields shared by all later calls. Most public methods first run
 * that init, then invoke the handle if it was found, log any Throwable through Logger2, and return
 * a default such as 0, false or null, or take an older API path instead. Some helpers build on
 * others: the calendar helpers get their fallback base URI from CalendarAccounts,
 * NdefMessageReflector takes its array type from NdefRecordReflector, NfcAdapterHelper needs
 * NfcEventReflector, and ActivityHelper passes the action bar it fetches to ActionBarHelper.
 */
package com.briroto.android.hal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.briroto.android.request.Logger2;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Locale;

/**
 *  Utility class used to wrap reflection calls to avoid strict code
 *  verification rejections in some instances and to make several
 *  similar API supportable at the same time.
 */
public class ReflectionCompat
{
    /**
     *  Helper class for getting and setting User Interface Mode on newer devices.
     */
    public static class UiModeHelper
    {
        /**
         * Set to true before any lookup runs, so a lookup that fails is never retried; later calls
         * reuse whatever handles were found, including nulls.
         */
        private static boolean initialized = false;

        /**
         * The class handle and the system service instance are both needed before any of the
         * method handles below are looked up.
         */
        private static Class<?>  uiModeManagerClass  = null;
        private static Object    uiModeManager       = null;
        private static Method    currentModeTypeMethod  = null;
        private static Method    disableCarModeMethod   = null;
        private static Method    enableCarModeMethod    = null;
        private static Method    getNightModeMethod     = null;
        private static Method    setNightModeMethod     = null;

        /**
         * The context is used only by the first call, to fetch the system service; later calls
         * return at once and ignore their context.
         */
        public static void init(Context context)
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    // Both steps share one try, so if Class.forName throws, getSystemService is
                    // never reached and uiModeManager stays null.
                    uiModeManagerClass  = Class.forName("android.app.UiModeManager");
                    uiModeManager       = context.getSystemService( "uimode" );
                }
                catch (Throwable t)
                {
                }

                // A null service, for example when the platform has no such service, leaves every
                // method handle null, so the getters return their defaults and the setters do
                // nothing.
                if (null != uiModeManager && null != uiModeManagerClass)
                {
                    try
                    {
                        // The five lookups share one try, so if one throws, the handles assigned
                        // before it keep their values and the ones after it stay null.
                        currentModeTypeMethod  = uiModeManagerClass.getMethod( "getCurrentModeType", (Class[]) null );
                        disableCarModeMethod   = uiModeManagerClass.getMethod( "disableCarMode", int.class );
                        enableCarModeMethod    = uiModeManagerClass.getMethod( "enableCarMode", int.class );
                        getNightModeMethod     = uiModeManagerClass.getMethod( "getNightMode", (Class[]) null );
                        setNightModeMethod     = uiModeManagerClass.getMethod( "setNightMode", int.class );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        public static int getCurrentModeType(Context context)
        {
            init(context);
            // Returned unchanged when the service or method is missing or the call throws.
            int returnVal = 0;
            if (null != uiModeManager && null != currentModeTypeMethod)
            {
                try
                {
                    // Invoke returns a boxed Integer; a null result would throw during unboxing
                    // inside the try, so the method logs it and returns 0.
                    returnVal = (Integer) currentModeTypeMethod.invoke(uiModeManager, (Object[]) null);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnVal;
        }

        public static void disableCarMode(Context context, int flags)
        {
            init(context);
            if (null != uiModeManager && null != disableCarModeMethod)
            {
                try
                {
                    // The int flags are boxed for invoke and unboxed again by reflection to match
                    // the int parameter looked up in init.
                    disableCarModeMethod.invoke(uiModeManager, flags);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }

        public static void enableCarMode(Context context, int flags)
        {
            init(context);
            if (null != uiModeManager && null != enableCarModeMethod)
            {
                try
                {
                    enableCarModeMethod.invoke(uiModeManager, flags);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }

        public static int getNightMode(Context context)
        {
            init(context);
            // The default here is 1, unlike the 0 default of getCurrentModeType, and is returned
            // when the lookup or the call fails.
            int returnVal = 1;
            if (null != uiModeManager && null != getNightModeMethod)
            {
                try
                {
                    returnVal = (Integer) getNightModeMethod.invoke(uiModeManager, (Object[]) null);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnVal;
        }

        public static void setNightMode(Context context, int mode)
        {
            init(context);
            if (null != uiModeManager && null != setNightModeMethod)
            {
                try
                {
                    setNightModeMethod.invoke(uiModeManager, mode);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }
    }

    /**
     *  Helper class for interfacing with the CalendarContract.Instances class
     *  in order to centralize all reflection based access to this API.
     */
    public static class CalendarInstancesQuery
    {
        /**
         * Guards a one-time lookup of the CalendarContract.Instances class, its static query
         * method and its CONTENT_URI.
         */
        private static boolean initialized = false;

        private static Class<?>  instancesClass = null;
        private static Method    queryMethod    = null;
        /**
         * Holds CONTENT_URI when the field exists; otherwise init builds it from the base calendar
         * URI.
         */
        private static Uri       contentUri    = null;

        /**
         * The resolver is needed only for the fallback, where CalendarAccounts probes the provider
         * to find a base URI.
         */
        private static void init(ContentResolver resolver)
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    // The $ separator names the nested class Instances inside CalendarContract, as
                    // Class.forName requires.
                    instancesClass = Class.forName("android.provider.CalendarContract$Instances");
                }
                catch (Throwable t)
                {
                }

                if (null != instancesClass)
                {
                    try
                    {
                        // The parameter types must match exactly, in the order (ContentResolver,
                        // String[], long, long), or getMethod throws and queryMethod stays null.
                        queryMethod = instancesClass.getMethod("query", new Class[] { ContentResolver.class, String[].class, long.class, long.class });
                    }
                    catch (Throwable t)
                    {
                    }

                    // This lookup has its own try, so the URI can still be read when the query
                    // method is missing.
                    try
                    {
                        contentUri = (Uri) instancesClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable t)
                    {
                    }
                }

                if (null == contentUri && null != CalendarAccounts.getCalendarsUri(resolver))
                {
                    contentUri = Uri.withAppendedPath(CalendarAccounts.getCalendarsUri(resolver), "instances/when");
                }
            }
        }

        /**
         * Prefers the platform's static query method, and falls back to a direct resolver query on
         * the URI only when that method is missing or throws.
         */
        public static Cursor queryInstances(ContentResolver resolver, String[] projection, long begin, long end)
        {
            init(resolver);
            Cursor cursor = null;
            if (null != queryMethod)
            {
                try
                {
                    // A null cursor from the platform method is returned as it is, without trying
                    // the URI fallback.
                    return (Cursor) queryMethod.invoke(null, new Object[] { resolver, projection, begin, end });
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }

            if (null != contentUri)
            {
                // Begin and end are added as two path segments. For example, begin 1000 and end
                // 2000 give .../instances/when/1000/2000. Exceptions thrown by resolver.query here
                // are not caught and reach the caller.
                cursor = resolver.query(Uri.withAppendedPath(contentUri, begin + "/" + end), projection, null, null, null);
            }
            // Null when neither the method nor a URI could be resolved.
            return cursor;
        }
    }

    /**
     *  Helper class for interfacing with the CalendarContract.Attendees class
     *  in order to centralize all reflection based access to this API.
     */
    public static class AttendeesQuery
    {
        /**
         * Guards a one-time lookup of CalendarContract.Attendees, its static query method and its
         * CONTENT_URI.
         */
        private static boolean initialized = false;

        private static Class<?>  attendeesClass = null;
        private static Method    queryMethod    = null;
        private static Uri       contentUri    = null;

        private static void init(ContentResolver resolver)
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    attendeesClass = Class.forName("android.provider.CalendarContract$Attendees");
                }
                catch (Throwable t)
                {
                }

                if (null != attendeesClass)
                {
                    try
                    {
                        // The parameter order for this query is (ContentResolver, long, String[]),
                        // which differs from the Instances query.
                        queryMethod = attendeesClass.getMethod("query", new Class[] { ContentResolver.class, long.class, String[].class });
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        contentUri = (Uri) attendeesClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable t)
                    {
                    }
                }

                // When the Attendees class or its field is missing, the URI becomes the base
                // calendar URI with attendees appended.
                if (null == contentUri && null != CalendarAccounts.getCalendarsUri(resolver))
                {
                    contentUri = Uri.withAppendedPath(CalendarAccounts.getCalendarsUri(resolver), "attendees");
                }
            }
        }

        /**
         * Tries the platform query first; only if it is missing or throws does it query the
         * content URI with an event_id selection.
         */
        public static Cursor queryAttendees(ContentResolver resolver, long eventId, String[] projection)
        {
            init(resolver);
            if (null != queryMethod)
            {
                try
                {
                    // The long eventId is boxed into the argument array and unboxed by reflection
                    // to match the long parameter.
                    return (Cursor) queryMethod.invoke(null, new Object[] { resolver, eventId, projection } );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }

            // The event is selected by id. For example, eventId 42 gives the selection
            // "event_id=42". When init resolved no contentUri, null is returned.
            if (null == contentUri)
            {
                return null;
            }
            return resolver.query(contentUri, projection, "event_id=" + eventId, null, null);
        }
    }

    /**
     *  Helper class for resolving the CalendarAlerts content URI.
     */
    public static class CalendarAlertsUri
    {
        /**
         * Guards only the class and field lookup; the URI fallback further down runs outside this
         * guard.
         */
        private static boolean initialized = false;

        private static Class<?>  alertsClass = null;
        private static Uri       contentUri    = null;

        /**
         * The resolver is used only to reach CalendarAccounts when CONTENT_URI could not be read.
         */
        private static void init(ContentResolver resolver)
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    alertsClass = Class.forName("android.provider.CalendarContract$CalendarAlerts");
                }
                catch (Throwable t)
                {
                }

                if (null != alertsClass)
                {
                    try
                    {
                        contentUri = (Uri) alertsClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable t)
                    {
                    }
                }
            }

            if (null == contentUri && null != CalendarAccounts.getCalendarsUri(resolver))
            {
                contentUri = Uri.withAppendedPath(CalendarAccounts.getCalendarsUri(resolver), "calendar_alerts");
            }
        }

        /**
         * May return null when neither CalendarContract nor a probed calendar provider URI is
         * available.
         */
        public static Uri getContentUri(ContentResolver resolver)
        {
            init(resolver);
            return contentUri;
        }
    }

    /**
     *  Helper class for locating the calendar provider and listing the
     *  calendar account names it holds.
     */
    public static class CalendarAccounts
    {
        /**
         * Guards one run of the CalendarContract lookups and the provider probe; if both fail,
         * later calls do not retry.
         */
        private static boolean initialized = false;

        private static Class<?>  calendarClass       = null;
        /**
         * The base provider URI; queries append calendars to it, as listAccountNames does.
         */
        private static Uri       calendarsUri        = null;
        /**
         * The column name used as the one-column projection when listing accounts; it may be
         * account_name or _sync_account depending on the provider.
         */
        private static String    accountNameColumn   = null;

        /**
         * The resolver is used only by the fallback probe, which queries each candidate URI to see
         * which provider answers.
         */
        private static void init(ContentResolver resolver)
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    calendarClass = Class.forName("android.provider.CalendarContract");
                }
                catch (Throwable t)
                {
                }
                if (null != calendarClass)
                {
                    try
                    {
                        // Read with a null receiver because CONTENT_URI is a static field.
                        calendarsUri = (Uri) calendarClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        // A separate try, so a missing ACCOUNT_NAME leaves the URI already read in
                        // place and the probe below then looks only for the column.
                        accountNameColumn = (String) calendarClass.getField("ACCOUNT_NAME").get(null);
                    }
                    catch (Throwable t)
                    {
                    }
                }

                // CalendarContract did not provide everything needed, so probe the
                // older calendar provider URIs and columns directly.
                if (null == calendarsUri || StringUtil.isEmpty(accountNameColumn))
                {
                    // Build.VERSION.SDK holds the API level as a string; it is parsed with
                    // StringUtil.parseInt and compared with 8 to choose which authority to try
                    // first.
                    boolean atLeastAndroid22 = (8 <= StringUtil.parseInt(Build.VERSION.SDK));

                    // The two candidate provider roots; the version check above only decides the
                    // order in which they are tried.
                    Uri calendarDataOld       = Uri.parse("content://calendar");
                    Uri calendarDataNew       = Uri.parse("content://com.android.calendar");

                    // The candidate order works out like this. With no URI and level 8 or more it
                    // is [com.android.calendar, calendar]; with no URI and a lower level it is
                    // [calendar, com.android.calendar]; when a URI was found and only the column
                    // is missing it is [calendarsUri, null].
                    for (Uri uriToTry : new Uri[] { (null == calendarsUri ? (atLeastAndroid22 ? calendarDataNew : calendarDataOld) : calendarsUri ),
                            (null == calendarsUri ? (!atLeastAndroid22 ? calendarDataNew : calendarDataOld) : null) } )
                    {
                        // The second slot is null when CalendarContract already gave the URI, so
                        // only that URI is probed.
                        if (null == uriToTry)
                        {
                            continue;
                        }
                        try
                        {
                            // A null projection asks for every column, so the column names can be
                            // scanned for the account name.
                            Cursor cursor = resolver.query( Uri.withAppendedPath(uriToTry, "calendars"), null, null, null, null );
                            if (null != cursor)
                            {
                                // The first candidate that returns a cursor is taken as the base
                                // URI, and the loop stops after it.
                                if (null == calendarsUri)
                                {
                                    calendarsUri = uriToTry;
                                }
                                if (StringUtil.isEmpty(accountNameColumn))
                                {
                                    // An exact, case-insensitive match on account_name wins at
                                    // once and ends the scan. A _sync_account match is kept but
                                    // scanning goes on, so a later account_name replaces it. For
                                    // example, [_id, _sync_account, account_name] gives
                                    // account_name.
                                    int columnCount = cursor.getColumnCount();
                                    for (int ii=0; ii<columnCount; ++ii)
                                    {
                                        String possibleMatchColumn = cursor.getColumnName(ii);
                                        if (possibleMatchColumn.equalsIgnoreCase("account_name"))
                                        {
                                            accountNameColumn = possibleMatchColumn;
                                            break;
                                        }
                                        else if (possibleMatchColumn.equalsIgnoreCase("_sync_account"))
                                        {
                                            accountNameColumn = possibleMatchColumn;
                                        }
                                    }
                                }
                                // The break means that no later candidate is tried, even when this
                                // cursor had no matching column.
                                cursor.close();
                                break;
                            }
                        }
                        catch (Throwable t)
                        {
                            // A candidate whose query throws is logged and skipped, and the loop
                            // moves on to the next one.
                            Logger2.logException(t, false);
                        }
                    }
                }
            }
        }

        /**
         * Never returns null: when no URI or column was resolved, or the query gives no cursor,
         * the list comes back empty.
         */
        public static ArrayList<String> listAccountNames(ContentResolver resolver)
        {
            ArrayList<String> accounts = new ArrayList<String>();

            init(resolver);

            if (null == calendarsUri
                    || StringUtil.isEmpty(accountNameColumn))
            {
                return accounts;
            }

            // The projection has the one resolved column, so each row's name is read from index 0.
            Cursor cursor = resolver.query(Uri.withAppendedPath(calendarsUri, "calendars"), new String[] { accountNameColumn }, null, null, null);
            if (null != cursor)
            {
                // moveToFirst is false for an empty cursor, so the loop body never runs and an
                // empty list is returned.
                for (boolean moreRows = cursor.moveToFirst(); moreRows; moreRows = cursor.moveToNext())
                {
                    String accountName = cursor.getString(0);
                    // Rows whose name is null or empty are skipped.
                    if (StringUtil.isEmpty(accountName))
                    {
                        continue;
                    }

                    // Duplicates are found by a case-insensitive linear scan, and the first
                    // spelling seen is kept. For example, rows Work, WORK, Home give [Work, Home].
                    boolean alreadyPresent = false;
                    for (String potentialMatchName : accounts)
                    {
                        if (potentialMatchName.equalsIgnoreCase(accountName))
                        {
                            alreadyPresent = true;
                            break;
                        }
                    }
                    if (!alreadyPresent)
                    {
                        accounts.add(accountName);
                    }
                }
                // Closed after the loop; the resolver.query call above and the cursor reads are
                // not wrapped in a try.
                cursor.close();
            }
            return accounts;
        }

        /**
         * Also used by the other calendar helpers to build their fallback URIs, and may return
         * null.
         */
        public static Uri getCalendarsUri(ContentResolver resolver)
        {
            init(resolver);
            return calendarsUri;
        }
    }

    /**
     *  Helper class for constructing NdefRecord instances via reflection,
     *  since the class may be missing on some devices.
     */
    public static class NdefRecordReflector
    {
        /**
         * Guards one attempt to load android.nfc.NdefRecord and its members; if the class is
         * missing, the error is logged once and all handles stay null.
         */
        private static boolean initialized = false;

        private static Class<?>      ndefRecordClass                   = null;
        /**
         * Set to the public constructor taking (short, byte[], byte[], byte[]); stays null if no
         * constructor has that exact shape.
         */
        private static Constructor<?> recordConstructor                  = null;
        private static Method        createApplicationRecordMethod   = null;
        private static Method        getPayloadMethod                = null;

        /**
         * Public, so NdefMessageReflector can rely on it indirectly; repeat calls return at once.
         */
        public static void init()
        {
            if (!initialized)
            {
                initialized = true;

                try
                {
                    ndefRecordClass = Class.forName( "android.nfc.NdefRecord" );
                    // Public constructors are scanned because the wanted one is matched by its
                    // exact parameter types, one parameter at a time.
                    Constructor[] constructors = ndefRecordClass.getConstructors();
                    for (Constructor ctor : constructors)
                    {
                        Class[] params = ctor.getParameterTypes();
                        if (null != params
                                && 4 == params.length
                                && short.class.equals( params[0] )
                                && byte[].class.equals( params[1] )
                                && byte[].class.equals( params[2] )
                                && byte[].class.equals( params[3] )
                           )
                        {
                            recordConstructor = ctor;
                            break;
                        }
                    }

                    // Looked up after the constructor scan in the same try. A missing constructor
                    // does not stop these lookups, but a throw from either of them leaves the
                    // later handle null.
                    createApplicationRecordMethod = ndefRecordClass.getMethod( "createApplicationRecord", String.class );
                    getPayloadMethod = ndefRecordClass.getMethod("getPayload", (Class[]) null);
                }
                catch (Throwable t)
                {
                    // The message text names NfcRecord although the class loaded is NdefRecord;
                    // the return ends init, and it is the last statement anyway.
                    Logger2.log(Logger2.LEVEL_ERROR, "Failure locating NfcRecord via reflection");
                    return;
                }
            }
        }

        /**
         * The short tnf is boxed and the arrays are passed as they are; returns null when the
         * constructor is missing or the call throws.
         */
        public static Object newRecord(short tnf, byte[] type, byte[] id, byte[] payload)
        {
            init();
            Object returnValue = null;
            if (null != recordConstructor)
            {
                try
                {
                    returnValue = recordConstructor.newInstance(tnf, type, id, payload );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnValue;
        }

        /**
         * Builds a typed NdefRecord array reflectively, so callers can fill and pass it without
         * naming the class. The getPayloadMethod check works as a test for a loaded class, since
         * that handle is set last in the try that loads it. Returns null otherwise.
         */
        public static Object newRecordArray(int length)
        {
            init();
            Object returnValue = null;
            if (null != getPayloadMethod)
            {
                returnValue = Array.newInstance(ndefRecordClass, length);
            }
            return returnValue;
        }

        public static Object createApplicationRecord(String packageName)
        {
            init();
            Object returnValue = null;
            if (null != createApplicationRecordMethod)
            {
                try
                {
                    // Null receiver because createApplicationRecord is static; the package name is
                    // wrapped so that it arrives as the single argument.
                    returnValue = createApplicationRecordMethod.invoke(null, new Object[] { packageName });
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnValue;
        }

        public static byte[] getPayload(Object record)
        {
            init();
            byte[] returnValue = null;
            if (null != getPayloadMethod)
            {
                try
                {
                    // A null or wrongly typed record makes invoke throw; the error is logged and
                    // null is returned.
                    returnValue = (byte[]) getPayloadMethod.invoke(record, (Object[]) null);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnValue;
        }
    }

    /**
     *  Helper class for constructing NdefMessage instances via reflection,
     *  since the class may be missing on some devices.
     */
    public static class NdefMessageReflector
    {
        /**
         * Guards one attempt to load android.nfc.NdefMessage; this init also runs
         * NdefRecordReflector init through newRecordArray.
         */
        private static boolean initialized = false;

        private static Class<?>      ndefMessageClass        = null;
        private static Constructor<?> messageConstructor      = null;
        private static Method        getRecordsMethod        = null;

        /**
         * Must run after the record class can load, because the constructor is matched by the
         * NdefRecord[] type taken from NdefRecordReflector.
         */
        public static void init()
        {
            if (!initialized)
            {
                initialized = true;

                try
                {
                    ndefMessageClass = Class.forName( "android.nfc.NdefMessage" );

                    // A zero-length array is built only to get its runtime class. If
                    // newRecordArray returns null, getClass throws, the catch logs, and
                    // messageConstructor and getRecordsMethod stay null.
                    Class recordArrayType = NdefRecordReflector.newRecordArray(0).getClass();
                    Constructor[] constructors = ndefMessageClass.getConstructors();
                    // The one-argument constructor whose parameter type equals the NdefRecord[]
                    // class is the one kept.
                    for (Constructor ctor : constructors)
                    {
                        Class[] params = ctor.getParameterTypes();
                        if (null != params
                                && 1 == params.length
                                && recordArrayType.equals(params[0])
                           )
                        {
                            messageConstructor = ctor;
                            break;
                        }
                    }

                    getRecordsMethod = ndefMessageClass.getMethod("getRecords", (Class[]) null);
                }
                catch (Throwable t)
                {
                    Logger2.log(Logger2.LEVEL_ERROR, "Failure locating NfcMessage via reflection");
                    return;
                }
            }
        }

        /**
         * records must be an NdefRecord array, such as one from newRecordArray, or newInstance
         * throws and null is returned.
         */
        public static Object newMessage(Object records)
        {
            init();
            Object returnValue = null;
            if (null != messageConstructor)
            {
                try
                {
                    // The explicit Object[] makes the records array the one constructor argument,
                    // rather than having it spread as the varargs list.
                    returnValue = messageConstructor.newInstance(new Object[] {records} );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnValue;
        }

        /**
         * Returns the NdefRecord array typed as Object, or null when the method is missing or the
         * call throws.
         */
        public static Object getRecords(Object message)
        {
            init();
            Object returnValue = null;
            if (null != getRecordsMethod)
            {
                try
                {
                    returnValue = getRecordsMethod.invoke(message);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnValue;
        }
    }

    /**
     *  Helper class for locating the NfcEvent class via reflection.
     */
    public static class NfcEventReflector
    {
        /**
         * Read directly by NfcAdapterHelper after calling init; a null class there stops all NFC
         * adapter lookups.
         */
        private static boolean initialized = false;
        private static Class<?>  nfcEventClass = null;

        public static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    // Needed only as a Class object, for the parameter type of the callback
                    // methods looked up in NfcAdapterHelper.
                    nfcEventClass = Class.forName("android.nfc.NfcEvent");
                }
                catch (Throwable t)
                {
                    Logger2.log(Logger2.LEVEL_ERROR, "Failure locating NfcEvent via reflection");
                }
            }
        }
    }

    /**
     *  Helper class for obtaining the default NfcAdapter and registering
     *  NDEF push callbacks on it via reflection.
     */
    public static class NfcAdapterHelper
    {
        /**
         * Guards one attempt to resolve the adapter class, its two callback interfaces and their
         * setter methods.
         */
        private static boolean initialized = false;

        /**
         * The callback interface classes and their single methods serve two purposes: they build
         * the setter signatures below, and the proxy handlers use them to recognise the callback
         * call.
         */
        private static Class<?>  createMessageCallbackClass          = null;
        private static Method    createNdefMessageMethod            = null;

        private static Class<?>  pushCompleteCallbackClass           = null;
        private static Method    onNdefPushCompleteMethod           = null;

        private static Class<?>  nfcAdapterClass                     = null;
        private static Method    getDefaultAdapterMethod            = null;
        private static Method    setNdefPushMessageCallbackMethod   = null;
        private static Method    setOnNdefPushCompleteCallbackMethod= null;

        /**
         * Runs NfcEventReflector first because the callback methods take NfcEvent as their
         * parameter type.
         */
        public static void init()
        {
            if (!initialized)
            {
                initialized = true;
                NfcEventReflector.init();
                if (null == NfcEventReflector.nfcEventClass)
                {
                    // Without NfcEvent no lookup runs, so every handle stays null and the public
                    // methods return null or do nothing.
                    return;
                }
                try
                {
                    // The resolution order matters: the callback classes come first because the
                    // adapter setter lookups need them as parameter types. A throw leaves every
                    // later handle null.
                    createMessageCallbackClass        = Class.forName( "android.nfc.NfcAdapter$CreateNdefMessageCallback" );
                    createNdefMessageMethod         = createMessageCallbackClass.getMethod("createNdefMessage", NfcEventReflector.nfcEventClass );

                    pushCompleteCallbackClass         = Class.forName( "android.nfc.NfcAdapter$OnNdefPushCompleteCallback" );
                    onNdefPushCompleteMethod        = pushCompleteCallbackClass.getMethod("onNdefPushComplete", NfcEventReflector.nfcEventClass );

                    nfcAdapterClass                   = Class.forName( "android.nfc.NfcAdapter" );
                    getDefaultAdapterMethod         = nfcAdapterClass.getMethod("getDefaultAdapter", Context.class );
                    // The trailing Activity[] is how the varargs parameter of the platform method
                    // appears to reflection.
                    setNdefPushMessageCallbackMethod= nfcAdapterClass.getMethod("setNdefPushMessageCallback", createMessageCallbackClass,
                                                                                    Activity.class, Activity[].class );
                    setOnNdefPushCompleteCallbackMethod= nfcAdapterClass.getMethod("setOnNdefPushCompleteCallback", pushCompleteCallbackClass,
                                                                                    Activity.class, Activity[].class );
                }
                catch (Throwable t)
                {
                    Logger2.log(Logger2.LEVEL_ERROR, "Failure locating NfcAdapter via reflection");
                    return;
                }
            }
        }

        /**
         * Null receiver because getDefaultAdapter is static; returns the adapter as Object, or
         * null when NFC classes are missing or the call fails.
         */
        public static Object getDefaultAdapter(Context context)
        {
            init();
            Object returnValue = null;
            if (null != getDefaultAdapterMethod)
            {
                try
                {
                    returnValue = getDefaultAdapterMethod.invoke(null, context);
                }
                catch (Throwable t)
                {
                Logger2.logException(t, false);
                }
            }
            return returnValue;
        }

        /**
         * Wraps the app's NdefMessageCreator in a dynamic proxy that implements the platform
         * callback interface, then registers the proxy on the adapter. The adapter object is
         * usually the value from getDefaultAdapter.
         */
        public static void setNdefPushMessageCallback(Object nfcAdapterObject, NdefMessageCreator callback, Activity parent, Activity... children)
        {
            init();
            if (null != createMessageCallbackClass
                && null != setNdefPushMessageCallbackMethod)
            {
                try
                {
                    CreateMessageHandler handler = new CreateMessageHandler(callback);
                    // The proxy is defined in the interface's own class loader and implements only
                    // that interface, so the platform sees a real CreateNdefMessageCallback.
                    Object messageCreator = Proxy.newProxyInstance(
                                                    createMessageCallbackClass.getClassLoader(),
                                                    new Class[] { createMessageCallbackClass },
                                                    handler);

                    // children goes in as one Activity[] argument, filling the platform's varargs
                    // parameter; an empty array is passed through unchanged.
                    setNdefPushMessageCallbackMethod.invoke(nfcAdapterObject, messageCreator, parent, children);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }

        /**
         * Same pattern as setNdefPushMessageCallback, with a proxy for the push-complete callback
         * interface.
         */
        public static void setOnNdefPushCompleteCallback(Object nfcAdapterObject, NdefPushCompleteListener callback, Activity parent, Activity... children)
        {
            init();
            if (null != pushCompleteCallbackClass
                && null != setOnNdefPushCompleteCallbackMethod)
            {
                try
                {
                    PushCompleteHandler handler = new PushCompleteHandler(callback);
                    Object completeHandler = Proxy.newProxyInstance(
                                                    pushCompleteCallbackClass.getClassLoader(),
                                                    new Class[] { pushCompleteCallbackClass },
                                                    handler);

                    setOnNdefPushCompleteCallbackMethod.invoke(nfcAdapterObject, completeHandler, parent, children);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }

        /**
         * Forwards the platform's push-complete callback to the app listener through the proxy
         * built in setOnNdefPushCompleteCallback.
         */
        private static class PushCompleteHandler implements InvocationHandler
        {
            private NdefPushCompleteListener listener;

            public PushCompleteHandler(NdefPushCompleteListener listener)
            {
                this.listener = listener;
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                Object result = null;
                try
                {
                    // Method.equals compares declaring class, name and parameter types, so only
                    // the interface's onNdefPushComplete takes this branch; args[0] is the
                    // NfcEvent.
                    if (method.equals(onNdefPushCompleteMethod))
                    {
                        this.listener.onNdefPushComplete( args[0] );
                    }
                    else
                    {
                        // Any other method reaching the proxy, such as those declared by Object,
                        // is invoked on the listener object with the same arguments.
                        result = method.invoke(this.listener, args);
                    }
                }
                catch (Throwable t)
                {
                    // Exceptions from the listener are logged and not passed back to the platform,
                    // and result stays null.
                    Logger2.logException(t, false);
                }
                return result;
            }
        }

        /**
         * Forwards the platform's request for a message to the app's NdefMessageCreator through
         * the proxy built in setNdefPushMessageCallback.
         */
        private static class CreateMessageHandler implements InvocationHandler
        {
            private NdefMessageCreator creator;

            public CreateMessageHandler(NdefMessageCreator creator)
            {
                this.creator = creator;
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                Object result = null;
                try
                {
                    if (method.equals(createNdefMessageMethod))
                    {
                        // The creator's return value goes back to the platform as the message to
                        // push.
                        result = this.creator.createNdefMessage( args[0] );
                    }
                    else
                    {
                        result = method.invoke(this.creator, args);
                    }
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
                return result;
            }
        }
    }

    /**
     *  Callback used to supply the NDEF message to push for an NFC event.
     */
    public interface NdefMessageCreator {
        /**
         * event is the platform NfcEvent passed through untyped; the result is returned from the
         * proxy as createNdefMessage's value, so it has to be an NdefMessage instance or null for
         * the platform call to accept it.
         */
        public Object createNdefMessage(Object event);
    }

    /**
     *  Callback notified when an NDEF push has completed.
     */
    public interface NdefPushCompleteListener {
        /**
         * event is the platform NfcEvent passed through untyped, as args[0] of the proxied
         * callback.
         */
        public void onNdefPushComplete(Object event);
    }

    /**
     *  Helper class for reading RunningAppProcessInfo.importanceReasonCode
     *  where the field is available.
     */
    public static class RunningAppProcessReason
    {
        private static boolean initialized = false;

        /**
         * Null when the running platform's RunningAppProcessInfo has no public
         * importanceReasonCode field.
         */
        private static Field importanceReasonField = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    importanceReasonField = RunningAppProcessInfo.class.getField("importanceReasonCode");
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * A null processInfo returns 0 without running init; 0 is also the result when the field
         * is missing or unreadable.
         */
        public static int getImportanceReason(RunningAppProcessInfo processInfo)
        {
            int reasonCode = 0;
            if (null != processInfo)
            {
                init();
                if (null != importanceReasonField)
                {
                    try
                    {
                        // Field.get boxes the int value as an Integer, and the cast unboxes it.
                        reasonCode = (int) importanceReasonField.get(processInfo);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
            return reasonCode;
        }
    }

    /**
     *  Helper class for reading Debug.MemoryInfo totals where the
     *  methods are available.
     */
    public static class MemoryInfoHelper
    {
        /**
         * Guards three independent lookups on Debug.MemoryInfo; each has its own try, so one
         * missing method does not hide the others.
         */
        private static boolean initialized = false;

        private static Method totalPrivateDirtyMethod = null;
        private static Method totalPssMethod = null;
        private static Method totalSharedDirtyMethod = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;

                try
                {
                    totalPrivateDirtyMethod = Debug.MemoryInfo.class.getMethod("getTotalPrivateDirty", (Class[]) null );
                }
                catch (Throwable t)
                {
                }

                try
                {
                    totalPssMethod = Debug.MemoryInfo.class.getMethod("getTotalPss", (Class[]) null );
                }
                catch (Throwable t)
                {
                }

                try
                {
                    totalSharedDirtyMethod = Debug.MemoryInfo.class.getMethod("getTotalSharedDirty", (Class[]) null );
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * Returns 0 when the method is missing, or when the call throws, for example on a null
         * object.
         */
        public static int getTotalPss(Debug.MemoryInfo object)
        {
            init();
            int returnVal = 0;
            if (null != totalPssMethod)
            {
                try
                {
                    // The call takes no arguments; the boxed Integer it returns is unboxed by the
                    // cast.
                    returnVal = (Integer) totalPssMethod.invoke(object, (Object[]) null);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnVal;
        }

        public static int getTotalPrivateDirty(Debug.MemoryInfo object)
        {
            init();
            int returnVal = 0;
            if (null != totalPrivateDirtyMethod)
            {
                try
                {
                    returnVal = (Integer) totalPrivateDirtyMethod.invoke(object, (Object[]) null);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnVal;
        }

        public static int getTotalSharedDirty(Debug.MemoryInfo object)
        {
            init();
            int returnVal = 0;
            if (null != totalSharedDirtyMethod)
            {
                try
                {
                    returnVal = (Integer) totalSharedDirtyMethod.invoke(object, (Object[]) null);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnVal;
        }
    }

    /**
     *  Helper class for reading ActivityManager.MemoryInfo.totalMem
     *  where the field is available.
     */
    public static class TotalMemHelper
    {
        /**
         * Guards a single lookup of the public totalMem field on ActivityManager.MemoryInfo.
         */
        private static boolean initialized = false;

        private static Field totalMemField = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;

                try
                {
                    totalMemField = ActivityManager.MemoryInfo.class.getField("totalMem");
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * A null object returns 0 without running init; 0 is also returned when the field is
         * missing.
         */
        public static long getTotalMem(ActivityManager.MemoryInfo object)
        {
            long totalMem = 0;
            if (null != object)
            {
                init();
                if (null != totalMemField)
                {
                    try
                    {
                        // Field.get boxes the long value as a Long, which this cast unboxes.
                        totalMem = (Long) totalMemField.get(object);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
            return totalMem;
        }
    }

    /**
     *  Helper class for calling ActivityManager memory APIs where they
     *  are available.
     */
    public static class ActivityManagerHelper
    {
        /**
         * Guards four independent lookups on ActivityManager, each in its own try.
         */
        private static boolean initialized = false;

        private static Method getProcessMemoryInfoMethod = null;
        private static Method getMemoryClassMethod = null;
        private static Method getLargeMemoryClassMethod = null;
        private static Method getMyMemoryStateMethod = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;

                try
                {
                    getProcessMemoryInfoMethod = ActivityManager.class.getMethod("getProcessMemoryInfo", int[].class );
                }
                catch (Throwable t)
                {
                }

                try
                {
                    getMemoryClassMethod = ActivityManager.class.getMethod("getMemoryClass", (Class[]) null );
                }
                catch (Throwable t)
                {
                }

                try
                {
                    getLargeMemoryClassMethod = ActivityManager.class.getMethod("getLargeMemoryClass", (Class[]) null );
                }
                catch (Throwable t)
                {
                }

                try
                {
                    getMyMemoryStateMethod = ActivityManager.class.getMethod("getMyMemoryState", RunningAppProcessInfo.class );
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * Returns null when the method is missing or the call throws, so callers must check before
         * indexing the array.
         */
        public static Debug.MemoryInfo[] getProcessMemoryInfo(ActivityManager activityManager, int[] data)
        {
            init();
            Debug.MemoryInfo[] processes = null;
            if (null != getProcessMemoryInfoMethod)
            {
                try
                {
                    // The (Object) cast passes the int[] of process ids as the single argument of
                    // the invoke varargs.
                    processes = (Debug.MemoryInfo[]) getProcessMemoryInfoMethod.invoke(activityManager, (Object) data );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return processes;
        }

        public static int getMemoryClass(ActivityManager activityManager)
        {
            init();
            // Stays 0 when getMemoryClass is missing or fails, so callers see 0 rather than a real
            // size.
            int hardcapInMb = 0;
            if (null != getMemoryClassMethod)
            {
                try
                {
                    hardcapInMb = (Integer) getMemoryClassMethod.invoke(activityManager, (Object[]) null );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return hardcapInMb;
        }

        public static int getLargeMemoryClass(ActivityManager activityManager)
        {
            init();
            int hardcapInMb = 0;
            if (null != getLargeMemoryClassMethod)
            {
                try
                {
                    hardcapInMb = (Integer) getLargeMemoryClassMethod.invoke(activityManager, (Object[]) null );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return hardcapInMb;
        }

        /**
         * Prefers the platform call that fills a RunningAppProcessInfo for this process; otherwise
         * it scans the running processes for the current pid.
         */
        public static RunningAppProcessInfo getMyMemoryState(ActivityManager activityManager)
        {
            init();
            RunningAppProcessInfo info = null;
            if (null != getMyMemoryStateMethod)
            {
                try
                {
                    // A fresh object is filled in place by the platform method and returned only
                    // when the invoke completes.
                    info = new RunningAppProcessInfo();
                    // Null receiver because getMyMemoryState is static; the info object is both
                    // the argument and the output.
                    getMyMemoryStateMethod.invoke(null, info);
                    return info;
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            int currentPid = android.os.Process.myPid();
            // Cleared so that an object partly filled before a failed invoke is not returned; only
            // a pid match from the scan can set it again.
            info = null;
            // The first process whose pid equals this process's pid is returned; with no match the
            // result is null. A null activityManager throws here, since this part is outside any
            // try.
            for (RunningAppProcessInfo possibleInfo : StringUtil.emptyIfNull(activityManager.getRunningAppProcesses()))
            {
                if (possibleInfo.pid == currentPid)
                {
                    info = possibleInfo;
                    break;
                }
            }
            return info;
        }
    }

    /**
     *  Helper class for calling PackageManager.hasSystemFeature where it
     *  is available.
     */
    public static class PackageManagerHelper
    {
        /**
         * Guards a single lookup of PackageManager.hasSystemFeature(String).
         */
        private static boolean initialized = false;

        private static Method hasSystemFeatureMethod = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    hasSystemFeatureMethod = PackageManager.class.getMethod("hasSystemFeature", new Class[] { String.class });
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * Returns false when the method is missing or the call fails, so an unavailable check and
         * an absent feature look the same to callers.
         */
        public static boolean hasSystemFeature(PackageManager object, String feature)
        {
            init();
            boolean returnVal = false;
            if (null != hasSystemFeatureMethod)
            {
                try
                {
                    returnVal = (Boolean) hasSystemFeatureMethod.invoke(object, feature);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return returnVal;
        }
    }

    /**
     *  Helper class for reading SMS messages through whichever SmsMessage
     *  class the platform provides.
     */
    public static class SmsMessageReflector
    {
        /**
         * Guards one choice of SmsMessage class and the lookup of its four methods.
         */
        private static boolean initialized = false;

        private static Class<?>  smsMessageClass                        = null;
        private static Method    getTimestampMillisMethod               = null;
        private static Method    createFromPduMethod                    = null;
        private static Method    getDisplayMessageBodyMethod            = null;
        private static Method    getDisplayOriginatingAddressMethod     = null;

        public static void init()
        {
            if (!initialized)
            {
                initialized = true;

                try
                {
                    // The android.telephony class is tried first; the gsm package class is loaded
                    // only if this one is missing.
                    smsMessageClass = Class.forName("android.telephony.SmsMessage");
                }
                catch (Throwable t)
                {
                }

                if (null == smsMessageClass)
                {
                    try
                    {
                        smsMessageClass = Class.forName("android.telephony.gsm.SmsMessage");
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }

                if (null != smsMessageClass)
                {
                    // Logs at verbose level which class was chosen, so the path taken can be seen
                    // in logs.
                    Logger2.log(Logger2.LEVEL_VERBOSE, "Using " + smsMessageClass + " to read SMS");
                    try
                    {
                        // All four lookups share one try; if one throws, the ones assigned before
                        // it are kept and the later ones stay null.
                        createFromPduMethod                     = smsMessageClass.getMethod("createFromPdu", new Class[] { byte[].class });
                        getTimestampMillisMethod                = smsMessageClass.getMethod("getTimestampMillis", (Class[]) null);
                        getDisplayMessageBodyMethod             = smsMessageClass.getMethod("getDisplayMessageBody", (Class[]) null);
                        getDisplayOriginatingAddressMethod      = smsMessageClass.getMethod("getDisplayOriginatingAddress", (Class[]) null);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        /**
         * Returns the platform SmsMessage as Object, or null when createFromPdu is missing or
         * fails.
         */
        public static Object createFromPdu(byte[] pduData)
        {
            init();

            Object smsMessage = null;
            if (null != createFromPduMethod)
            {
                try
                {
                    // Null receiver because createFromPdu is static; the PDU bytes are wrapped so
                    // they arrive as one byte[] argument.
                    smsMessage = createFromPduMethod.invoke(null, new Object[] { pduData } );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return smsMessage;
        }

        /**
         * Returns 0 when the method is missing or the call throws, for example for a null message.
         */
        public static long getTimestampMillis(Object smsMessage)
        {
            long timestampMillis = 0;

            init();
            if (null != getTimestampMillisMethod)
            {
                try
                {
                    // The returned Long is unboxed by the cast; a null result would throw inside
                    // the try and leave the 0 default.
                    timestampMillis = (Long) getTimestampMillisMethod.invoke(smsMessage, (Object[]) null );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return timestampMillis;
        }

        /**
         * Returns null when the method is missing or the call fails, as well as when the message
         * itself has no body.
         */
        public static String getDisplayMessageBody(Object smsMessage)
        {
            String messageBody = null;

            init();
            if (null != getDisplayMessageBodyMethod)
            {
                try
                {
                    messageBody = (String) getDisplayMessageBodyMethod.invoke(smsMessage, (Object[]) null );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return messageBody;
        }

        /**
         * Returns null when the method is missing or the call fails.
         */
        public static String getDisplayOriginatingAddress(Object smsMessage)
        {
            String messageOriginatingAddress = null;

            init();
            if (null != getDisplayOriginatingAddressMethod)
            {
                try
                {
                    messageOriginatingAddress = (String) getDisplayOriginatingAddressMethod.invoke(smsMessage, (Object[]) null );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return messageOriginatingAddress;
        }
    }

    /**
     *  Helper class for sending SMS through whichever SmsManager class the
     *  platform provides.
     */
    public static class SmsManagerHelper
    {
        /**
         * Guards one choice of SmsManager class and the lookup of its three methods; isAvailable
         * acts as this helper's init.
         */
        private static boolean initialized = false;

        private static Class<?>  smsManagerClass                        = null;
        private static Method    getDefaultMethod                       = null;
        private static Method    divideMessageMethod                    = null;
        private static Method    sendMultipartTextMessageMethod         = null;

        /**
         * True only when all three handles were resolved; the other methods call it for its side
         * effect and ignore the result.
         */
        public static boolean isAvailable()
        {
            if (!initialized)
            {
                initialized = true;

                try
                {
                    smsManagerClass = Class.forName("android.telephony.SmsManager");
                }
                catch (Throwable t)
                {
                }

                if (null == smsManagerClass)
                {
                    try
                    {
                        // The gsm package SmsManager is tried only when
                        // android.telephony.SmsManager could not be loaded.
                        smsManagerClass = Class.forName("android.telephony.gsm.SmsManager");
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }

                if (null != smsManagerClass)
                {
                    Logger2.log(Logger2.LEVEL_VERBOSE, "Using " + smsManagerClass + " to send SMS");
                    try
                    {
                        getDefaultMethod                        = smsManagerClass.getMethod("getDefault", (Class[]) null);
                        divideMessageMethod                     = smsManagerClass.getMethod("divideMessage", new Class[] { String.class});
                        // The exact parameter list is (String, String, ArrayList, ArrayList,
                        // ArrayList): destination, service centre, parts, sent intents and
                        // delivery intents.
                        sendMultipartTextMessageMethod          = smsManagerClass.getMethod("sendMultipartTextMessage", new Class[] { String.class, String.class,
                                                                                                                              ArrayList.class, ArrayList.class, ArrayList.class});
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
            return (null != getDefaultMethod && null != divideMessageMethod && null != sendMultipartTextMessageMethod);
        }

        /**
         * Can return a manager even when isAvailable is false, since only getDefaultMethod is
         * checked here.
         */
        public static Object getDefault()
        {
            isAvailable();

            Object smsManager = null;
            if (null != getDefaultMethod)
            {
                try
                {
                    // Null receiver because getDefault is static.
                    smsManager = getDefaultMethod.invoke(null, (Object[]) null );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return smsManager;
        }

        public static ArrayList<String> divideMessage(Object smsManager, String message)
        {
            isAvailable();

            ArrayList<String> dividedMessage = null;
            if (null != divideMessageMethod)
            {
                try
                {
                    // An unchecked cast of the platform's divided parts; returns null when the
                    // method is missing or fails.
                    dividedMessage = (ArrayList<String>) divideMessageMethod.invoke(smsManager, message );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return dividedMessage;
        }

        /**
         * Fails silently apart from logging: when the method is missing or throws, nothing is sent
         * and no error reaches the caller.
         */
        public static void sendMultipartTextMessage(Object smsManager,
                                                        String destinationAddress,
                                                        String scAddress,
                                                        ArrayList<String> parts,
                                                        ArrayList<android.app.PendingIntent> sentIntents,
                                                        ArrayList<android.app.PendingIntent> deliveryIntents)
        {
            isAvailable();

            if (null != sendMultipartTextMessageMethod)
            {
                try
                {
                    sendMultipartTextMessageMethod.invoke(smsManager, destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }
    }

    /**
     *  Helper class for opening contact photos through ContactsContract
     *  where it is available.
     */
    public static class ContactPhotoHelper
    {
        /**
         * Guards the lookups on ContactsContract.Contacts: its CONTENT_URI and one of two
         * openContactPhotoInputStream variants.
         */
        private static boolean initialized = false;

        private static Class<?> contactsClass = null;
        private static Uri      contentUri    = null;

        /**
         * At most one of these two is non-null, because the two-argument variant is looked up only
         * when the three-argument one is missing.
         */
        private static Method openPhotoStreamLegacyMethod = null;
        private static Method openPhotoStreamMethod = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;

                try
                {
                    contactsClass = Class.forName("android.provider.ContactsContract$Contacts");
                }
                catch (Throwable t)
                {
                }

                if (null != contactsClass)
                {
                    try
                    {
                        contentUri = (Uri) contactsClass.getField("CONTENT_URI").get(null);
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        openPhotoStreamMethod = contactsClass.getMethod("openContactPhotoInputStream",
                                                                new Class<?>[] { ContentResolver.class, Uri.class, boolean.class } );
                    }
                    catch (Throwable t)
                    {
                    }

                    // The two-argument form is looked up only as a fallback, so on platforms with
                    // both, the three-argument one is used.
                    if (null == openPhotoStreamMethod)
                    {
                        try
                        {
                            openPhotoStreamLegacyMethod = contactsClass.getMethod("openContactPhotoInputStream",
                                                                new Class<?>[] { ContentResolver.class, Uri.class } );
                        }
                        catch (Throwable t)
                        {
                        }
                    }
                }
            }
        }

        /**
         * Null when ContactsContract.Contacts or its CONTENT_URI is unavailable.
         */
        public static Uri getContentUri()
        {
            init();
            return contentUri;
        }

        /**
         * preferHighres has effect only through the three-argument method; the legacy call has no
         * such parameter, so the flag is dropped there.
         */
        public static InputStream openContactPhotoInputStream(ContentResolver resolver, Uri contactUri, boolean preferHighres)
        {
            init();
            InputStream contentStream = null;

            if (null != openPhotoStreamMethod)
            {
                try
                {
                    // Null receiver because the method is static; the boolean is boxed and unboxed
                    // by reflection.
                    contentStream = (InputStream) openPhotoStreamMethod.invoke(null, new Object[] { resolver, contactUri, preferHighres } );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }

            // Runs only when no stream came from the newer call and a legacy handle exists, which
            // by init means the newer handle was null.
            if (null == contentStream && null != openPhotoStreamLegacyMethod)
            {
                try
                {
                    contentStream = (InputStream) openPhotoStreamLegacyMethod.invoke(null, new Object[] { resolver, contactUri } );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return contentStream;
        }
    }

    /**
     *  Helper class for instantiating BitmapDrawable instances depending
     *  on runtime entities that are available on the current platform
     *  so that behavior can differ but call sites can stay the same.
     */
    public static class BitmapDrawableFactory
    {
        /**
         * Guards a single scan for the BitmapDrawable(Resources, Bitmap) constructor.
         */
        private static boolean initialized = false;

        private static Constructor<?> bitmapDrawableConstructor = null;

        public static void init()
        {
            if (!initialized)
            {
                initialized = true;

                try
                {
                    // The constructor is matched by its exact parameter types, (Resources,
                    // Bitmap), in that order.
                    Constructor[] constructors = BitmapDrawable.class.getConstructors();
                    for (Constructor ctor : constructors)
                    {
                        Class[] params = ctor.getParameterTypes();
                        if (null != params
                                && 2 == params.length
                                && Resources.class.equals( params[0] )
                                && Bitmap.class.equals( params[1] )
                           )
                        {
                            bitmapDrawableConstructor = ctor;
                            break;
                        }
                    }
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * Always returns a drawable: when the Resources constructor is missing or throws, the
         * bitmap-only constructor is used and resources is ignored.
         */
        public static BitmapDrawable create(Resources resources, Bitmap bitmap)
        {
            init();

            BitmapDrawable drawable = null;
            if (null != bitmapDrawableConstructor)
            {
                try
                {
                    drawable = (BitmapDrawable) bitmapDrawableConstructor.newInstance( resources, bitmap );
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }

            // Reached both when the lookup failed and when newInstance threw.
            if (null == drawable)
            {
                drawable = new BitmapDrawable(bitmap);
            }

            return drawable;
        }
    }

    /**
     *  Helper class for runtime detection of MotionEvent APIs.
     */
    public static class MotionEventHelper
    {
        /**
         * Guards a single lookup of MotionEvent.getActionMasked.
         */
        private static boolean initialized = false;

        private static Method getActionMaskedMethod = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    getActionMaskedMethod = MotionEvent.class.getMethod( "getActionMasked", (Class[]) null );
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * Without getActionMasked the raw getAction value is returned, which can carry
         * pointer-index bits. For example, a second-pointer down is 0x105 raw but 0x5 masked.
         */
        public static int getActionMasked(MotionEvent event)
        {
            init();
            if (null != getActionMaskedMethod)
            {
                try
                {
                    // The boxed Integer from invoke is unboxed by the cast.
                    return (int) getActionMaskedMethod.invoke(event, (Object[]) null);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return event.getAction();
        }
    }

    /**
     *  Helper class for runtime detection of MenuItem action bar APIs.
     */
    public static class MenuItemHelper
    {
        /**
         * Guards the MenuItem lookups and a runtime read of the two SHOW_AS_ACTION flags.
         */
        private static boolean initialized = false;

        private static Method setShowAsActionMethod = null;
        private static Method getActionViewMethod   = null;
        /**
         * Starts as the compile-time constants, which are overwritten at init with the values read
         * at run time when setShowAsAction exists.
         */
        private static int    showAsActionIfRoomFlag = MenuItem.SHOW_AS_ACTION_IF_ROOM;
        private static int    showAsActionWithTextFlag = MenuItem.SHOW_AS_ACTION_WITH_TEXT;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    setShowAsActionMethod = MenuItem.class.getMethod( "setShowAsAction", int.class );
                }
                catch (Throwable t)
                {
                }

                try
                {
                    getActionViewMethod = MenuItem.class.getMethod( "getActionView", (Class[]) null );
                }
                catch (Throwable t)
                {
                }

                // The flag fields are read only when setShowAsAction exists; otherwise the
                // compile-time values above are kept.
                if (null != setShowAsActionMethod)
                {
                    try
                    {
                        showAsActionIfRoomFlag  = MenuItem.class.getField( "SHOW_AS_ACTION_IF_ROOM" ).getInt(null);
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        showAsActionWithTextFlag  = MenuItem.class.getField( "SHOW_AS_ACTION_WITH_TEXT" ).getInt(null);
                    }
                    catch (Throwable t)
                    {
                    }
                }
            }
        }

        /**
         * Runs init first, so the value returned is the runtime one wherever it could be read.
         */
        public static int getShowAsActionIfRoom()
        {
            init();
            return showAsActionIfRoomFlag;
        }

        public static int getShowAsActionWithText()
        {
            init();
            return showAsActionWithTextFlag;
        }

        /**
         * Does nothing when setShowAsAction is missing, so the item keeps its default placement.
         */
        public static void setShowAsAction(MenuItem menuItem, int action)
        {
            init();
            if (null != setShowAsActionMethod)
            {
                try
                {
                    setShowAsActionMethod.invoke(menuItem, action);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }

        /**
         * Returns null when getActionView is missing or fails, as well as when the item has no
         * action view.
         */
        public static View getActionView(MenuItem menuItem)
        {
            init();
            View actionView = null;
            if (null != getActionViewMethod)
            {
                try
                {
                    actionView = (View) getActionViewMethod.invoke(menuItem, (Object[]) null);
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
            return actionView;
        }
    }

    /**
     *  Helper class for runtime detection of ActionBar APIs.
     */
    public static class ActionBarHelper
    {
        /**
         * Guards one load of android.app.ActionBar and eight method lookups, each in its own try
         * so one missing method does not hide the others.
         */
        private static boolean initialized = false;

        private static Class<?> actionBarClass                             = null;
        private static Method isShowingMethod                             = null;
        private static Method setDisplayHomeAsUpEnabledMethod             = null;
        private static Method setDisplayShowHomeEnabledMethod             = null;
        private static Method setDisplayShowCustomEnabledMethod           = null;
        private static Method setDisplayShowTitleEnabledMethod            = null;
        private static Method setCustomViewMethod                         = null;
        private static Method setHomeButtonEnabledMethod                  = null;
        private static Method setLogoMethod                               = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    actionBarClass = Class.forName("android.app.ActionBar");
                }
                catch (Throwable t)
                {
                }

                // Without the ActionBar class, every method handle stays null and each setter does
                // nothing.
                if (null != actionBarClass)
                {
                    try
                    {
                        isShowingMethod = actionBarClass.getMethod("isShowing", (Class[]) null );
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        setDisplayHomeAsUpEnabledMethod = actionBarClass.getMethod("setDisplayHomeAsUpEnabled", boolean.class );
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        setDisplayShowTitleEnabledMethod = actionBarClass.getMethod("setDisplayShowTitleEnabled", boolean.class );
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        setDisplayShowHomeEnabledMethod = actionBarClass.getMethod("setDisplayShowHomeEnabled", boolean.class );
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        setDisplayShowCustomEnabledMethod = actionBarClass.getMethod("setDisplayShowCustomEnabled", boolean.class );
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        setCustomViewMethod = actionBarClass.getMethod("setCustomView", View.class );
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        setHomeButtonEnabledMethod = actionBarClass.getMethod("setHomeButtonEnabled", boolean.class );
                    }
                    catch (Throwable t)
                    {
                    }

                    try
                    {
                        setLogoMethod = actionBarClass.getMethod("setLogo", Drawable.class );
                    }
                    catch (Throwable t)
                    {
                    }
                }
            }
        }

        /**
         * actionBar is untyped so callers need not name ActionBar; a null bar returns false
         * without running init.
         */
        public static boolean isShowing(Object actionBar)
        {
            boolean showing = false;
            if (null != actionBar)
            {
                init();
                if (null != isShowingMethod)
                {
                    try
                    {
                        showing = (Boolean) isShowingMethod.invoke( actionBar, (Object[]) null );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
            return showing;
        }

        /**
         * A null bar, such as an activity with no action bar, is skipped before init runs.
         */
        public static void setDisplayHomeAsUpEnabled(Object actionBar, boolean showHomeAsUp)
        {
            if (null != actionBar)
            {
                init();
                if (null != setDisplayHomeAsUpEnabledMethod)
                {
                    try
                    {
                        setDisplayHomeAsUpEnabledMethod.invoke( actionBar, showHomeAsUp );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        public static void setDisplayShowTitleEnabled(Object actionBar, boolean showTitle)
        {
            if (null != actionBar)
            {
                init();
                if (null != setDisplayShowTitleEnabledMethod)
                {
                    try
                    {
                        setDisplayShowTitleEnabledMethod.invoke( actionBar, showTitle );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        public static void setDisplayShowHomeEnabled(Object actionBar, boolean showHome)
        {
            if (null != actionBar)
            {
                init();
                if (null != setDisplayShowHomeEnabledMethod)
                {
                    try
                    {
                        setDisplayShowHomeEnabledMethod.invoke( actionBar, showHome );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        public static void setDisplayShowCustomEnabled(Object actionBar, boolean showCustom)
        {
            if (null != actionBar)
            {
                init();
                if (null != setDisplayShowCustomEnabledMethod)
                {
                    try
                    {
                        setDisplayShowCustomEnabledMethod.invoke( actionBar, showCustom );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        /**
         * Passing a null view is handed to the platform as it is; only a null action bar is
         * skipped here.
         */
        public static void setCustomView(Object actionBar, View customViewObject)
        {
            if (null != actionBar)
            {
                init();
                if (null != setCustomViewMethod)
                {
                    try
                    {
                        setCustomViewMethod.invoke( actionBar, customViewObject );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        public static void setHomeButtonEnabled(Object actionBar, boolean enabled)
        {
            if (null != actionBar)
            {
                init();
                if (null != setHomeButtonEnabledMethod)
                {
                    try
                    {
                        setHomeButtonEnabledMethod.invoke( actionBar, enabled );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        /**
         * Like the other setters, this does nothing for a null bar or a missing setLogo method.
         */
        public static void setLogo(Object actionBar, Drawable logoObject)
        {
            if (null != actionBar)
            {
                init();
                if (null != setLogoMethod)
                {
                    try
                    {
                        setLogoMethod.invoke( actionBar, logoObject );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }
    }

    /**
     *  Helper class for runtime detection of PackageInfo install and
     *  update time fields.
     */
    public static class PackageInfoHelper
    {
        /**
         * Guards the lookups of the firstInstallTime and lastUpdateTime fields, each in its own
         * try.
         */
        private static boolean initialized = false;

        private static Field firstInstallTimeField      = null;
        private static Field lastUpdateTimeField        = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    firstInstallTimeField = PackageInfo.class.getField("firstInstallTime");
                }
                catch (Throwable t)
                {
                }

                try
                {
                    lastUpdateTimeField = PackageInfo.class.getField("lastUpdateTime");
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * Returns 0 for a null packageInfo, a missing field or a read failure, so 0 cannot be told
         * apart from a real value of 0.
         */
        public static long getFirstInstallTime(PackageInfo packageInfo)
        {
            long returnVal = 0;
            if (null != packageInfo)
            {
                init();
                if (null != firstInstallTimeField)
                {
                    try
                    {
                        // Field.get boxes the long value, and the cast unboxes it.
                        returnVal = (long) firstInstallTimeField.get(packageInfo);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
            return returnVal;
        }

        public static long getLastUpdateTime(PackageInfo packageInfo)
        {
            long returnVal = 0;
            if (null != packageInfo)
            {
                init();
                if (null != lastUpdateTimeField)
                {
                    try
                    {
                        returnVal = (long) lastUpdateTimeField.get(packageInfo);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
            return returnVal;
        }
    }

    /**
     *  Helper class for runtime detection of Configuration APIs.
     */
    public static class ConfigurationHelper
    {
        /**
         * Guards the screenLayout field lookup and a setLocale method lookup, each in its own try.
         */
        private static boolean initialized = false;

        private static Field screenLayoutField = null;
        private static Method setLocaleMethod = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    screenLayoutField = Configuration.class.getField("screenLayout");
                }
                catch (Throwable t)
                {
                }

                try
                {
                    setLocaleMethod = View.class.getMethod("setLocale", Locale.class );
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * A null configuration returns 0 without running init, and so does a missing field.
         */
        public static int getScreenLayout(Configuration configuration)
        {
            int ret = 0;
            if (null != configuration)
            {
                init();
                if (null != screenLayoutField)
                {
                    try
                    {
                        // Field.get boxes the int value as an Integer, which the cast unboxes.
                        ret = (int) screenLayoutField.get(configuration);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
            return ret;
        }

        /**
         * A null configuration is ignored.
         */
        public static void setLocale(Configuration configuration, Locale locale)
        {
            if (null != configuration)
            {
                init();
                // When init found no setLocale method, the public locale field of the
                // configuration is assigned directly instead.
                if( null != setLocaleMethod ) {
                    try {
                        setLocaleMethod.invoke(configuration, locale);
                    } catch (Throwable t) {
                        Logger2.logException(t, false);
                    }
                }
                else {
                    configuration.locale = locale;
                }
            }
        }
    }

    /**
     *  Helper class for runtime detection of View.setLayerType.
     */
    public static class ViewHelper
    {
        /**
         * Guards a single lookup of View.setLayerType(int, Paint).
         */
        private static boolean initialized = false;
        private static Method setLayerTypeMethod = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    setLayerTypeMethod = View.class.getMethod( "setLayerType", int.class, Paint.class );
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * A null view is skipped before init; when the method is missing, the view is left
         * unchanged.
         */
        public static void setLayerType(View view, int layerType, Paint paint)
        {
            if (null != view)
            {
                init();
                if (null != setLayerTypeMethod)
                {
                    try
                    {
                        setLayerTypeMethod.invoke(view, layerType, paint);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }
    }

    /**
     *  Helper class for runtime detection of Activity APIs, including
     *  access to the activity's action bar.
     */
    public static class ActivityHelper
    {
        /**
         * Guards three independent Activity method lookups, each in its own try.
         */
        private static boolean initialized = false;

        private static Method overridePendingTransitionMethod   = null;
        private static Method getActionBarMethod                = null;
        private static Method invalidateOptionsMenuMethod        = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    overridePendingTransitionMethod = Activity.class.getMethod("overridePendingTransition", int.class, int.class );
                }
                catch (Throwable t)
                {
                }

                try
                {
                    getActionBarMethod = Activity.class.getMethod("getActionBar", (Class[]) null );
                }
                catch (Throwable t)
                {
                }

                try
                {
                    invalidateOptionsMenuMethod = Activity.class.getMethod("invalidateOptionsMenu", (Class[]) null );
                }
                catch (Throwable t)
                {
                }
            }
        }

        /**
         * Does nothing for a null activity or when overridePendingTransition is missing.
         */
        public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim)
        {
            if (null != activity)
            {
                init();
                if (null != overridePendingTransitionMethod)
                {
                    try
                    {
                        overridePendingTransitionMethod.invoke(activity, enterAnim, exitAnim);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        /**
         * Returns the ActionBar as Object, or null for a null activity, a missing method, a failed
         * call, or an activity without an action bar.
         */
        public static Object getActionBar(Activity activity)
        {
            Object returnVal = null;
            if (null != activity)
            {
                init();
                if (null != getActionBarMethod)
                {
                    try
                    {
                        returnVal = getActionBarMethod.invoke(activity, (Object[]) null );
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
            return returnVal;
        }

        /**
         * Does nothing for a null activity or when invalidateOptionsMenu is missing.
         */
        public static void invalidateOptionsMenu(Activity activity)
        {
            if (null != activity)
            {
                init();
                if (null != invalidateOptionsMenuMethod)
                {
                    try
                    {
                        invalidateOptionsMenuMethod.invoke(activity);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        /**
         * A null activity gives a null action bar, for which ActionBarHelper.isShowing returns
         * false.
         */
        public static boolean isActionBarShowing(Activity activity)
        {
            return ActionBarHelper.isShowing(getActionBar(activity));
        }

        /**
         * This and the setters below each fetch the action bar again and pass it on; a null bar
         * makes each of them do nothing.
         */
        public static void setDisplayHomeAsUpEnabled(Activity activity, boolean showHomeAsUp)
        {
            ActionBarHelper.setDisplayHomeAsUpEnabled(getActionBar(activity), showHomeAsUp);
        }

        public static void setDisplayShowTitleEnabled(Activity activity, boolean showTitle)
        {
            ActionBarHelper.setDisplayShowTitleEnabled(getActionBar(activity), showTitle);
        }

        public static void setDisplayShowHomeEnabled(Activity activity, boolean showHome)
        {
            ActionBarHelper.setDisplayShowHomeEnabled(getActionBar(activity), showHome);
        }

        public static void setHomeButtonEnabled(Activity activity, boolean enabled)
        {
            ActionBarHelper.setHomeButtonEnabled(getActionBar(activity), enabled);
        }

        public static void setDisplayShowCustomEnabled(Activity activity, boolean showCustom)
        {
            ActionBarHelper.setDisplayShowCustomEnabled(getActionBar(activity), showCustom);
        }

        public static void setCustomView(Activity activity, View customViewObject)
        {
            ActionBarHelper.setCustomView(getActionBar(activity), customViewObject);
        }

        public static void setLogo(Activity activity, Drawable logoObject)
        {
            ActionBarHelper.setLogo(getActionBar(activity), logoObject);
        }
    }

    /**
     *  Helper class for moving a service to and from the foreground with
     *  whichever Service API the platform provides.
     */
    public static class ServiceForegroundHelper
    {
        /**
         * Guards the choice between the newer startForeground/stopForeground pair and the older
         * setForeground method.
         */
        private static boolean initialized = false;

        private static Method setForegroundMethod = null;
        private static Method startForegroundMethod = null;
        private static Method stopForegroundMethod = null;

        private static void init()
        {
            if (!initialized)
            {
                initialized = true;
                try
                {
                    // Both lookups share one try, so if stopForeground throws, startForeground may
                    // be set while stopForeground stays null.
                    startForegroundMethod = Service.class.getMethod("startForeground", int.class, Notification.class);
                    stopForegroundMethod = Service.class.getMethod("stopForeground", boolean.class);
                }
                catch (Throwable t)
                {
                }

                // setForeground is looked up whenever either of the newer pair is missing, so the
                // older path can apply even when startForeground exists.
                if (null == startForegroundMethod || null == stopForegroundMethod)
                {
                    try
                    {
                        setForegroundMethod = Service.class.getMethod("setForeground", boolean.class);
                    }
                    catch (Throwable t)
                    {
                        Logger2.logException(t, false);
                    }
                }
            }
        }

        /**
         *  Wrapper around Service.startForeground, falling back to the older
         *  Service.setForeground where startForeground is not available.
         *
         *  @param  service         Service which is moving to foreground.
         *  @param  notificationId  Identifier of the notification.
         *  @param  notification    Notification used to represent service.
         */

        public static void startForeground(Service service, int notificationId, Notification notification)
        {
            // A null service is skipped; when no method was found, neither path runs and nothing
            // is logged.
            if (null != service)
            {
                init();
                try
                {
                    // The newer path needs both handles, so a service never starts through one API
                    // and stops through the other.
                    if (null != startForegroundMethod && null != stopForegroundMethod)
                    {
                        Logger2.log(Logger2.LEVEL_VERBOSE, "Calling newer Service.startForeground()");
                        startForegroundMethod.invoke(service, notificationId, notification);
                    }
                    else if (null != setForegroundMethod)
                    {
                        Logger2.log(Logger2.LEVEL_VERBOSE, "Calling older Service.setForeground(true)");
                        // The explicit Boolean boxing makes the true value the single argument of
                        // the boolean parameter.
                        setForegroundMethod.invoke(service, (Boolean) true);
                    }
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }

        /**
         * Uses the same choice as startForeground. On the older path removeNotification is
         * ignored, because setForeground takes only the foreground flag.
         */
        public static void stopForeground(Service service, boolean removeNotification)
        {
            if (null != service)
            {
                init();
                try
                {
                    if (null != startForegroundMethod && null != stopForegroundMethod)
                    {
                        Logger2.log(Logger2.LEVEL_VERBOSE, "Calling newer Service.stopForeground()");
                        stopForegroundMethod.invoke(service, removeNotification);
                    }
                    else if (null != setForegroundMethod)
                    {
                        Logger2.log(Logger2.LEVEL_VERBOSE, "Calling older Service.setForeground(false)");
                        setForegroundMethod.invoke(service, (Boolean) false);
                    }
                }
                catch (Throwable t)
                {
                    Logger2.logException(t, false);
                }
            }
        }
    }
}

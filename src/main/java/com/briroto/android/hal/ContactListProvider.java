/*
 * Loads the device's contacts on a worker thread and hands the merged, name-sorted list to a
 * registered listener; it also decodes a single contact's photo on request. addListener stores the
 * listener and the Scheduler, then calls stop(), which launches a ContactsQueryTask on the
 * WorkerPool. That task merges three provider cursors into one record per contact id and posts
 * back through the Scheduler, where ContactsDelivery calls setContacts to clear mContactsLoader
 * and notify the listener. mContactsLoader is the shared in-progress marker: stop() launches only
 * while it is null, and start() cancels the future and nulls it so a late task delivers nothing.
 * setEnabled(false) registers a ContentObserver that only sets mChanged, and setEnabled(true)
 * drops the observer and reloads if that flag was set.
 */
package com.briroto.android.hal;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Scheduler;
import com.briroto.android.request.Contact;
import com.briroto.android.request.EmailAddress;
import com.briroto.android.request.EntityRecord;
import com.briroto.android.request.Logger2;
import com.briroto.android.request.NormalizedKey;
import com.briroto.android.request.PhoneNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.Future;

/**
 * Contact list provider implementation.
 */
class ContactListProvider implements LocationEngine
{
    /**
     * Only stores the context and an empty list, so getUpdates returns an empty list rather than
     * null until the first load is delivered; no query starts until addListener.
     */
    public ContactListProvider(Context context)
    {
        mContext = context;

        mContacts = new VectorList<Contact>();
    }

    /**
     * Supplies the Scheduler that ContactsQueryTask posts its results to and prepares
     * ContactQueries for the task, then calls stop(), which is the method here that launches a
     * load. Without READ_CONTACTS the listener is notified synchronously with an empty list before
     * this returns.
     */
    @Override
    public void addListener(ListenerRegistry listener, Scheduler host)
    {
        mListener = listener;
        mHost = host;

        // Prepare the contact queries.
        ContactQueries.initialize();

        // Kick-off a contact query.
        stop();
    }

    /**
     * Stops the contact provider, can restart, generally called when going background.
     */
    @Override
    public void start()
    {
        // If the loader is still going, stop it.
        if (mContactsLoader != null)
        {
            // Cancelling with interruption makes readContacts leave its loop at the next interrupt
            // check; any Throwable from cancel is ignored so the cleanup below still runs.
            try
            {
                mContactsLoadFuture.cancel(true);
            }
            catch(Throwable ignored)
            {
            }

            // Nulling mContactsLoader is what stops delivery: a task that still finishes posts a
            // runnable that sees it is no longer the current loader and drops its results. It also
            // lets a later stop() launch a fresh task.
            mContactsLoadFuture = null;
            mContactsLoader = null;
        }

        // Cleared on every call, even when no load was running, so setContacts notifies nobody
        // until addListener runs again.
        mListener = null;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // While enabled, changes are not observed; a reload happens here only if the observer
        // flagged a change while disabled, so re-enabling with no change runs no query.
        if (enabled)
        {
            unregisterObserver();

            // The flag is cleared before reloading so the same change does not trigger another
            // reload on the next setEnabled(true); if a load is already running, stop() does
            // nothing and this change gets no separate reload.
            if (mChanged)
            {
                mChanged = false;
                stop();
            }
        }
        else
        {
            // While disabled, provider changes only set mChanged through ContactsObserver; no
            // query runs until setEnabled(true).
            registerObserver();
        }
    }

    /**
     * Starts (or re-starts) the contact provider, generally called when resuming.
     */
    @Override
    public void stop()
    {
        // A load already in progress is left to finish and deliver as usual, so repeated calls
        // never run two tasks at once.
        if (mContactsLoader == null)
        {
            Context context = mContext;
            // Without READ_CONTACTS no query is attempted: an empty list is delivered
            // synchronously through setContacts, which also notifies the listener.
            if (!PlatformContext.hasPermission(context, Manifest.permission.READ_CONTACTS))
            {
                // We have no permission, we can return no contacts.
                VectorList<Contact> contacts = new VectorList<Contact>();
                setContacts(contacts);
            }
            else
            {
                // Launch the task and get it running on the background thread.
                mContactsLoader = new ContactsQueryTask(this);
                // The Future is kept only so start() can cancel and interrupt the task.
                mContactsLoadFuture = WorkerPool.getInstance().submit(mContactsLoader);
            }
        }
    }

    /**
     * Registers at most one observer; a second call while registered does nothing, and when the
     * helper's content URI is null no observer is created, so changes go unnoticed.
     */
    public void registerObserver()
    {
        // Ensure observer is initialized.
        if (mObserver == null)
        {
            Uri contentUri = ReflectionCompat.ContactPhotoHelper.getContentUri();

            if (contentUri != null)
            {
                mObserver = new ContactsObserver();
                // notifyForDescendants is true, so changes to any URI below the content URI also
                // reach onChange.
                mContext.getContentResolver().registerContentObserver(contentUri, true, mObserver);
            }
        }
    }

    /**
     * Does nothing when no observer is registered; nulling the field lets registerObserver create
     * a new one later.
     */
    public void unregisterObserver()
    {
        if (mObserver != null)
        {
            mContext.getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * Returns the current list of contacts.
     */
    @Override
    public VectorList<Contact> getUpdates()
    {
        // Returns the field itself, the list from the last setContacts or the constructor's empty
        // list; a load in progress does not change it until delivery.
        return mContacts;
    }

    /**
     * Decodes the photo of the contact with the given id on the calling thread, returning null
     * when permission is missing, the content URI is unavailable, no photo stream opens, or the
     * bytes do not decode. The id is appended to the helper's content URI, so id 42 becomes that
     * URI followed by /42.
     */
    @Override
    public ContactInfo getRequest(long id)
    {
        ContactInfo requestInfo = null;

        Context context = mContext;
        if (PlatformContext.hasPermission(context, Manifest.permission.READ_CONTACTS))
        {
            Uri displayImageUri = ReflectionCompat.ContactPhotoHelper.getContentUri();
            if (displayImageUri != null)
            {
                Uri contactUri = ContentUris.withAppendedId(displayImageUri, id);

                InputStream photoDataStream = ReflectionCompat.ContactPhotoHelper.openContactPhotoInputStream(context.getContentResolver(), contactUri, false);

                if (photoDataStream != null)
                {
                    // decodeStream yields null for data it cannot decode; the stream is closed
                    // either way, and a close failure is only logged and does not discard a
                    // decoded bitmap.
                    Bitmap bitmap = BitmapFactory.decodeStream(photoDataStream);

                    try
                    {
                        photoDataStream.close();
                    }
                    catch(IOException e)
                    {
                        Logger2.logException(e, false);
                    }

                    if (bitmap != null)
                    {
                        requestInfo = new BitmapImage(bitmap);
                    }
                }
            }
        }

        return requestInfo;
    }

    /**
     * Sets the current list of contacts, and notifies any listener.
     */
    protected void setContacts(VectorList<Contact> contacts)
    {
        // Save off the list of contacts.
        mContacts = contacts;

        // No longer querying.
        mContactsLoader = null;

        // Now deliver the new list of contacts.
        ListenerRegistry listener = mListener;

        // Clearing mContactsLoader above is what lets a later stop() start a new load. The
        // listener is handed this provider rather than the list, and is skipped when start() has
        // cleared it.
        if (listener != null)
        {
            listener.register(this);
        }
    }

    /**
     * Observer implementation for clearing out contact cache on changes.
     */
    private class ContactsObserver extends ContentObserver
    {
        /**
         * With no Handler, onChange is invoked on whatever thread dispatches the notification, so
         * it does nothing but set a flag.
         */
        public ContactsObserver()
        {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);

            // Only flags the change; the reload waits for setEnabled(true), so several changes
            // while disabled cost a single reload.
            mChanged = true;
        }

        /**
         * Changes caused by this process's own writes are also counted as changes.
         */
        @Override
        public boolean deliverSelfNotifications()
        {
            return true;
        }
    }

    /**
     * Helper task for loading contacts off the main thread.
     */
    private static class ContactsQueryTask implements Runnable
    {
        // Our kinds of phone/email, etc.; internal values.
        private final int phoneKind = 0;
        /**
         * Both kinds are final fields with constant initializers, which makes them constant
         * variables that typeLabel can use as case labels. Identity rows are labelled with
         * emailKind, so their type numbers go through the email table.
         */
        private final int emailKind = 1;

        /**
         * The task owns its own result list, so a cancelled or superseded task never touches the
         * provider's current list; the list reaches the provider only through ContactsDelivery.
         */
        public ContactsQueryTask(ContactListProvider contactProvider)
        {
            mHost = contactProvider;

            // Create list for results.
            mResults = new VectorList<Contact>();
        }

        /**
         * Runs on a WorkerPool thread. readContacts returns normally even after an interrupt or an
         * error, so a post is always made, and the check inside the posted runnable decides
         * whether the results are used.
         */
        @Override
        public void run()
        {
            // First, load the full results using the platform.
            readContacts();

            // Finally, deliver the results back to the main thread.
            final ContactListProvider host = mHost;
            final ContactsQueryTask task = this;
            // Results are handed to the scheduler so setContacts runs on the host side rather than
            // the worker thread; a task that is no longer the current loader delivers nothing.
            host.mHost.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (host.mContactsLoader == task)
                    {
                        new ContactsDelivery(host, mResults).run();
                    }
                }
            });
        }

        /**
         * Load contacts from the provider and stores in local structure.
         */
        private void readContacts()
        {
            // Each of the three queries is skipped once the thread is interrupted, leaving that
            // cursor null; a null cursor then counts as already exhausted in the merge below.
            ContactListProvider contactList = mHost;
            Context context = contactList.mContext;
            ContentResolver resolver = context.getContentResolver();

            Cursor phoneCursor = null;
            Cursor emailCursor = null;
            Cursor identityCursor = null;

            try
            {
                // Query the phone numbers first.

                // We don't bother checking corresponding queries when
                //  null until after the try-catch, we'll just end up
                //  with null cursors.
                if (!Thread.currentThread().isInterrupted())
                {
                    // In every cursor, column 0 is read as the contact id and columns 1 to 3 as
                    // display, first and last name. Phone rows use column 4 as type and 6 as
                    // number, identity rows column 4 as type and 6 as the key, and email rows
                    // column 5 as the label and 6 as the address, so the ContactQueries
                    // projections must keep these positions.
                    phoneCursor = resolver.query(
                            ContactQueries.phoneUri,
                            ContactQueries.phoneProjection,
                            null,
                            null,
                            ContactQueries.phoneSort);
                }

                // Query the secondary data.
                if (!Thread.currentThread().isInterrupted())
                {
                    identityCursor = resolver.query(
                            ContactQueries.secondaryUri,
                            ContactQueries.secondaryProjection,
                            ContactQueries.secondarySelection,
                            null,
                            ContactQueries.secondarySort);
                }

                // And the tertiary data.
                if (!Thread.currentThread().isInterrupted())
                {
                    emailCursor = resolver.query(
                            ContactQueries.tertiaryUri,
                            ContactQueries.tertiaryProjection,
                            ContactQueries.tertiarySelection,
                            null,
                            ContactQueries.tertiarySort);
                }

                // Current record we are parsing.
                Contact currentRecord = null;

                // Each cursor keeps its own copy of its current row's fields. A null display name
                // means that row has not been read yet, and it is set back to null once the row is
                // consumed.
                String identityDisplayName = null;
                String identityFirstName = null;
                String identityLastName = null;

                String phoneDisplayName = null;
                String phoneFirstName = null;
                String phoneLastName = null;

                String emailDisplayName = null;
                String emailFirstName = null;
                String emailLastName = null;

                // Start with first item of each query.
                boolean processIdentityQuery = ((identityCursor == null) ? false : identityCursor.moveToFirst());
                // moveToFirst returns false for an empty cursor, so an empty result is treated as
                // exhausted from the start, just like a null one.
                boolean processPhoneQuery = ((phoneCursor == null) ? false : phoneCursor.moveToFirst());
                boolean processEmailQuery = ((emailCursor == null) ? false : emailCursor.moveToFirst());

                // Integer.MAX_VALUE marks a cursor with no pending row, so it never wins the
                // smallest-id comparison against a cursor that has one.
                int identityContactId = Integer.MAX_VALUE;
                int emailContactId = Integer.MAX_VALUE;
                int phoneContactId = Integer.MAX_VALUE;

                // Stop as soon as we're interrupted.
                while ((processIdentityQuery || processPhoneQuery || processEmailQuery) && !Thread.currentThread().isInterrupted())
                {
                    // Refresh the contact info.
                    if (processIdentityQuery && (identityDisplayName == null))
                    {
                        // A cursor's fields are read only after its previous row was consumed, so
                        // a row not chosen this round keeps its values for the next comparison.
                        identityContactId = identityCursor.getInt(0);
                        identityDisplayName = StringUtil.normalize(identityCursor.getString(1));
                        identityFirstName = StringUtil.normalize(identityCursor.getString(2));
                        identityLastName = StringUtil.normalize(identityCursor.getString(3));
                    }
                    if (processPhoneQuery && (phoneDisplayName == null))
                    {
                        phoneContactId = phoneCursor.getInt(0);
                        phoneDisplayName = StringUtil.normalize(phoneCursor.getString(1));
                        phoneFirstName = StringUtil.normalize(phoneCursor.getString(2));
                        phoneLastName = StringUtil.normalize(phoneCursor.getString(3));
                    }
                    if (processEmailQuery && (emailDisplayName == null))
                    {
                        emailContactId = emailCursor.getInt(0);
                        emailDisplayName = StringUtil.normalize(emailCursor.getString(1));
                        emailFirstName = StringUtil.normalize(emailCursor.getString(2));
                        emailLastName = StringUtil.normalize(emailCursor.getString(3));
                    }

                    // Merges the three cursors by contact id, consuming whichever current id is
                    // smallest, with ties going to phone, then identity, then email. For example,
                    // phone ids 3,3,7, identity 5 and email 3,7 are consumed as phone 3, phone 3,
                    // email 3, identity 5, phone 7, email 7, giving records 3, 5 and 7. A
                    // contact's rows join one record only when every cursor returns ascending ids.
                    if (processPhoneQuery &&
                        (phoneContactId <= identityContactId) &&
                        (phoneContactId <= emailContactId))
                    {
                        // We have a phone number.
                        if ((currentRecord == null) ||
                            (currentRecord.getId() != phoneContactId))
                        {
                            // A new record is created only when the id differs from the last
                            // record's id; its names come from whichever cursor supplied the
                            // contact's first row. The record is added even if none of its values
                            // turn out to be non-empty.
                            currentRecord = new EntityRecord(phoneContactId,
                                                             phoneFirstName,
                                                             phoneLastName,
                                                             phoneDisplayName,
                                                             null);
                            mResults.addElement(currentRecord);
                        }

                        int phoneType = phoneCursor.getInt(4);

                        // An unknown phone type gives a null label, and the number is still added.
                        String phoneTypeLabel = typeLabel(phoneKind, phoneType);
                        String phoneNumber = phoneCursor.getString(6);

                        // Empty numbers are skipped, but the row is still consumed below.
                        if (!StringUtil.isEmpty(phoneNumber))
                        {
                            currentRecord.addEntry(new PhoneNumber(phoneTypeLabel, phoneNumber));
                        }

                        // Need to reset these so we read them from cursors on next loop.
                        phoneDisplayName = null;

                        // The id is reset to MAX_VALUE so this cursor sorts last until the next
                        // iteration reads its new row, and stays last once moveToNext returns
                        // false.
                        processPhoneQuery = phoneCursor.moveToNext();
                        phoneContactId = Integer.MAX_VALUE;
                    }
                    else if (processIdentityQuery &&
                             (identityContactId <= phoneContactId) &&
                             (identityContactId <= emailContactId))
                    {
                        // We have an identity entry.
                        if ((currentRecord == null) ||
                            (currentRecord.getId() != identityContactId))
                        {
                            currentRecord = new EntityRecord(identityContactId,
                                                             identityFirstName,
                                                             identityLastName,
                                                             identityDisplayName,
                                                             null);
                            mResults.addElement(currentRecord);
                        }

                        int identityType = identityCursor.getInt(4);
                        // Identity types are mapped with the email type table, not the phone one.
                        String identityTypeLabel = typeLabel(emailKind, identityType);

                        String identityId = identityCursor.getString(6);

                        // Empty keys are skipped; the row is still consumed.
                        if (!StringUtil.isEmpty(identityId))
                        {
                            currentRecord.addEntry(new NormalizedKey(identityTypeLabel, identityId));
                        }

                        // Reset variables so we read them from cursor next time.
                        identityDisplayName = null;

                        processIdentityQuery = identityCursor.moveToNext();
                        identityContactId = Integer.MAX_VALUE;
                    }
                    else if (processEmailQuery &&
                             (emailContactId <= phoneContactId) &&
                             (emailContactId <= identityContactId))
                    {
                        if ((currentRecord == null) ||
                            (currentRecord.getId() != emailContactId))
                        {
                            currentRecord = new EntityRecord(emailContactId,
                                                             emailFirstName,
                                                             emailLastName,
                                                             emailDisplayName,
                                                             null);
                            mResults.addElement(currentRecord);
                        }

                        // The email label is taken as a raw string from column 5 rather than
                        // mapped through typeLabel.
                        String emailType = emailCursor.getString(5);
                        String address = emailCursor.getString(6);

                        if (!StringUtil.isEmpty(address))
                        {
                            currentRecord.addEntry(new EmailAddress(emailType, address));
                        }

                        // Reset variables so we read them from cursor next time.
                        emailDisplayName = null;

                        processEmailQuery = emailCursor.moveToNext();
                        emailContactId = Integer.MAX_VALUE;
                    }
                }
            }
            catch(Throwable t)
            {
                // Any failure, including one from the queries themselves, ends the merge early;
                // records gathered so far are kept, sorted and handed on, and the cursors are
                // closed below.
                Logger2.logException(t, false);
            }

            // Done querying the provider.
            if (phoneCursor != null)
            {
                // Closing happens after the catch, so cursors opened before a failure or an
                // interrupt are still released.
                phoneCursor.close();
            }

            if (identityCursor != null)
            {
                identityCursor.close();
            }

            if (emailCursor != null)
            {
                emailCursor.close();
            }

            // Sort the results by name.
            if (mResults.length() > 1)
            {
                // Collections.sort is stable, so contacts that compare equal keep their merge
                // order, which is ascending by id.
                Collections.sort(mResults, new ContactSorter());
            }
        }

        /**
         * <p>
         *     Comparator for sorting the contacts.
         * </p>
         */
        private static class ContactSorter implements Comparator
        {
            /**
             * A raw Comparator: elements are cast to Contact, so the list may hold only Contact
             * instances.
             */
            @Override
            public int compare(Object a, Object b)
            {
                return compareContacts((Contact) a, (Contact) b);
            }

            /**
             * Compare name first, and rank next.
             */
            public int compareContacts(Contact a, Contact b)
            {
                // Names are normalized before comparing, so the order follows StringUtil.normalize
                // output rather than the raw strings.
                int delta = StringUtil.normalize(a.getName()).compareTo(StringUtil.normalize(b.getName()));

                // Equal normalized names fall back to the class rank; for two contacts of the same
                // class the result stays 0.
                if ((delta == 0) &&
                    (0 == delta))
                {
                    // We have the same names, so rank by contact type.
                    delta = kindRank(a.getClass()) - kindRank(b.getClass());
                }

                return delta;
            }

            /**
             * EntityRecord ranks 0 and any other Contact class ranks 2, so among equal names
             * EntityRecord entries come first; the difference is always -2, 0 or 2.
             */
            int kindRank(Class<? extends Contact> kind)
            {
                return (EntityRecord.class == kind) ? 0 : 2;
            }
        }

        /**
         * Convert type values for phone and email into readable strings.
         */
        private String typeLabel(int kind,
                                 int type)
        {
            // Stays null for an unknown kind or for a type without a case here, such as kind 0
            // with a type not listed below.
            String result = null;

            switch(kind)
            {
                case phoneKind:
                    switch(type)
                    {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                            result = "assistant";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK:
                            result = "callback";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_CAR:
                            result = "car";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                            result = "company main";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                            result = "custom";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            result = "home";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                            result = "home fax";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                            result = "work fax";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_ISDN:
                            result = "ISDN";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                            result = "main";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_MMS:
                            result = "MMS";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            result = "mobile";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                            result = "other";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                            result = "other fax";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER:
                            result = "pager";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_RADIO:
                            result = "radio";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_TELEX:
                            result = "telex";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_TTY_TDD:
                            result = "TTY/TDD";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            result = "work";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                            result = "work mobile";
                            break;

                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER:
                            result = "work pager";
                            break;
                    }

                    break;

                // Only five email types are mapped; any other value leaves the result null.
                case emailKind:

                    // Current types are constant values and defined in ContactsContract.CommonDataKinds.Email.
                    switch(type)
                    {
                        case ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM:
                            result = "custom";
                            break;

                        case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                            result = "home";
                            break;

                        case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                            result = "work";
                            break;

                        case ContactsContract.CommonDataKinds.Email.TYPE_OTHER:
                            result = "other";
                            break;

                        case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                            result = "mobile";
                            break;
                    }

                    break;
            }

            return result;
        }

        /**
         * Provider whose context is queried, and whose Scheduler and current-loader field decide
         * delivery.
         */
        private ContactListProvider mHost;                // Contact list call proxy.

        /**
         * Filled only on the worker thread by readContacts, then handed whole to setContacts.
         */
        private VectorList<Contact> mResults;             // Contact list for results.
    }

    /**
     * Implementation for delivering the contact list back to the main thread from the loader.
     */
    private static class ContactsDelivery implements Runnable
    {
        /**
         * Created and run only inside the runnable posted by ContactsQueryTask, after that
         * runnable has checked that its task is still the current loader.
         */
        public ContactsDelivery(ContactListProvider contactProvider,
                                VectorList<Contact> contacts)
        {
            mHost = contactProvider;
            mContacts = contacts;
        }

        @Override
        public void run()
        {
            // Give the Provider the results.
            mHost.setContacts(mContacts);
        }

        private ContactListProvider mHost;
        private VectorList<Contact> mContacts;
    }

    /**
     * Used for the permission checks, the ContentResolver of all queries and the observer
     * registration.
     */
    protected Context mContext;                         // Application context.

    /**
     * Never null: it starts empty and is replaced wholesale by setContacts.
     */
    private VectorList<Contact> mContacts;              // Contacts list.

    /**
     * Set by addListener and cleared by start(); while it is null, deliveries update mContacts
     * without notifying anyone.
     */
    private ListenerRegistry mListener;                 // Listener for delivering result contact cards.
    /**
     * Set by addListener; ContactsQueryTask posts its results through it, so it has to be set
     * before a load is launched.
     */
    private Scheduler mHost;                            // Task host reference.

    private ContactsObserver mObserver = null;          // Listens for dynamic changes to the Contacts ContentProvider.
    /**
     * Written by ContactsObserver.onChange, then read and reset by setEnabled(true).
     */
    private boolean mChanged = false;                   // Has the contacts data changed since we last queried.

    /**
     * Non-null while a load is outstanding: set in stop() and cleared by setContacts or start();
     * the posted delivery compares against it by identity.
     */
    private ContactsQueryTask mContactsLoader;          // Contact loader task.
    /**
     * Kept only so start() can cancel the load.
     */
    private Future mContactsLoadFuture;                 // Contact loader future.
}

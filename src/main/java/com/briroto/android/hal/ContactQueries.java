package com.briroto.android.hal;

import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

/**
 * The three contact queries ContactListProvider merges: phone numbers, then identities (instant
 * messaging addresses, whose types share the email type values), then email addresses. Each is
 * sorted by contact id and has the column layout the merge reads: 0 contact id, 1 display name,
 * 2 first name, 3 last name, 4 numeric type, 5 type text, 6 value. The data rows hold no name
 * parts, so the names come as given-name-first and family-name-first display names.
 */
public final class ContactQueries
{
    public static Uri phoneUri;
    public static String[] phoneProjection;
    public static String phoneSort;

    public static Uri secondaryUri;
    public static String[] secondaryProjection;
    public static String secondarySelection;
    public static String secondarySort;

    public static Uri tertiaryUri;
    public static String[] tertiaryProjection;
    public static String tertiarySelection;
    public static String tertiarySort;

    private ContactQueries()
    {
    }

    public static synchronized void initialize()
    {
        if (phoneUri != null)
        {
            return;
        }
        phoneUri = Phone.CONTENT_URI;
        phoneProjection = projection(Phone.TYPE, Phone.LABEL, Phone.NUMBER);
        phoneSort = Data.CONTACT_ID + " ASC";

        secondaryUri = Data.CONTENT_URI;
        secondaryProjection = projection(Im.TYPE, Im.LABEL, Im.DATA);
        secondarySelection = Data.MIMETYPE + " = '" + Im.CONTENT_ITEM_TYPE + "'";
        secondarySort = Data.CONTACT_ID + " ASC";

        tertiaryUri = Email.CONTENT_URI;
        tertiaryProjection = projection(Email.TYPE, Email.LABEL, Email.ADDRESS);
        tertiarySelection = null;
        tertiarySort = Data.CONTACT_ID + " ASC";
    }

    private static String[] projection(String type, String label, String value)
    {
        return new String[] {
            Data.CONTACT_ID,
            Data.DISPLAY_NAME,
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
            ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE,
            type,
            label,
            value
        };
    }
}

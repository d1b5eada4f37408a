/*
 * Fills two static Uri holders with the ContactsContract Profile and DisplayPhoto content URIs,
 * read by reflection.
 */
package com.briroto.android.hal.platform.contacts;

import android.net.Uri;
import android.os.Build;

public class ContactsProfileLoader
{
    public static void loadContactUris()
    {
        try
        {
            // Also runs when a profile URI is already set. Below API 14 with nothing set, both
            // holders stay null.
            if( Build.VERSION.SDK_INT >= 14 || ProfileUri.contentUri != null )
            {
                // Resolve the contract classes by reflection
                Class<?> contactsContractProfile = Class.forName("android.provider.ContactsContract$Profile");
                Class<?> contactsDisplayPhoto = Class.forName("android.provider.ContactsContract$DisplayPhoto");

                ProfileUri.contentUri = (Uri) contactsContractProfile.getField("CONTENT_URI").get(null);
                // If this lookup throws, ProfileUri keeps the value just set while DisplayPhotoUri
                // stays null.
                DisplayPhotoUri.contentUri = (Uri) contactsDisplayPhoto.getField("CONTENT_URI").get(null);
            }
        }
        catch( Throwable ignore )
        {
        }
    }

    public static class ProfileUri
    {
        public static Uri contentUri = null;
    }

    public static class DisplayPhotoUri
    {
        public static Uri contentUri = null;
    }
}

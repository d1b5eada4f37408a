package com.briroto.android.hal;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;

import com.briroto.android.core.ContactInfo;
import com.briroto.android.hal.platform.contacts.ContactsProfileLoader;
import com.briroto.android.request.Logger2;

import java.io.BufferedInputStream;
import java.io.InputStream;

class ContactLookup implements Status
{
    private String displayName;
    private ContactInfo photo;
    private Context context;

	public ContactLookup(Context context)
	{
		this.context = context;
	}
	
	@Override
	public boolean loadProfile()
	{
      	ContactsProfileLoader.loadContactUris();
      	Uri profileUri = ContactsProfileLoader.ProfileUri.contentUri;
      	return (null == profileUri) ? false : loadContact(profileUri);
	}
	
	@Override
	public String getName()
	{
		return displayName;
	}
	
	@Override
	public ContactInfo getContact()
	{
		return photo;
	}
	
	private boolean loadContact(Uri uri)
	{
		boolean result = false;
		
        try {
			if (!PlatformContext.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
				result = false;
			}
			else {
				// Query the contact
				Cursor contactCursor = context.getContentResolver().query(uri, null, null, null, null);
				if (null == contactCursor) {
					result = false;
				}
				else {
					// Move to our initial item
					contactCursor.moveToFirst();
					
					try {
						displayName = getDisplayName(contactCursor);
						photo = loadPhoto(context, contactCursor);
					} catch (Throwable ex) {
					}
					
					contactCursor.close();
					result = true;
				}
			}
		} catch (Throwable ex) {
		}
		
        return result;
	}
	
	public static ContactInfo loadPhoto(Context context, Cursor contactCursor)
	{
		InputStream photoDataStream = null;
		Uri contactUri = null;
		
		try {
		    // Grab the photo
		    ContentResolver resolver = context.getContentResolver();
		    int index = contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI);
			if (index >= 0)
			{
				String uriText = contactCursor.getString(index);
		    	if (!StringUtil.isEmpty(uriText)) {
					try {
						photoDataStream = resolver.openInputStream(Uri.parse(uriText));
					}
				    catch(Throwable ex) {
				    	Logger2.log(ex, false);
				    }
		    	}
			}
			
			// Fall back to the full photo URI.
			if (null == photoDataStream) {
			    index = contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
				if (index >= 0) {
					String photoDataString = contactCursor.getString(index);
			    	if (!StringUtil.isEmpty(photoDataString)) {
						try {
							photoDataStream = resolver.openInputStream(Uri.parse(photoDataString));
						}
					    catch(Throwable ex) {
					    	Logger2.log(ex, false);
					    }
			    	}
				}
			}
			
			// Next, ask the contacts provider for the photo of the contact.
			if (null == photoDataStream) {
			    index = contactCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
				if ((index >= 0) && !contactCursor.isNull(index)) {
					int contactId = contactCursor.getInt(index);
					contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
					try {
						photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
					}
				    catch(Throwable ex) {
				    	Logger2.log(ex, false);
				    }
				}
			}
						
			// Then try the photo directory of the contact.
			if ((null == photoDataStream) && (null != contactUri)) {
				// Wrap the contact's URI
				Uri displayPhotoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
				// Open the file for reading
				try {
					photoDataStream = resolver.openInputStream(displayPhotoUri);
				} catch (Throwable ex) {
					Logger2.log(Logger2.LEVEL_VERBOSE, ex.toString());
				}
			}
			
			// Finally, try the photo file id.
			if (null == photoDataStream) {
				index = contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_FILE_ID);
				if ((index >= 0) && !contactCursor.isNull(index)) {
					int contactId = contactCursor.getInt(index);
					Uri photoUri = ContentUris.withAppendedId(ContactsProfileLoader.DisplayPhotoUri.contentUri, contactId);
					try {
						photoDataStream = resolver.openInputStream(photoUri);
					} catch (Throwable ex) {
						Logger2.log(Logger2.LEVEL_VERBOSE, ex.toString());
					}
				}
			}
		} catch (Throwable ex) {
	    	Logger2.log(ex, false);
		}
		
		// Convert input stream to bitmap
		BitmapImage bitmap = null;
		if (null != photoDataStream) {
			BufferedInputStream bufferedStream = new BufferedInputStream(photoDataStream);
			try {
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bufferedStream);
				bitmap = new BitmapImage(drawable);
			} catch (Throwable ex) {
		    	Logger2.log(ex, false);
			}
			try {
		        photoDataStream.close();
		        bufferedStream.close();
	        } catch (Throwable ex) {
	        	Logger2.log(ex, false);
	        }
		}
		
		return bitmap;
	}
	
	public static String getDisplayName(Cursor contactCursor)
	{
		String displayName = null;
		
        // Grab the display name
        int index = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        if (index >= 0) {
        	String value = contactCursor.getString(index);
        	if (!StringUtil.isEmpty(value)) {
        		displayName = value;
        	}
        }
		
		return displayName;
	}
}

/*
 * Holds one phone number of a contact, the name shown for it and a checked flag that can be set
 * only once, and can be passed between components as a Parcelable. Equality and hashing use the
 * phone number alone, so collections treat two entries with the same number as one. The contact id
 * links the object back to the contacts provider. getPhotoUri looks for a photo row in the data
 * table. getPhoto and getIcon read the photo stream, and decodePhoto shrinks it by a power of two
 * toward about 300 pixels on its longer side.
 */
package com.renrovel.cast.BLL.Calls;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class CallContact implements Parcelable {
    /**
     * Both constructors set this to the display name, and getDisplayName falls back to the number
     * when it is null or empty.
     */
    public String name;
    /** The providers give one display name: it is the first name, and there is no last name. */
    public String firstName;
    /**
     * Neither constructor sets it, so it stays null unless assigned directly.
     */
    public String lastName;
    /**
     * ContactsLoaderTask passes an empty string here.
     */
    public String label;

    /**
     * The only field read by equals and hashCode, and both getPhoneNumber and getPhone return it.
     */
    private String phoneNumber;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhone() {
        return phoneNumber;
    }

    /** The name, or the number for a caller without one. */
    public String getDisplayName() {
        return name != null && !name.isEmpty() ? name : phoneNumber;
    }

    /**
     * Changed only through setHasIcon, and it is not written to the parcel.
     */
    private boolean hasIcon;

    public boolean hasIcon() {
        return hasIcon;
    }

    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
    }

    /**
     * A value of -1 makes isChecked false whatever the checked flag holds, and ContactsLoaderTask
     * creates every contact with -1.
     */
    public int phoneType;

    public boolean favorite;


    /**
     * Provider contact id used by both photo lookups and carried through the parcel.
     */
    private long contactId;


    public CallContact(long contactId, String displayName, String label, String phoneNumber, int phoneType) {
        this.name = this.firstName = displayName;
        this.phoneNumber = phoneNumber;
        this.label = label;
        this.phoneType = phoneType;
        this.contactId = contactId;

    }



    private boolean checked;

    public boolean isCheckSet() {
        return checkSet;
    }

    private boolean checkSet;

    /**
     * Only the first call stores its value, because checkSet becomes true and blocks later ones.
     * For example, setChecked(true) followed by setChecked(false) leaves checked true.
     */
    public void setChecked(boolean checked) {
        if (!checkSet)
            this.checked = checked;

        checkSet = true;
    }

    public boolean isChecked() {
        return (phoneType!=-1 && checked);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the reads in the Parcel constructor. firstName, lastName,
     * favorite and hasIcon are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.label);
        dest.writeString(this.phoneNumber);
        dest.writeInt(this.phoneType);
        dest.writeByte((byte) (this.checked ? 1 : 0));
        dest.writeByte((byte) (this.checkSet ? 1 : 0));
        dest.writeLong(this.contactId);
    }

    protected CallContact(Parcel in) {
        // firstName is rebuilt from the name, as the public constructor does.
        this.name = this.firstName = in.readString();
        this.label = in.readString();
        this.phoneNumber = in.readString();
        this.phoneType = in.readInt();
        this.checked = in.readByte() != 0;
        this.checkSet = in.readByte() != 0;
        this.contactId = in.readLong();
    }

    public static final Creator<CallContact> CREATOR = new Creator<CallContact>() {
        @Override
        public CallContact createFromParcel(Parcel source) {
            return new CallContact(source);
        }

        @Override
        public CallContact[] newArray(int size) {
            return new CallContact[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CallContact that = (CallContact) o;

        // Only the number is compared, so the same number under a different name or contact id
        // counts as equal, and ContactsLoaderTask's contains check uses this.
        return phoneNumber.equals(that.phoneNumber);

    }

    @Override
    public int hashCode() {
        return phoneNumber.hashCode();
    }

    /**
     * Returns null when the query finds no photo row, yields a null cursor or throws. Otherwise it
     * returns the contact's URI with the photo directory appended.
     */
    public Uri getPhotoUri(Context mContext) {

        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID
                            + "=" + contactId + " AND "
                            + ContactsContract.Data.MIMETYPE + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                    null,
                    null);
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    return null; // no photo
                }
            } else {
                return null; // error in cursor process
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The cursor is closed here on every path, before the URI is built from the id alone.
            if (cursor != null) {
                cursor.close();
            }
        }
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

    }

    public Bitmap getIcon(Context context) {
        return getPhoto(context);
    }

    /**
     * Without READ_CONTACTS nothing is read and null is returned. preferHighres is true, so the
     * full-size photo is asked for when the contact has one.
     */
    public Bitmap getPhoto(Context context)
    {
        Uri photoUri= ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Bitmap unscaledPhoto=null;
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.READ_CONTACTS)==PackageManager.PERMISSION_GRANTED)
            unscaledPhoto=decodePhoto(ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(), photoUri, true));

        return unscaledPhoto;
    }

    /**
     * Buffers the whole stream, decodes only the bounds first, then decodes with a sample size.
     * Any exception, including one from a null stream, yields null, and the stream is closed in
     * the finally block.
     */
    private Bitmap decodePhoto(InputStream photoDataStream) {
        Bitmap photo= null;

        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            int nRead;
            byte[] data = new byte[1024];

            while ((nRead = photoDataStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();

            // Two separate streams are needed because the bounds-only decode consumes the first
            // one.
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer.toByteArray());
            ByteArrayInputStream photoDataStream2=new ByteArrayInputStream(buffer.toByteArray());

            BitmapFactory.Options bfo = new BitmapFactory.Options();
            bfo.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(bais, null, bfo);

            System.out.println("h:" + bfo.outHeight + " w:" + bfo.outWidth);
            int scale = 1;

            if (bfo.outHeight > 300 || bfo.outWidth > 300) {

                // Equals 2 raised to round(log2(longest side / 300)). With a 1200 px side,
                // 300/1200 = 0.25 gives an exponent of 2 and a scale of 4 (300 px). With 500 px
                // the exponent is 0.74, which rounds to 1, giving a scale of 2 (250 px). With 400
                // px the exponent is 0.42, which rounds to 0, so the scale stays 1.
                scale = (int) Math.pow(2, (int) Math.round(Math.log(300
                        / (double) Math.max(bfo.outHeight, bfo.outWidth))
                        / Math.log(0.5)));
            }

            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // BitmapFactory divides each side by this factor while decoding.
            o2.inSampleSize = scale;
            photo = BitmapFactory.decodeStream(photoDataStream2, null, o2);

        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (photoDataStream != null) photoDataStream.close();
            } catch (Exception ignored) {
            }
        }
        return photo;
    }


}

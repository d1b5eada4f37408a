/*
 * Value object for one captured notification, built by NotificationParser for posted notifications
 * and by the listener service for removals, and passed between components as a Parcelable. Apart
 * from the two public fields, its data is set once in a constructor and exposed only through
 * getters. Parceling writes ten fields in a fixed order that the Parcel constructor reads back in
 * the same order. uuid and posted are not written, so an unparceled copy gets a new uuid and has
 * posted set to false.
 */
package com.renrovel.cast.BLL.Notifications;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

public class PushNotification implements Parcelable {
    /**
     * Random per instance. Because equals and hashCode include it, two separately built
     * notifications with identical content are not equal unless they share this value.
     */
    public String uuid = UUID.randomUUID().toString();

    /**
     * Set by the listener service: true for a posted notification and false for a removal event.
     */
    public boolean posted;

    private int notificationId;
    private String packageName;

    private String title;
    private String subtitle;

    private String text;
    private String replyKey;

    private PendingIntent contentIntent;
    private Bitmap largeIcon;
    private String notificationKey;
    /**
     * Small icon resource id, which is 0 when the parser found none and -1 for removal events.
     */
    private int iconResId;

    public PushNotification(int notificationId, String packageName, String title, String subtitle, String text, String replyKey, PendingIntent contentIntent, Bitmap largeIcon, String notificationKey, int iconResId) {
        this.notificationId = notificationId;
        this.packageName = packageName;

        this.title = title;
        this.subtitle = subtitle;

        this.text = text;
        this.replyKey = replyKey;
        this.contentIntent = contentIntent;
        this.largeIcon = largeIcon;
        this.notificationKey = notificationKey;
        this.iconResId = iconResId;
    }

    public PendingIntent getContentIntent() {
        return this.contentIntent;
    }

    public String getText() {
        return this.text;
    }

    public int getId() {
        return this.notificationId;
    }

    public String  getPackageName() {
        return this.packageName;
    }

    public String getReplyKey() { return this.replyKey; }

    public String getTitle() {
        return this.title;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Bitmap getLargeIcon() {
        return this.largeIcon;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public String getNotificationKey() {
        return this.notificationKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.notificationId);
        parcel.writeString(this.packageName);
        parcel.writeString( this.title);
        parcel.writeString( this.subtitle);
        parcel.writeString(this.text);
        parcel.writeString(this.replyKey);

        parcel.writeParcelable(this.contentIntent, 0);
        parcel.writeParcelable(this.largeIcon, 0);
        parcel.writeString(notificationKey);
        parcel.writeInt(iconResId);
    }

    public PushNotification(Parcel parcel) {
        this.notificationId = parcel.readInt();
        this.packageName =  parcel.readString();

        this.title = parcel.readString();
        this.subtitle = parcel.readString();

        this.text = parcel.readString();

        this.replyKey = parcel.readString();

        // The class loaders let readParcelable rebuild the PendingIntent and the Bitmap; a null
        // written for either reads back as null.
        this.contentIntent = parcel.readParcelable(PendingIntent.class.getClassLoader());
        this.largeIcon = parcel.readParcelable(Bitmap.class.getClassLoader());

        this.notificationKey = parcel.readString();
        this.iconResId = parcel.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PushNotification that = (PushNotification) o;

        // Compares id, uuid, text, package, title, subtitle and key with null-safe checks; the
        // reply key, intent, icons and posted flag are ignored.
        return notificationId == that.notificationId &&
                (uuid != null ? uuid.equals(that.uuid) : that.uuid == null) &&
                (text != null ? text.equals(that.text) : that.text == null) &&
                (packageName != null ? packageName.equals(that.packageName) : that.packageName == null) &&
                (title != null ? title.equals(that.title) : that.title == null) &&
                (subtitle != null ? subtitle.equals(that.subtitle) : that.subtitle == null) &&
                (notificationKey != null ? notificationKey.equals(that.notificationKey) : that.notificationKey == null);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals using the multiply-by-31 scheme, so equal objects
        // always get equal hashes.
        int result = uuid != null ? uuid.hashCode() : 0;
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + notificationId;
        result = 31 * result + (packageName != null ? packageName.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
        result = 31 * result + (notificationKey != null ? notificationKey.hashCode() : 0);

        return result;
    }

    /**
     * Parcelable requires this so the framework can rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel parcel) {
            return new PushNotification(parcel);
        }

        @Override
        public PushNotification[] newArray(int i) {
            return new PushNotification[i];
        }
    };
}

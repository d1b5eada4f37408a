/*
 * Turns a StatusBarNotification into a PushNotification, or into null when the notification should
 * be ignored. It picks the first wearable action that offers remote inputs to supply the intent
 * and reply key, and reads the title, text, large icon and small icon id from the notification
 * extras. It then applies package-specific rules: title trimming and a key filter for two
 * packages, and a subtext extraction with an early return for one more. Any other notification is
 * kept only when it has non-empty text and either an intent or a package listed in
 * MessengerPackages.MESSAGING_PACKAGES.
 */
package com.renrovel.cast.BLL.Notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.util.Log;

public class NotificationParser {
    public static PushNotification fromStatusBarNotification(StatusBarNotification sbn) {

        RemoteInput[] remoteInputs = null;

        NotificationCompat.Action action = null;
        // The first action with a non-null remote input array wins. If none has one, action stays
        // null and the result carries no reply key, and no intent apart from the fallback further
        // down.
        for(NotificationCompat.Action mAction: new NotificationCompat.WearableExtender(sbn.getNotification()).getActions()) {
            if (mAction != null && mAction.getRemoteInputs() != null) {
                action = mAction;
                break;
            }
        }

        String text = sbn.getNotification().extras.getString(Notification.EXTRA_TEXT);
        // Text stored as a non-String CharSequence, such as styled text, is read through toString
        // when getString finds none.
        if (text == null && sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT) != null) {
            text = "" + sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        }
        CharSequence[] textLines = sbn.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // For multi-line notifications, the last line replaces the main text when it is non-null;
        // for example, lines ["a", "b"] give the text "b".
        if (textLines != null && textLines.length > 0 && textLines[textLines.length - 1] != null) {
            text = textLines[textLines.length - 1].toString();
        }

        int notificationId = sbn.getId();
        String notificationPackage = sbn.getPackageName();
        // Concatenating with an empty string turns a missing title into the text "null", so the
        // title is never null.
        String notificationTitle = "" + sbn.getNotification().extras.getString(Notification.EXTRA_TITLE);

        Bitmap largeIcon = null;

        if (sbn.getNotification().extras.containsKey(Notification.EXTRA_LARGE_ICON) &&
                sbn.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON) != null &&
                sbn.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON) instanceof Bitmap) {
            largeIcon = (Bitmap) sbn.getNotification().extras.getParcelable(Notification.EXTRA_LARGE_ICON);
        }

        // Stays 0 unless EXTRA_SMALL_ICON holds an Integer resource id.
        int iconId = 0;
        if(sbn.getNotification().extras.containsKey(Notification.EXTRA_SMALL_ICON) &&
                sbn.getNotification().extras.get(Notification.EXTRA_SMALL_ICON) instanceof Integer) {

            iconId = (int) sbn.getNotification().extras.get(Notification.EXTRA_SMALL_ICON);
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M  &&
                sbn.getNotification().extras.containsKey(Notification.EXTRA_SMALL_ICON) &&
                sbn.getNotification().extras.get(Notification.EXTRA_SMALL_ICON) instanceof Icon) {

            Icon iconSmall = (Icon) sbn.getNotification().extras.get(Notification.EXTRA_SMALL_ICON);
        }

        PendingIntent contentIntent = null;
        String replyKey = null;
        if(action != null) {
            contentIntent = action.getActionIntent();
            remoteInputs = action.getRemoteInputs();

            // Takes the result key of the first remote input that has one; if none has a key,
            // replyKey ends up null.
            for (RemoteInput remoteInput : remoteInputs) {
                replyKey = remoteInput.getResultKey();

                if(replyKey != null) {
                    break;
                }
            }
        }

        if ("org.telegram.messenger".equals(notificationPackage) || "org.thunderdog.challegram".equals(notificationPackage)) {
            int pos = -1;
            if (notificationTitle != null) {
                pos = notificationTitle.indexOf("(");
            }
            // Cuts the title at the first parenthesis, so "Chat (3)" becomes "Chat " with the
            // trailing space kept. Because the test is pos > 0, a title that starts with "(" is
            // left untouched.
            if (pos > 0) {
                notificationTitle = notificationTitle.substring(0, pos);
            }

            // Notifications from these two packages whose key lacks "|1|" are dropped.
            if(!sbn.getKey().contains("|1|")) {
                return null;
            }
        }else if ("com.tencent.mm".equals(notificationPackage)) {
            String subText = "";

            int idx = -1;
            if (text != null) {
                idx = text.indexOf(notificationTitle);
            }

            // When the title appears after the start of the text, the part after the title plus
            // one more character is kept. For example, title "Team" in "[2] Team:hi" gives idx 4,
            // start min(9, 11) = 9 and subtext "hi". Math.min keeps the start inside the text when
            // the title ends it. If the title is at index 0 or absent, the whole text is used,
            // even if it is null.
            if (idx > 0) {
                subText = text.substring(Math.min(idx + notificationTitle.length() + 1, text.length()), text.length());
            }else {
                subText = text;
            }

            // This package returns here, bypassing the intent and non-empty text checks below.
            return new PushNotification(notificationId, notificationPackage, notificationTitle, "", subText, replyKey, contentIntent, largeIcon, sbn.getKey(), iconId);
        }

        // Without a reply action, notifications from MESSENGER_PACKAGE fall back to the
        // notification's own content intent, so they can pass the check below.
        if(contentIntent == null && MessengerPackages.MESSENGER_PACKAGE.equals(notificationPackage)) {
            contentIntent = sbn.getNotification().contentIntent;
        }

        Boolean isMessagingApp = false;
        for(String messagingPackage : MessengerPackages.MESSAGING_PACKAGES) {
            if(messagingPackage.equals(notificationPackage)) {
                isMessagingApp = true;
                break;
            }
        }

        PushNotification result = null;
        // Packages in MESSAGING_PACKAGES are accepted without any intent; all others need one, and
        // every notification reaching this check needs non-empty text.
        if((contentIntent != null || isMessagingApp) && (text != null && !text.isEmpty())) {
            result = new PushNotification(notificationId, notificationPackage, notificationTitle, "", text, replyKey, contentIntent, largeIcon, sbn.getKey(), iconId);
            Log.d("HCMessage", result.uuid + "_" + result.getNotificationKey() + "_" + result.getTitle() + "_" + result.getText());
        }

        return result;
    }
}

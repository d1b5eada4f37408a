package com.briroto.android.api;

/**
 * A notification shown to the user; NotificationSink adds its data and show, hide and read calls.
 */
public interface Notification
{
}

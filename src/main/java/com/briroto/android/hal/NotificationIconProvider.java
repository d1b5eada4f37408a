package com.briroto.android.hal;

import com.briroto.android.api.R;

/**
 * Android specific icon provider for notifications.
 */
class NotificationIconProvider implements Delegate
{
    //  From Delegate.
    @Override
    public int getSmallIcon(int type)
    {
        // The type must be 0 to 13; any other value throws ArrayIndexOutOfBoundsException.
        return notificationIcons[type];
    }


    //  From Delegate.
    @Override
    public int getLargeIcon(int type)
    {
        // -1 means no large icon for any type.
        return -1;
    }


    //  A mapping from our notification type enum to actual drawable resources.
    private static final int[] notificationIcons = {
        R.drawable.notification_00,
        R.drawable.notification_01,
        R.drawable.notification_02,
        R.drawable.notification_03,
        R.drawable.notification_04,
        R.drawable.notification_05,
        R.drawable.notification_06,
        R.drawable.notification_07,
        R.drawable.notification_08,
        R.drawable.notification_09,
        R.drawable.notification_arrived,
        R.drawable.notification_low_battery,
        R.drawable.notification_received,
        R.drawable.notification_warning
    };
}

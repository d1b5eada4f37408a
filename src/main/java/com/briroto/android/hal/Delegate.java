package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Gives the drawable resources of the SDK's notifications, by notification type.
 */
public interface Delegate extends Common
{
    int getSmallIcon(int type);

    int getLargeIcon(int type);
}

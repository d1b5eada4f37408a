/*
 * Holds the activity recognition permission string as a static field.
 */
package com.briroto.android.hal.gms.common;

public class PermissionNames
{
    public static String ACTIVITY_RECOGNITION = "com.google.android.gms.permission.ACTIVITY_RECOGNITION";
}

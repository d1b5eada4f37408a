/*
 * Permission checks: isGranted by item name, per-Sender set, check and revoke calls that each
 * return a boolean, and reset.
 */
package com.briroto.android.request;

import com.briroto.android.api.Sender;
import com.briroto.android.core.Identity;

public interface PermissionSink extends Identity
{
    boolean isGranted(String item);

    void reset();

    boolean revokePermission(Sender sender, String key);

    boolean setPermission(Sender sender, String status, boolean flag);

    boolean checkPermission(Sender sender, String flag);
}

package com.briroto.android.request;

/**
 * The model behind an invite or contact entry, which reports permission changes to a sink.
 */
interface InviteModel
{
    void setPermissionSink(PermissionSink sink);
}

package com.briroto.android.request;

import com.briroto.android.core.DataBuffer;

/**
 * The avatar a TicketGroup holds, filled from image data that arrived for its user.
 */
public interface AvatarImage extends PermissionModel
{
    void setData(DataBuffer data);

    void setState(int state);
}

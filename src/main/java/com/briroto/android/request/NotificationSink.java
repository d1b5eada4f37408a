/*
 * Notification backed by a Node of data and bound to a session, with a read flag and show, hide
 * and dismiss actions.
 */
package com.briroto.android.request;

import com.briroto.android.api.Notification;
import com.briroto.android.core.Node;

public interface NotificationSink extends Notification
{
    void setData(Node data);

    void setSession(BrirotoSession session);

    void setRead(boolean read);

    void show();

    void hide();

    void dismiss();

    Node getData();
}

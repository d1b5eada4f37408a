package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Node;

/**
 * A secondary tracker: the members SecondaryTracker implements.
 */
public interface Tracker2
{
    void attach(Briroto briroto);

    void detach();

    void applyConfig(Node config);

    void setListener(FavoriteListener listener);

    void onTicketAdded(Ticket ticket);

    void onTicketRemoved(Ticket ticket);

    void removeAll();
}

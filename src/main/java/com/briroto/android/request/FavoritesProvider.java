package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

//! @cond INTERNAL
interface FavoritesProvider extends Identity  {
    //  Starts the provider.
    void start();

    //  Loads the favorites from the specified data.
    void load(Node data);

    //  Sets the owner.
    void setOwner(Briroto owner);

    //  Sets the draft ticket.
    void setDraft(Ticket draft);

    //  Sets the favorites listener.
    void setListener(FavoriteListener listener);

    //  Stops the provider.
    void stop();

    //  Adds a favorite.
    void addFavorite(Ticket ticket);

    void removeTicket(Ticket ticket);

    //  Sets the owner and starts the provider.
    default void start(Briroto owner)
    {
        setOwner(owner);
        start();
    }

    default void addTicket(Ticket ticket)
    {
        addFavorite(ticket);
    }
}
//! @endcond

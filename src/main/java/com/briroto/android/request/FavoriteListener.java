package com.briroto.android.request;

import com.briroto.android.api.Ticket;
import com.briroto.android.core.Identity;

//! @cond INTERNAL
interface FavoriteListener extends Identity  {
    //  Callback with a favorite.
    void onFavorite(Ticket element);
}
//! @endcond

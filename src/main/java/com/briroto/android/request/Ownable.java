package com.briroto.android.request;

import com.briroto.android.core.Primitive;

/**
 * Takes the identity of the session user who owns it; UserManager2 sets it on the user object of
 * each user it registers.
 */
interface Ownable
{
    void setOwner(Primitive owner);
}

package com.briroto.android.request;

import com.briroto.android.core.Identity;

//! @cond INTERNAL
interface Converter<FROM,TO> extends Identity  {
    //  Converts one object into another.
    TO convert(FROM from);
}
//! @endcond

package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.core.Identity;

/**
 * Attaches to a Briroto instance.
 */
public interface Token extends Identity
{
    void attach(Briroto briroto);
}

package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * Read-only view of an address-book entry (phone number, e-mail address or identity): its kind,
 * normalized value, rank, label and address.
 */
public interface StatusCodeInfo extends Identity
{
    int getKind();

    String getValue();

    int getRank();

    String getLabel();

    String getAddress();
}

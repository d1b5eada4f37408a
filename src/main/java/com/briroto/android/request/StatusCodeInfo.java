package com.briroto.android.request;

import com.briroto.android.core.Identity;

/**
 * Read-only view of a status code with its text, level, sender and detail.
 */
public interface StatusCodeInfo extends Identity
{
    int getCode();

    String getText();

    int getLevel();

    String getSender();

    String getDetail();
}

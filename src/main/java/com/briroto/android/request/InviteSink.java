package com.briroto.android.request;

import com.briroto.android.api.InviteDetails;
import com.briroto.android.core.Node;

/**
 * Setters for InviteDetails, plus clear.
 */
public interface InviteSink extends InviteDetails
{
    void setOwner(String id);

    void setSource(Node source);

    void setSubject(String subject);

    void setKey(String key);

    void clear();

    void setTarget(String target);
}

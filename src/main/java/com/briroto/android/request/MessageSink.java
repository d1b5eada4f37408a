package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Profile;
import com.briroto.android.core.Node;

/**
 * Setters for message fields on a Profile. The owner is set together with a session and an id.
 */
public interface MessageSink extends Profile
{
    void setOwner(BrirotoSession session, String id);

    void setPlace(Node place);

    void setTitle(String title);

    void setSubtitle(String value);

    void setNote(String note);

    void setIconUrl(String url);

    Briroto getBriroto();

    void setColor(String color);

    void reset();
}

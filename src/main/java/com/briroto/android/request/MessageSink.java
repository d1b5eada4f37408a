package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Profile2;
import com.briroto.android.core.Node;

/**
 * Setters for message fields on a Profile. The owner is set together with a session and an id.
 */
public interface MessageSink extends Profile2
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

    Node getPlace();

    String getTitle();

    String getSubtitle();

    String getIconUrl();

    String getNote();

    String getColor();

    void bind(BrirotoSession s, String id);

    void setPayload(Node n);

    void setId(String str);

    void setLabel(String str);

    void setDescription(String str);

    void setIcon(String str);

    void setUrl(String str);

    void detach();

    Briroto getContext();
}

/*
 * Mutable Profile2 whose convenience setters are default methods forwarding to a small set of
 * abstract primitives. An implementer supplies bind, setPayload, setId, setLabel, setDescription,
 * setIcon, setUrl, detach and getContext plus the getters.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Profile2;
import com.briroto.android.core.Node;

public interface MessageSink extends Profile2
{
    default void setOwner(BrirotoSession session, String id)
    {
        bind(session, id);
    }

    default void setPlace(Node place)
    {
        setPayload(place);
    }

    default void setTitle(String title)
    {
        setLabel(title);
    }

    default void setSubtitle(String value)
    {
        setDescription(value);
    }

    /**
     * Forwarding does not follow the names: setNote goes to setUrl, setColor to setId and reset to
     * detach, so changing a primitive also changes these setters.
     */
    default void setNote(String note)
    {
        setUrl(note);
    }

    default void setIconUrl(String url)
    {
        setIcon(url);
    }

    default Briroto getBriroto()
    {
        return getContext();
    }

    default void setColor(String color)
    {
        setId(color);
    }

    default void reset()
    {
        detach();
    }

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

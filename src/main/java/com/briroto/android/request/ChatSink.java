/*
 * Mutable chat profile joining Chat, MessageSink and ExtendedProfile. It redeclares MessageSink's
 * abstract primitives and getters, so MessageSink's default setters, such as setTitle and
 * setSubtitle, route to this type's implementations. It adds text, an invite code and an extra
 * string.
 */
package com.briroto.android.request;

import com.briroto.android.api.Chat;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Node;

public interface ChatSink extends Chat, MessageSink, com.briroto.android.api.ExtendedProfile
{
    void setText(String text);

    String getExtra();

    void setInviteCode(String extra);

    Node getPlace();

    void bind(BrirotoSession s, String id);

    void setPayload(Node n);

    String getTitle();

    void setId(String str);

    String getSubtitle();

    void setLabel(String str);

    String getIconUrl();

    void setDescription(String str);

    String getNote();

    void setIcon(String str);

    String getColor();

    void setUrl(String str);

    void detach();

    Briroto getContext();
}

/*
 * Mutable place profile joining MutableProfile and MessageSink. It redeclares MessageSink's
 * abstract primitives, so MessageSink's default setters route to them, and it adds share handling
 * through setTicket and removeShare.
 */
package com.briroto.android.request;

import com.briroto.android.api.MutableProfile;
import com.briroto.android.api.Share;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Node;

public interface PlaceSink extends MutableProfile, MessageSink
{
    void removeShare(Share share);

    void setTicket(Share t);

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

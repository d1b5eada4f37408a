/*
 * Keyed, switchable location item. setPayload ties it to a Briroto and a LocationSinkListener, and
 * dispatch acts on a given Briroto.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.core.Identity;

public interface LocationSink extends Identity
{
    String getId();

    void setEnabled(boolean isEnabled);

    void reset();

    String getKey();

    void setPayload(Briroto target, LocationSinkListener listener);

    void dispatch(Briroto briroto);
}

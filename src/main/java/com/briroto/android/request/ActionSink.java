/*
 * Answers, per ActionTarget, whether an action is available and which Identity serves it, and can
 * be reset.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;

public interface ActionSink extends Identity
{
    boolean isAvailable(ActionTarget target);

    void reset();

    Identity getIdentity(ActionTarget target);
}

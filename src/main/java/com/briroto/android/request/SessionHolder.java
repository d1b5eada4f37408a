/*
 * Holds a BrirotoSession as an Identity; the session is only stored.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;

class SessionHolder implements Identity
{
    public SessionHolder(BrirotoSession session)
    {
        m_session = session;
    }

    private BrirotoSession m_session;
}

package com.briroto.android.hal;

import android.content.Context;

import com.briroto.android.core.Scheduler;
import com.briroto.android.request.GogoListener;
import com.briroto.android.request.PoiSource;

/**
 * Stand-in for the platform's sign-in step (a sign-in service, not rebuilt here): it serves no
 * sign-in type, so hasPoi answers false and SignInManager falls back to plain account creation.
 */
class PoiSourceImpl implements PoiSource
{
    private GogoListener listener;

    public PoiSourceImpl(Context context, Scheduler scheduler, String serverUrl)
    {
    }

    @Override
    public void addListener(GogoListener inviteListener)
    {
        listener = inviteListener;
    }

    @Override
    public boolean hasPoi(String id)
    {
        return false;
    }

    @Override
    public void refresh()
    {
        listener = null;
    }
}

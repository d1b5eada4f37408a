package com.briroto.android.hal;

import com.briroto.android.request.BrirotoSession;

/**
 * Stops a session on its own thread: at once when called there, otherwise posted to it.
 */
public final class ServiceController
{
    private ServiceController()
    {
    }

    public static void stop(final BrirotoSession session)
    {
        com.briroto.android.core.Scheduler thread = session.getListener();
        if ((null == thread) || thread.isCurrentThread())
        {
            session.remove();
        }
        else
        {
            thread.post(new Runnable()
            {
                @Override
                public void run()
                {
                    session.remove();
                }
            });
        }
    }
}

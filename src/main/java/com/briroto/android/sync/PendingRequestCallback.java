package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.hal.Listener;
import com.briroto.android.request.AccountInfo;
import com.briroto.android.request.BrirotoSession;

/**
 * Runs one request and forwards any results to the peer as a phone favorites list.
 */
class PendingRequestCallback
    implements Listener
{
    private MessageSender sender;
    private Message2 session;
    private BrirotoSession briroto;
    private com.briroto.android.hal.Session loader;

    /**
     * Constructor
     */
    private PendingRequestCallback(MessageSender sender, Message2 session, BrirotoSession briroto, com.briroto.android.hal.Session loader)
    {
        this.sender = sender;
        this.session = session;
        this.briroto = briroto;
        this.loader = loader;
    }

    /**
     * Creates a loader for the connection URL and sends with the session timeout.
     */
    public static void start(MessageSender sender, Message2 session, BrirotoSession briroto)
    {
        // create a loader
        com.briroto.android.hal.Session loader = com.briroto.android.hal.HalFactory.createSession(briroto.getContextHolder().getContext());
        // load the accounts, then hand them on
        loader.start();
        new PendingRequestCallback(sender, session, briroto, loader).onSession(loader);
    }

    //================================================================
    // Callback

    /**
     * Notification that the request is complete and calls to
     * Session.getAccounts() will return any available results.
     *
     * @param   session     Reference to the Session that completed.
     */
    @Override
    public void onSession(com.briroto.android.hal.Session session)
    {
        // Results are read before close, since the loader is released next.
        Collection2<AccountInfo> data = loader.getAccounts();
        // release the loader
        loader.setActive(false);
        // Empty or null results send nothing to the peer.
        if ((data != null) && (data.size() != 0))
        {
            // forward the results
            new PhoneFavoritesListHandler().sendRequest(sender, this.session,
                    CommandArgs.listOf(briroto, data));
        }
    }
}

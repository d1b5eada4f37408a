package com.briroto.android.request;

import com.briroto.android.core.Node;

/**
 * Starts a handoff session only when a context and session data are present; the connection check
 * always passes here.
 */
class ForceableHandoffProvider implements ConnectionSink {
    private BrirotoSession context;
    protected Node sessionData;
    private EventPump handoffSession;
    private QueueSink listener;
    private Node pendingData;
    private boolean sessionActive = false;

    public ForceableHandoffProvider() {}

    @Override
    public boolean hasContext() {
        return context != null;
    }

    public String getHandoffId() {
        return null;
    }

    @Override
    public String getProviderId() {
        return null;
    }

    @Override
    public boolean hasSessionData() {
        return(sessionData != null);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void refresh() {}

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void beginHandoff() {
        startHandoffSessionIfPossible();
    }

    @Override
    public void endHandoff() {
        stopHandoffSession();
    }

    @Override
    public String getLabel(int index) {
        return null;
    }

    @Override
    public void setActive(boolean flag) {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[ForceableHandoffProvider.setActive]");
    }

    @Override
    public void start(BrirotoSession owner) {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[ForceableHandoffProvider.start]");

        // Stash the context.
        context = owner;
    }

    @Override
    public void stop() {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[ForceableHandoffProvider.stop]");

        // A session still open is closed before the context is cleared, since stopping it needs
        // the context.
        if (sessionActive)  {
            // Need to stop currently open handoff session.
            stopHandoffSession();
        }

        // Clear reference to the context.
        context = null;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void setSessionData(Node node) {
        sessionData = node;
    }

    @Override
    public Node getPendingData() {
        return pendingData;
    }

    //  Starts a handoff session when all conditions hold.
    private void startHandoffSessionIfPossible()  {
        Logger2.log(Logger2.LEVEL_VERBOSE, "[ForceableHandoffProvider.startHandoffSessionIfPossible]");
        if (hasContext() && hasSessionData() && isConnected())  {
            //  We need a context, session data and a connection.
            startHandoffSession();
        }
    }
    private void startHandoffSession()  {
        //  See if we need to start the handoff session.
        if (null == handoffSession)  {
            //  Start a new session.
            Logger2.log(Logger2.LEVEL_VERBOSE, "[ForceableHandoffProvider.startHandoffSession]");
            handoffSession = new ProviderTicketDetector(context, this.sessionData, getHandoffId(), getProviderId());

            //  Start the session.
            handoffSession.start();

            //  Append the session to the context.
            context.addListener(handoffSession);

            //  Mark that our session is active.
            sessionActive = true;
        }
    }
    private void stopHandoffSession()  {
        //  See if we have a session to clean up.
        if (null != handoffSession)  {
            //  Remove the item from the set.
            Logger2.log(Logger2.LEVEL_VERBOSE, "[ForceableHandoffProvider.stopHandoffSession]");
            // The session leaves the context before it is stopped.
            this.context.removeListener(handoffSession);

            //  Stop the handoff session and clean up.
            handoffSession.stop();
            handoffSession = null;

            //  Mark that we've stopped our session.
            sessionActive = false;
        }
    }
}

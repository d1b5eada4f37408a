/*
 * Sends the pending requests of a BatchRequest2 as one request whose JSON body the request list
 * builds. The URL is the configured scheme, the session id and "batch". Connection settings are
 * copied from the session's dispatcher once, in the constructor. After success, onRetry hands the
 * response text back to the list to parse, and onResponse lets the list handle the batch result.
 * After a failure or timeout, each pending request decides for itself whether to stay for another
 * try, and the task finishes once none remain.
 */
package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class BatchTask extends Task
{
    private BrirotoSession session;
    private Subscription subscription;
    private String agentName;
    private String sessionId;
    protected BatchRequest2 requestList;
    private boolean useSecure;
    private String sessionKey;

    /**
     * The scheme choice, agent name, session id and token are read here once, so later changes on
     * the dispatcher do not reach a task that already exists.
     */
    public BatchTask(BrirotoSession session, BatchRequest2 requestList)
    {
        allowRetry = true;
        this.session = session;
        this.requestList = requestList;
        this.subscription = (Subscription) this.session.getSubscription();

        TicketController sessionSettings = this.session.getEventDispatcher();
        this.useSecure = sessionSettings.isDebug();
        this.agentName = sessionSettings.getName();
        this.sessionId = sessionSettings.getId();
        this.sessionKey = sessionSettings.getToken();
    }

    @Override
    public void onPrepare()
    {
        // With no pending requests or no session key, the task finishes without opening a request,
        // so no batch is ever sent without the token set below.
        if ((requestList.getPendingRequests().size() == 0) || StringUtil.isEmpty(sessionKey)) {
            // Fail out without processing if nothing is waiting
            finish();
            return;
        }

        // Prepare request to URL and set proper method type
        StringBuilder sb = new StringBuilder(256);
        // The pieces are concatenated with nothing added between them, so any separators must
        // already be part of the scheme or the session id.
        sb.append(this.useSecure ? Config2.getSecureScheme() : Config2.getScheme());
        sb.append(sessionId);
        sb.append("batch");
        request.open(sb.toString());
        request.setHeader(StringUtil.literal("Content-Type"), StringUtil.literal("application/json"));

        // Set method and content
        Node batch = Builder.create(false);
        // buildBody both returns the body text and fills the batch node, and the node's boolean is
        // read below, so the body must be built before the agent header check.
        String body = requestList.buildBody(batch);
        request.setMethod(2);
        request.setBody(body);

        if(batch.getBoolean())
        {
            // Set the agent in headers
            request.setHeader(StringUtil.literal("X-BrirotoAgent"), agentName);
        }
        setAuthToken(sessionKey);
        Logger2.logBlock(body, false);
    }

    @Override
    public void onRetry()
    {
        // If we succeeded, parse out the result
        if (isSucceeded()) {
            String resultString = request.getResponseText();
            if (resultString != null) {
                Logger2.logBlock(resultString, false);
                // A parse failure overwrites the success flag with false even though the transport
                // itself succeeded.
                succeeded = requestList.parseResponse(resultString);
                if (!this.succeeded) {
                    Logger2.log(Logger2.LEVEL_ERROR, "[http:batch]: failed with parsing error");
                }
            }
        }
    }

    @Override
    public void onResponse()
    {
        // Perform task specific handling
        super.onResponse();

        if (session.isInitialized()) {
            boolean success = isSucceeded();
            // The subscription is enabled or disabled to match the outcome of this batch.
            subscription.setEnabled(success);
            if (!success) {
                handleResults(false);
            } else {
                requestList.handleBatchResponse();
            }
        }
    }

    @Override
    public void onTimeout()
    {
        super.onTimeout();
        handleResults(true);
    }

    /**
     * Drops every pending request that declines another try for this timeout flag and the current
     * retry count, and ends the task only when the list is empty.
     */
    private void handleResults(boolean timeout)
    {
        VectorList<Request> requests = requestList.getPendingRequests();
        // Standard transport error handling
        for (int idx = 0, size = requests.size(); idx < size; ++idx) {
            Request req = requests.elementAt(idx);
            if (!req.shouldRetry(timeout, retryCount)) {
                // Request is done with, so remove it
                req.cancel();
                // After removing at idx, both idx and size are lowered so the element that slid
                // into idx is checked next. With requests A, B, C where A gives up: A is removed
                // at 0, idx becomes -1 then 0 again, size becomes 2, and B is checked at index 0.
                requests.removeElementAt(idx);
                --idx;
                --size;
            }
        }

        if (requests.size() == 0) {
            // All requests are done - we are done with this task
            finish();
        }
    }

    @Override
    public void onCancel()
    {
        super.onCancel();
        if (session.isInitialized()) {
            // Pending requests are cancelled only while the session is still initialized.
            requestList.cancelRequests(true);
        }
    }
}

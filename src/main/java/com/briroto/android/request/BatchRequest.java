/*
 * Sends the pending requests of a batch one at a time as an HTTP job. onPrepare opens the first
 * pending request with its URL, headers, method, auth token and body. onRetry parses a successful
 * response with that request's own handler. onComplete then either drops or keeps a failed request
 * through completeRequest, or lets the batch consume the response and queues this same job again
 * for the next request. The pending list in requests and the url field are the state shared across
 * these steps, and element 0 of the pending list is the request every step works on.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonKeyHandler;
import com.briroto.android.b.json.JsonParser;
import com.briroto.android.hal.StringUtil;

class BatchRequest extends HttpJob
{
    // Session that owns this job.
    private BrirotoSession    session;

    // Requests waiting to be sent.
    protected BatchRequest2   requests;

    private Subscription responseHandler;
    private boolean     useSecure;
    private String      agent;
    protected String    host;
    private String      path;

    private String      url;

    /**
     * Connection settings are read from the session's controller once here and reused for every
     * request the job sends.
     */
    public BatchRequest(BrirotoSession session, BatchRequest2 requests)
    {
        super();
        this.allowRetry = true;
        this.session     = session;
        this.requests    = requests;
        // onComplete enables or disables this subscription after each response.
        responseHandler = (Subscription) session.getMessages();

        // Get pre-processed parameters.
        TicketController controller = session.getEventDispatcher();
        useSecure = controller.isDebug();
        agent     = controller.getName();
        host      = controller.getId();
        path      = controller.getToken();
    }

    @Override
    public void onPrepare()
    {
        // Are we out of requests yet?
        if (0 == requests.getPendingRequests().size())
        {
            // With an empty pending list the job finishes without opening a connection.
            finish();
        }
        else
        {
            Request op = requests.firstPendingRequest();
            // The URL is kept in a field because onComplete later passes it to
            // requests.handleSingleResponse.
            url = BaseRequest.buildUrl(useSecure, host, op);
            request.open(url);
            if (op.isAuthRequired())
            {
                // The agent header is added only for requests that report they need authorization.
                request.setHeader(StringUtil.literal("X-BrirotoAgent"), agent);
            }

            String      body   = op.getBody();
            int         method = resolveMethod(op.getMethod(), body);
            // Content-Type is set only when there is a body, so a bodiless request carries no JSON
            // content type.
            if (!StringUtil.isEmpty(body))
            {
                request.setHeader(StringUtil.literal("Content-Type"), StringUtil.literal("application/json"));
            }

            request.setMethod(method);
            // The value passed as the auth token is the controller's token read in the
            // constructor.
            setAuthToken(path);
            request.setBody(body);
            Logger2.logBlock(body, false);
        }
    }

    @Override
    public void onRetry()
    {
        // If the request succeeded, parse the response.
        if (isSucceeded())
        {
            String body = request.getResponseText();
            Logger2.logBlock(body, false);

            // The response is parsed by a handler built from the element at index 0 of the pending
            // list.
            Request op = requests.getPendingRequests().elementAt(0);
            JsonKeyHandler parser = new JsonParser();
            parser.push(op.createHandler(parser));
            boolean result = parser.onKeyName(body);
            parser.clearAll();
            // The succeeded flag is overwritten with the parse result, so a response that arrives
            // but fails to parse is no longer reported as succeeded.
            succeeded = result;
            if (!result)
            {
                Logger2.log(Logger2.LEVEL_ERROR, "http:batch: failed with parsing error");
            }
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // Ignore results once the session has stopped.
        if (!session.isStarted())
        {
            return;
        }

        boolean autoEnable = isSucceeded();
        // Messages are enabled after a successful response and disabled after an unsuccessful one.
        responseHandler.setEnabled(autoEnable);

        if (!autoEnable)
        {
            // An unsuccessful response goes to completeRequest with incrementRetry false, whereas
            // onFailure passes true.
            completeRequest(false);
            return;
        }

        // While the batch has requests left, the job is queued again to send the next one.
        if (requests.handleSingleResponse(url))
        {
            // When handleSingleResponse returns false, nothing re-queues the job here.
            session.getScheduleManager().enqueue(this, true);
        }
    }

    @Override
    public void onFailure()
    {
        super.onFailure();

        completeRequest(true);
    }

    @Override
    public void cancel()
    {
        super.cancel();

        // Cancel the queued requests while the session is running.
        if (session.isStarted())
        {
            requests.cancelRequests(true);
        }
    }

    /**
     * A request that shouldRetry rejects is cancelled and removed from the front, and one that may
     * retry stays at index 0. The job finishes only when the list is empty. For example, with two
     * pending requests and no retry, the first is removed, one remains, and the job keeps running.
     */
    private void completeRequest(boolean incrementRetry)
    {
        Request op = requests.getPendingRequests().elementAt(0);

        // Only remove when no retry follows.
        boolean retry = op.shouldRetry(incrementRetry, retryCount);
        if (!retry)
        {
            op.cancel();
            requests.getPendingRequests().removeElementAt(0);
        }

        // Finish once nothing is pending.
        if (0 == requests.getPendingRequests().size())
        {
            finish();
        }
    }
}

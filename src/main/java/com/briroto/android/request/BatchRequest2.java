package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonParser;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

/**
 * One batch of requests sent as a single JSON array and parsed back into the same request objects.
 */
class BatchRequest2 implements Identity
{
    public BatchRequest2(BrirotoSession session, TicketListener receiver, VectorList<Request> batchRequests)
    {
        m_context = session;
        m_receiver = receiver;
        m_pendingRequests = batchRequests;
        m_requestUrls = new VectorList<String>();
        m_completedRequests = new VectorList<Request>();
        m_serverTime = 0;

        // Store original token so we can check the if matches when we finish
        m_accessToken = m_context.getEventDispatcher().getToken();
    }

    public VectorList<Request> getPendingRequests()
    {
        return m_pendingRequests;
    }

    public void setPendingRequests(VectorList<Request> requests)
    {
        m_pendingRequests = requests;
    }

    public Request firstPendingRequest()
    {
        // Throws if nothing is pending.
        return m_pendingRequests.elementAt(0);
    }

    public String buildBody(Node headers)
    {
        // Build up our request array
        int numRequests = m_pendingRequests.size();
        // Capacity is only a guess at 1 KB per request; the builder grows as needed.
        StringBuilder content = new StringBuilder(numRequests * 1024);
        content.append('[');

        // Iterate through all requests
        boolean usesAuthToken = false;
        for (int i = 0; i < numRequests; ++i)
        {
            // Build json object of our request parameters
            Request request = m_pendingRequests.elementAt(i);
            String requestUrl = BaseRequest.buildUrl(true, null, request);
            String requestData = request.getBody();
            boolean hasBody = !StringUtil.isEmpty(requestData);
            int method = HttpJob.resolveMethodFlag(request.getMethod(), hasBody);
            content.append("{\"method\":\"");
            content.append(HttpJob.methodName(method));
            content.append("\",\"url\":\"");
            content.append(requestUrl);
            content.append('"');
            if (hasBody)
            {
                content.append(",\"body\":");
                // The body is appended raw, so it must already be valid JSON.
                content.append(requestData);
            }
            content.append('}');
            if (i < numRequests - 1)
            {
                content.append(',');
            }

            // Do these auditing steps
            m_requestUrls.addElement(requestUrl);
            usesAuthToken = usesAuthToken || request.isAuthRequired();
        }

        // Finish up the body
        content.append(']');
        // Once any single request needs auth, the whole batch header does.
        headers.setBoolean(headers.getBoolean() | usesAuthToken);
        return content.toString();
    }

    public boolean parseResponse(String response)
    {
        // Parse the response
        JsonParser parser = new JsonParser();
        BatchResponseParser stringHandler = new BatchResponseParser(m_pendingRequests, m_completedRequests, parser);
        parser.push(stringHandler);
        boolean result = parser.onKeyName(response);
        parser.clearAll();

        // Store the result, errors and times
        m_batchHttpStatus = stringHandler.result;
        m_batchHttpError = stringHandler.errorCode;
        m_batchHttpDetail = stringHandler.errorDetail;
        m_serverTime = stringHandler.serverTime;
        m_serverFile = stringHandler.fileName;
        m_serverDebug = stringHandler.debugInfo;

        // Returns only if we parsed correctly, which might not mean we were ok
        return result;
    }

    public void handleBatchResponse()
    {
        // Handle server time update if we're updating
        applyServerTime(m_serverTime);

        // Iterate through the responses we got
        if (StringUtil.isEmpty(m_batchHttpStatus) ||
                !m_batchHttpStatus.equals("ok"))
        {
            // Failed to make the request
            Logger2.log(Logger2.LEVEL_WARN, "http://batch: failed with error: " +
                    StringUtil.nonNull(m_batchHttpError) + " details: " + StringUtil.nonNull(m_batchHttpDetail));

            if (!StringUtil.isEmpty(m_batchHttpError))
            {
                // See if we need to drop the whole thing
                if (m_batchHttpError.equals("rate_limited"))
                {
                    // On rate limiting, the ticket controller is suspended and every pending job
                    // is dropped before the abort is reported.
                    ((TicketListener2) m_context.getEventDispatcher()).onMessage(33554432, null);

                    // Flush all jobs
                    m_pendingRequests.removeAllElements();
                }

                // Check if the token did or didn't expire
                else if (m_batchHttpError.equals("oauth_token"))
                {
                    m_receiver.onBatchFailed(StringUtil.wrap(this));
                    m_receiver.onMessage(m_accessToken);
                    // Returns early so the abort is not reported a second time below.
                    return;
                }

                // Notify user we failed
                m_receiver.onBatchFailed(StringUtil.wrap(this));
            }
        }
        else
        {
            // Clear out all the pending requests
            m_pendingRequests.removeAllElements();

            // Completed requests keep their order and line up with m_requestUrls.
            int length = m_completedRequests.size();
            for (int i = 0; i < length; ++i)
            {
                // Go through all results and process them
                Request request = m_completedRequests.elementAt(i);
                String resultUrl = m_requestUrls.elementAt(i);
                String httpStatus = request.getResult();
                long httpError = request.getStatusCode();

                // Check how the job returned
                if (httpStatus.equals("ok"))
                {
                    // No need to flag anything here, log response and continue on
                }
                else if (httpStatus.equals("retry"))
                {
                    // Queue the request again
                    m_pendingRequests.addElement(request);

                    Logger2.log(Logger2.LEVEL_INFO, resultUrl + " needs to be retried");
                    continue;
                }

                else if (httpStatus.equals("failure"))
                {
                    // Check if we should retry a job that had a problem
                    if (httpError >= 500)
                    {
                        // Add request back as is
                        m_pendingRequests.addElement(request);

                        Logger2.log(Logger2.LEVEL_INFO, resultUrl + " failed with status code " + StringUtil.fromLong(httpError) + " and needs to be retried.");

                        continue;
                    }
                }
                else if (httpStatus.equals("rate_limited"))
                {
                    ((TicketListener2) m_context.getEventDispatcher()).onMessage(33554432, null);

                    Logger2.log(Logger2.LEVEL_INFO, resultUrl + " was rate limited");
                    continue;
                }

                // Handle a normal success case
                if (request.process())
                {
                    Logger2.log(Logger2.LEVEL_INFO, resultUrl + " succeeded");
                }
                else
                {
                    Logger2.log(Logger2.LEVEL_WARN, resultUrl + " failed with error: " +
                            StringUtil.nonNull(request.getErrorText()) + " details: " + StringUtil.nonNull(request.getErrorDetail()));
                }
            }

            // Store our debug log/file information while we have them
            Member ticketState = m_context.getSessionStateImpl();
            if (null != m_serverFile)
            {
                ticketState.setFileLogLevel(m_serverFile);
            }
            if (null != m_serverDebug)
            {
                ticketState.setDebugLogLevel(m_serverDebug);
            }

            m_receiver.onBatchComplete(StringUtil.wrap(this));
        }
    }

    /**
     * With rerun false, requests are not cancelled, yet the batch is still reported as aborted.
     */
    public void cancelRequests(boolean rerun)
    {
        // Cancel every pending request first
        if (rerun)
        {
            Enumeration<Request> itr = m_pendingRequests.elements();
            while (itr.hasMoreElements())
            {
                itr.nextElement().cancel();
            }
        }
        m_receiver.onBatchFailed(StringUtil.wrap(this));
    }

    public boolean handleSingleResponse(String url)
    {
        // Get the first request since we're synchronous
        Request request = m_pendingRequests.elementAt(0);

        // Apply server time (skipped for zero)
        applyServerTime(request.getTime());

        // Check if the token did or didn't expire
        String error;
        boolean processNext = false;
        // A non-ok status on an unrelated error still falls through and the request is removed as
        // finished.
        if (!request.getResult().equals("ok"))
        {
            // We had an error, handle it
            error = request.getErrorText();
            if (error.equals("oauth_token"))
            {
                m_receiver.onBatchFailed(StringUtil.wrap(this));
                m_receiver.onMessage(m_accessToken);
                return false;
            }
            else if (error.equals("rate_limited"))
            {
                ((TicketListener2) m_context.getEventDispatcher()).onMessage(33554432, null);
                return false;
            }
        }

        // Handle a normal success case
        if (request.process())
        {
            Logger2.log(Logger2.LEVEL_INFO, url + " succeeded");
        }
        else
        {
            Logger2.log(Logger2.LEVEL_WARN, url + " failed with error: " +
                    request.getErrorText() + " details: " + request.getErrorDetail());
        }

        // Remove from our list so we can process the next item in the list
        if (m_context.isRunning())
        {
            m_pendingRequests.removeElementAt(0);
            // Returns true only while more requests are left and the session is running.
            if (0 == m_pendingRequests.size())
            {
                processNext = false;
                m_receiver.onBatchComplete(StringUtil.wrap(this));
            }
            else
            {
                processNext = true;
            }
        }
        return processNext;
    }

    private void applyServerTime(long time)
    {
        if (0 != time)
        {
            TimerSink timer = m_context.getSettingsStore();
            boolean timerRunning = timer.isSynced();
            timer.setServerTime(time);
            // The event is dispatched only the first time the clock gets synchronized.
            if (!timerRunning)
            {
                m_context.dispatchEvent(m_context, 5, 512, null);
            }
        }
    }

    public String m_serverFile;
    public String m_serverDebug;
    private BrirotoSession m_context;
    private TicketListener m_receiver;
    private String m_accessToken;
    private VectorList<String> m_requestUrls;
    private VectorList<Request> m_pendingRequests;
    private VectorList<Request> m_completedRequests;
    private long m_serverTime;
    private String m_batchHttpStatus;
    private String m_batchHttpError;
    private String m_batchHttpDetail;
}

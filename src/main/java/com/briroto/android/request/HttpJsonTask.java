/*
 * Runs an HTTP request for an InviteModel queue and writes the outcome back to it. The queue's
 * state is 1 once the task is built, 2 with the parsed result on success and 3 on failure, and
 * each change to 2 or 3 is followed by event (7, 1). onPrepare sets the headers and onRetry parses
 * a successful response. onComplete and onFailure publish the outcome only while the session is
 * started.
 */
package com.briroto.android.request;

import com.briroto.android.hal.AudioPlayer;
import com.briroto.android.hal.StringUtil;
import java.net.HttpURLConnection;

class HttpJsonTask extends Task
{
    public HttpJsonTask()
    {
    }

    public HttpJsonTask(BrirotoSession session, InviteModel queue, String rootUrl, String accessToken)
    {
        _session = session;
        _queue = queue;
        _url = rootUrl;
        _accessToken = accessToken;

        // The queue is marked 1 as soon as the task exists, before any request is sent.
        _queue.setState(1);
    }

    @Override
    public void onPrepare()
    {
        HttpTransport.setHeaders(request, _url, _accessToken, _payload);
    }

    @Override
    public void onRetry()
    {
        if (isSucceeded())
        {
            if (_jsonExpected)
            {
                String contentType = request.getHeader(StringUtil.literal("Content-Type"));
                // While _jsonExpected is true, a success whose Content-Type is exactly
                // "application/json" is treated as a failure, and its body is only logged.
                if (!StringUtil.isEmpty(contentType) && contentType.equals("application/json"))
                {
                    String responseText = request.getResponseText();
                    Logger2.logBlock(responseText, false);
                    fail();
                    return;
                }
            }

            _result = HttpTransport.parseResponse(request);
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // Results that arrive after the session stops are dropped without touching the queue.
        if (!_session.isStarted())
            return;

        if (null == _result)
        {
            // With no result the queue is left unchanged until retryCount is 6 or more; then it is
            // marked 3 and the task fails.
            if (retryCount > 5)
            {
                _queue.setState(3);
                _queue.eventsOccurred(_session, 7, 1, _queue);
                fail();
                return;
            }
        }
        else
        {
            _queue.setResult(_result);
            _queue.setState(2);
            _queue.eventsOccurred(_session, 7, 1, _queue);
        }
    }

    @Override
    public void onFailure()
    {
        super.onFailure();

        if (!_session.isStarted())
            return;
        
        _queue.setState(3);
        _queue.eventsOccurred(_session, 7, 1, _queue);
    }

    @Override
    public boolean isRetryNeeded(int httpCode, int errorCode)
    {
        // Retries only when HTTP 200 arrives with a nonzero error code; other HTTP codes are not
        // retried here.
        return ((HttpURLConnection.HTTP_OK == httpCode) && (0 != errorCode));
    }

    protected boolean _jsonExpected = true;
    protected BrirotoSession _session;
    protected InviteModel _queue;
    protected String _url;
    protected String _accessToken;
    protected String _payload;
    protected AudioPlayer _result;
}

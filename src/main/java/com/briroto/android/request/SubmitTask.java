/*
 * Sends a Request over HTTP and feeds the response back into it. onPrepare builds the URL from the
 * ssl flag, the path and the request, then sets the method and body. onRetry parses a successful
 * response with a JsonParser that holds the request's handler, and the parse result decides
 * success. onComplete lets the request process its parsed data, or on failure asks the request
 * whether to retry, as onError also does.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonKeyHandler;
import com.briroto.android.b.json.JsonParser;
import com.briroto.android.hal.StringUtil;

class SubmitTask extends Task
{
    public SubmitTask(boolean ssl, String path, Request request)
    {
        _ssl = ssl;
        _path = path;
        _request = request;
    }

    @Override
    public void onPrepare()
    {
        _requestUrl = Request2.buildUrl(_ssl, _path, _request);
        request.open(_requestUrl);

        String body = _request.getBody();
        // The method is resolved from both the request's method and its body.
        int method = resolveMethod(_request.getMethod(), body);

        if (!StringUtil.isEmpty(body))
        {
            // A body is sent as JSON.
            request.setHeader(StringUtil.literal("Content-Type"), StringUtil.literal("application/json"));
        }

        request.setMethod(method);
        request.setBody(body);

        Logger2.logBlock(body, false);
    }

    @Override
    public void onRetry()
    {
        if (isSucceeded())
        {
            String responseText = request.getResponseText();
            Logger2.logBlock(responseText, false);

            JsonKeyHandler handler = new JsonParser();
            handler.push(_request.createHandler(handler));
            // The parse result replaces the success flag, so text that does not parse turns a
            // successful HTTP reply into a failure in onComplete.
            boolean ok = handler.onKeyName(responseText);

            // Close the parser.
            handler.clearAll();

            succeeded = ok;
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        if (!isSucceeded())
        {
            // false marks a failure that is not an error, while true comes from onError; the
            // request decides from this flag and retryCount whether to retry.
            retryOrFail(false);
        }
        else
        {
            if (_request.process())
            {
                Logger2.log(Logger2.LEVEL_INFO, _requestUrl + " succeeded");
            }
            else
            {
                Logger2.log(Logger2.LEVEL_WARN, _requestUrl + " failed with error: " +
                          _request.getErrorText() + " details: " +
                          _request.getErrorDetail());
            }
        }
    }

    @Override
    public void onError()
    {
        super.onError();

        retryOrFail(true);
    }

    private void retryOrFail(boolean error)
    {
        // When no retry is wanted, the request is cancelled before the task fails.
        if (!_request.shouldRetry(error, retryCount))
        {
            _request.cancel();
            fail();
        }
    }

    private Request _request;
    private String _path;
    private String _requestUrl;
    private boolean _ssl;
}

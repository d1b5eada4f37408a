package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.DefaultJsonHandler;
import com.briroto.android.b.json.JsonHandler;
import com.briroto.android.b.json.JsonStateStack;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * Streams a batch response. Depth 1 holds the result, depth 2 holds time, error and logging, depth
 * 4 holds each request's object, and depth 5 goes to that request's handler.
 */
class BatchResponseParser extends DefaultJsonHandler
{
    public String result;
    public String errorCode;
    public String errorDetail;
    public String fileName;
    public String debugInfo;
    public long serverTime;

    /**
     * Requests are moved from requests to responses as their objects close, so both lists are
     * changed in place.
     */
    public BatchResponseParser(VectorList<Request> requests, VectorList<Request> responses, JsonStateStack batch)
    {
        m_pendingRequests = requests;
        m_completedRequests = responses;
        m_currentRequest = null;
        m_handler = batch;

        result = StringUtil.empty();
        errorCode = StringUtil.empty();
        errorDetail = StringUtil.empty();
        serverTime = 0;
    }

    @Override
    public boolean onStartObject(int depth)
    {
        // Each new object means we moved on to a new request
        if (4 == depth)
        {
            // Assume same order as request and just keep them tied together
            m_currentRequest = m_pendingRequests.elementAt(0);
        }

        // An object nested inside a request goes to the request's own handler
        else if (5 == depth)
        {
            JsonHandler requestHandler = m_currentRequest.createHandler(m_handler);
            // Depths are shifted by 4 so the request handler sees its object at depth 1.
            requestHandler.onStartObject(depth - 4);
            m_handler.pushWithDepth(requestHandler, depth - 4);
        }
        return true;
    }

    @Override
    public boolean onStart(int depth)
    {
        // Break logic at end of logging object
        if (2 == depth)
        {
            // Store the filename and debug string after we have had everything parsed
            if (null != m_loggingHandler)
            {
                Node logging = m_loggingHandler.getRoot();
                if (logging.isObject())
                {
                    fileName = logging.getString(StringUtil.literal("file"));
                    debugInfo = logging.getString(StringUtil.literal("debug"));
                }
                // The logging node is read once, at the close of the next depth-2 object after it
                // was collected.
                m_loggingHandler = null;
            }
        }

        // Break logic at end of request object
        else if (4 == depth)
        {
            if (null != m_currentRequest)
            {
                m_completedRequests.addElement(m_currentRequest);
                m_pendingRequests.removeElementAt(0);
                m_currentRequest = null;
            }
        }
        return true;
    }

    @Override
    public boolean onKey(int depth, String key)
    {
        // Save the name key we've found
        m_currentName = key;

        // As soon as we hit the key field, we need to switch to a different handler
        if ((2 == depth) && m_currentName.equals("logging"))
        {
            // Push a tree-builder onto the stack to handle the custom loading
            m_loggingHandler = new JsonUtil.JsonTreeBuilder(m_handler, depth);
            m_handler.push(m_loggingHandler);
        }
        return true;
    }

    @Override
    public boolean onValue(int depth, JsonStringReader string)
    {
        // Status code of a single request
        if (4 == depth)
        {
            // Depends on m_currentRequest being set by a preceding depth-4 object.
            if (m_currentName.equals("code"))
            {
                m_currentRequest.setStatusCode(string.getLongValue());
            }
        }
        // Response parts: time and errors
        else if (2 == depth)
        {
            if (m_currentName.equals("time"))
            {
                serverTime = string.getLongValue();
            }
            else if (m_currentName.equals("error"))
            {
                errorCode = string.readString(true);
            }
            else if (m_currentName.equals("error_detail"))
            {
                errorDetail = string.readString(true);
            }
        }
        // Look for result of the processing
        else if (1 == depth)
        {
            if (m_currentName.equals("result"))
            {
                result = string.readString(true);
            }
        }
        return true;
    }

	private JsonStateStack m_handler;
    private JsonUtil.JsonTreeBuilder m_loggingHandler;
    private VectorList<Request> m_pendingRequests;
    private VectorList<Request> m_completedRequests;
    private String m_currentName;
    private Request m_currentRequest;
}

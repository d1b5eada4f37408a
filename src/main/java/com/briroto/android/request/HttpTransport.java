package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.AudioPlayer;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.Lifecycle;
import com.briroto.android.hal.PropertyStore;
import com.briroto.android.hal.Platform;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.net.HttpURLConnection;

/**
 * Carries requests over plain HTTP, retrying with a backoff and aborting connections that are
 * still open on timeout or cancel.
 */
class HttpTransport extends KeyedFilter
{
    public HttpTransport(Scheduler scheduler)
    {
        m_transport = scheduler;
        m_lock = HalFactory.lifecycle();
        m_activeRequests = new VectorList<PropertyStore>();
        setKey(StringUtil.literal("http"));
    }

    @Override
    public boolean isAvailable(ActionTarget request)
    {
        boolean handled = false;
        String url = request.getUrl();
        if(!StringUtil.isEmpty(url))
        {
            // Only URLs that start with "http" are handled here.
            int putPos = url.indexOf("http", 0);
            // Requires "http" at index 0; a URL that only contains it further in is not handled.
            if(0 == putPos) {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Makes at most 5 attempts with a 5000 ms base delay between them. Returns the first parsed
     * response, or null once every attempt has failed.
     */
    @Override
    public Identity getIdentity(ActionTarget request)
    {
        AudioPlayer retVal = null;

        // Set up the backoff used between attempts.
        String url = request.getEndpoint();
        RetryPolicy backoff = new RetryPolicy();
        backoff.setBaseDelay(5000);
        int retries = 5;

        // Try a sequence of requests.
        while(retries-- > 0)
        {
            try
            {
                // Create the request, schedule its abort on timeout and register it
                // so it can be aborted if necessary.  Then actually perform the request.
                PropertyStore http = HalFactory.newPropertyStore();
                prepareRequest(http, url);

                http.setConnectTimeout(backoff.getMaxTimeout());
                http.setReadTimeout(backoff.computeTimeout());

                // The abort task caps a stalled connect at the backoff timeout; it is cancelled
                // and unscheduled right after connect returns, so it cannot abort a later attempt.
                AbortTask task = new AbortTask(http);
                m_transport.schedule(task, backoff.getMaxTimeoutMillis());
                // Registered only while connecting, so cancel() can abort this connection from
                // another thread.
                registerRequest(http);
                try {
                    http.send();
                } catch(Exception e) {
                    Logger2.log(e, false);
                }
                unregisterRequest(http);
                task.cancel();
                m_transport.cancelTask(task);

                // Parse the response.
                retVal = parseResponse(http);
                // Aborted after parsing so the connection is released whether or not the result
                // was usable.
                http.close();

                if(null != retVal)
                    return retVal;
            } catch(Exception e) {
                Logger2.log(e, false);
            }

            // Sleep a little while before making the next attempt.
            Platform.sleep(backoff.nextDelay());
        }

        return null;
    }

    @Override
    public void reset()
    {
        abortAll();
    }

    /**
     * Sets the url for the http property store.
     *
     * @param http       The property store to initialize
     * @param url        The url for the property store
     */
    public static void prepareRequest(PropertyStore http, String url)
    {
        setHeaders(http, url, null, null);
    }

    /**
     * Sets the headers for our http property store.
     *
     * @param http          The property store to initialize
     * @param url           The url for the property store
     * @param body          The optional message body
     * @param contentType   The optional content-type header for the message
     */
    public static void setHeaders(PropertyStore http, String url, String body, String contentType)
    {
        http.open(url);
        if(!StringUtil.isEmpty(body))
        {
            // Method 2 is used when there is a body and method 1 when there is none; the content
            // type is sent only together with a body.
            http.setMethod(2);
            http.setBody(body);

            // Set the content type header (if present).
            if(!StringUtil.isEmpty(contentType)) {
                http.setHeader(StringUtil.literal("Content-Type"), contentType);
            }
        }
        else
        {
            http.setMethod(1);
        }
    }

    /**
     * Parses a response from given property store.
     *
     * @param http          The property store that has been initialized
     * @return              An AudioPlayer created from the responses
     */
    public static AudioPlayer parseResponse(PropertyStore http)
    {
        AudioPlayer retVal = null;
        int status = http.getResponseCode();
        int read = http.getContentLength();
        // Accepts only status 200 with a positive content length; anything else, including an
        // empty 200, yields null and counts as a failed attempt.
        if((HttpURLConnection.HTTP_OK == status) && (read > 0))
        {
            retVal = (AudioPlayer)HalFactory.createImage((android.graphics.Bitmap) null);
            retVal.write(http.getResponseBytes(), read, false);
            // A result whose setLooping(true) fails is dropped, so the caller retries.
            if(!retVal.setLooping(true))
                retVal = null;
        }
        return retVal;
    }

    /**
     * Register the given http connection, so it can be aborted if necessary.
     *
     * @param http  Connection to register.
     */
    private void registerRequest(PropertyStore http)
    {
        try
        {
            // If acquire or the list call throws, the exception is swallowed, and the release
            // after it may be skipped.
            m_lock.lock();
            m_activeRequests.addElement(http);
            m_lock.unlock();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Unregister the given http connection, so it is no longer in the list of
     * active requests.
     *
     * @param http  Connection to unregister.
     */
    private void unregisterRequest(PropertyStore http)
    {
        try
        {
            m_lock.lock();
            m_activeRequests.removeElement(http);
            m_lock.unlock();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Abort all active http connections.
     */
    private void abortAll()
    {
        // Go through all of our active requests and abort them.
        try
        {
            // Aborts under the lock, so connections cannot be added or removed while the list is
            // walked.
            m_lock.lock();
            int count = m_activeRequests.size();
            for(int i=0; i<count; ++i)
            {
                m_activeRequests.elementAt(i).close();
            }
            m_lock.unlock();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Aborts the request when it runs, unless it has been cancelled before.
     */
    private class AbortTask implements Runnable
    {
        public AbortTask(PropertyStore request)
        {
            m_request = request;
            m_cancelled = false;
        }

        public void cancel()
        {
            m_cancelled = true;
        }

        public void run()
        {
            if(!m_cancelled)
                m_request.close();
        }

        private PropertyStore m_request;
        private boolean m_cancelled;
    };

    private Scheduler m_transport;
    private Lifecycle m_lock;
    private VectorList<PropertyStore> m_activeRequests;
}

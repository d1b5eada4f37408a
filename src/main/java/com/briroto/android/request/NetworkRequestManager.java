package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.NetworkInfo;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

/**
 * Tracks connectivity and consecutive request failures, and queues generic HTTP requests described
 * by a node.
 */
class NetworkRequestManager implements Subscription
{
    public NetworkRequestManager()
    {
        _connected = false;
        // Consecutive failures counted since the last success.
        _failingCount = 0;
        _networkType = 1;
        _dispatcher = new CommonSink(StringUtil.literal("NetworkManager"));
    }

    @Override
    public boolean isConnected()
    {
        return _connected;
    }

    @Override
    public boolean isFailing()
    {
        // Failing after more than 3 consecutive errors
        return (3 < _failingCount);
    }

    @Override
    public int remove()
    {
        return _networkType;
    }

    /** api.Status's names for isConnected, supports for submitRequest, isFailing and the network type. */
    @Override
    public boolean isReady()
    {
        return isConnected();
    }

    @Override
    public boolean supports(Node gr_request_data)
    {
        return submitRequest(gr_request_data);
    }

    @Override
    public boolean isBusy()
    {
        return isFailing();
    }

    @Override
    public int getCode()
    {
        return remove();
    }

    @Override
    public boolean submitRequest(Node gr_request_data)
    {
        boolean scheduled = false;
        // Only map nodes (type 2) with a "url" key are queued; anything else returns false with
        // nothing scheduled.
        if (null != _container && null != gr_request_data && 2 == gr_request_data.getType() && gr_request_data.hasKey(StringUtil.literal("url"))) {
            _container.getScheduleManager().enqueue(new RequestTask(_container, gr_request_data));
            scheduled = true;
        }
        return scheduled;
    }

    @Override
    public void setListener(BrirotoSession container)
    {
        _container = container;
        // Takes the current network type right away so a change is reported against the new
        // session.
        pause();
    }

    @Override
    public void resume()
    {
        // Remove all listeners
        _dispatcher.removeAllListeners();
        // The session is dropped after the listeners, so no event can go out against a released
        // session.
        _container = null;
    }

    @Override
    public void pause()
    {
        int networkType = NetworkInfo.currentType();
        // An event goes out only when the type actually changed, not on every call.
        if (_networkType != networkType) {
            _networkType = networkType;
            // Report the network type change
            dispatchEvent(_container, 5, 1024, null);
        }
    }

    @Override
    public void setEnabled(boolean success)
    {
        if (null != _container) {
            if (!success) {
                ++_failingCount;
                // Equality rather than a threshold means the failing event and log entry fire once
                // per failing streak, not on every further error.
                if (4 == _failingCount) {
                    // Report a problem with the network
                    dispatchEvent(_container, 5, 1, null);

                    // Log the state change
                    _container.getErrorSink().report(StringUtil.literal("network"), StringUtil.literal("state"), StringUtil.literal("failing"));
                }
            }
            else {
                _connected = true;

                // Read before the reset so recovery is reported only if the failing event was sent
                // earlier.
                boolean failing = 3 < _failingCount;
                _failingCount = 0;

                if (failing) {
                    // Report problem with network resolved
                    dispatchEvent(_container, 5, 2, null);

                    // Log the state change
                    _container.getErrorSink().report(StringUtil.literal("network"), StringUtil.literal("state"), StringUtil.literal("recovered"));
                }
            }
        }
    }

    @Override
    public boolean addEventListener(EventListener listener)
    {
        return _dispatcher.addListener(listener);
    }

    @Override
    public boolean removeEventListener(EventListener listener)
    {
        return _dispatcher.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return _dispatcher.getListeners();
    }

    @Override
    public void dispatchEvent(Briroto session, int type, int code, Object extra)
    {
        _dispatcher.eventsOccurred(this, session, type, code, extra);
    }

    @Override
    public void addHandler(Container source)
    {
        _dispatcher.copyAttributesFrom(source);
    }

    @Override
    public boolean containsKey(long key)
    {
        return _dispatcher.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        _dispatcher.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return _dispatcher.getAttribute(key);
    }

    @Override
    public void removeRequest(long key)
    {
        _dispatcher.removeAttribute(key);
    }

    /** Container's names for addEventListener, removeEventListener, addHandler and dispatchEvent. */
    @Override
    public boolean addListener(EventListener listener)
    {
        return addEventListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return removeEventListener(listener);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        Collection2<EventListener> listeners = getListeners();
        for (int i = 0; i < listeners.length(); ++i)
        {
            if (listeners.at(i) == listener)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void putAll(Container source)
    {
        addHandler(source);
    }

    @Override
    public void onEvent(Briroto session, int type, int code, Object extra)
    {
        dispatchEvent(session, type, code, extra);
    }

    /** Container's name for removeRequest. */
    @Override
    public void remove(long key)
    {
        removeRequest(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return _dispatcher.getAttributeKeys();
    }

    /**
     * Runs one request built from the request node and dispatches the outcome as a node holding
     * the request, status code, success flag and any body or reason.
     */
    private static class RequestTask extends HttpJob
    {
        public RequestTask(BrirotoSession container, Node gr_request_data)
        {
            _container      = container;
            _gr_request_data = gr_request_data;
        }

        @Override
        public void onPrepare()
        {
            // Parse out the url
            request.open(_gr_request_data.getString(StringUtil.literal("url")));

            // Set the request method
            Node gr_method = _gr_request_data.getChild(StringUtil.literal("method"));
            if (null != gr_method) {
                // The method arrives as a number and is passed on without checking.
                request.setMethod((int) gr_method.getLong());
            }

            // Add any request headers
            Node gr_headers = _gr_request_data.getChild(StringUtil.literal("headers"));
            // Headers are read only from a map node; values are read as strings.
            if (null != gr_headers && 2 == gr_headers.getType()) {
                Enumeration<String> enumerator = gr_headers.keys();
                while (enumerator.hasMoreElements()) {
                    String name = enumerator.nextElement();
                    String value = gr_headers.getString(name);
                    request.addHeader(name, value);
                }
            }

            // Set any request body
            Node gr_body = _gr_request_data.getChild(StringUtil.literal("body"));
            if (null != gr_body) {
                String body = null;
                switch (gr_body.getType()) {
                    case 1:
                    case 2:
                        // Map or array bodies are serialized to JSON, type 32 is sent as its
                        // string, and other types send no body; an empty result is skipped as
                        // well.
                        body = JsonUtil.toJson(gr_body);
                        break;

                    case 32:
                        body = gr_body.asString();
                        break;

                    default:
                        body = null;
                        break;
                }
                if (!StringUtil.isEmpty(body)) {
                    request.setBody(body);
                }
            }

            if (Logger2.getEffectiveLevel() <= 2) {
                Logger2.logBlock(JsonUtil.toJson(_gr_request_data), false);
            }
        }

        @Override
        public void onRetry()
        {
            // Default to success
            succeeded = true;

            // In any case, the original response is included
            _gr_request_response = new Variant(2);
            _gr_request_response.put(StringUtil.literal("request"), _gr_request_data);
            _gr_request_response.put(StringUtil.literal("code"), statusCode);

            // Code required for success.
            int codeFlags = (int) _gr_request_data.getLong(StringUtil.literal("criterion"));
            // Bit 1 accepts any positive status, bit 2 accepts only 2xx; with neither bit any
            // status passes.
            if (0 != (codeFlags & 1)) {
                succeeded = (0 < statusCode);
            }
            else if (0 != (codeFlags & 2)) {
                succeeded = (200 <= statusCode && 300 > statusCode);
            }

            if (!succeeded) {
                _gr_request_response.put(StringUtil.literal("reason"), StringUtil.literal("invalid_code"));
            }
            else {
                // Check for a JSON response body
                if (0 != (codeFlags & 0x20)) {
                    succeeded = false;
                    String body = request.getResponseText();
                    if (null != body) {
                        Node gr_body = JsonUtil.parse(body);
                        if (null != gr_body) {
                            succeeded = true;
                            _gr_request_response.put(StringUtil.literal("body"), gr_body);
                        }
                    }
                }
                // Check for any response body at all
                else if (0 != (codeFlags & 0x10)) {
                    succeeded = false;
                    String body = request.getResponseText();
                    if (null != body) {
                        succeeded = true;
                        _gr_request_response.put(StringUtil.literal("body"), body);
                    }
                }

                if (!succeeded) {
                    _gr_request_response.put(StringUtil.literal("reason"), StringUtil.literal("invalid_body"));
                }
                else {
                    if (Logger2.getEffectiveLevel() <= 2) {
                        Logger2.logBlock(JsonUtil.toJson(_gr_request_response), false);
                    }
                }
            }
        }

        @Override
        public boolean isRetryNeeded(int responseCode, int errCode)
        {
            // We always use our own retry needed logic
            return true;
        }

        @Override
        public void onComplete()
        {
            super.onComplete();

            if (_container.isActive()) {
                if (!succeeded) {
                    // A limit of -1 or one not below the current retry count ends here
                    int retry_count = (int) _gr_request_data.getLong(StringUtil.literal("retries"));
                    // A limit of -1, or a limit not below the attempts made, returns without
                    // dispatching anything; HttpJob.onComplete has already scheduled the retry.
                    if (-1 == retry_count || retry_count >= retryCount) {
                        return;
                    }

                    // Retries are used up: end the job, so the retry HttpJob.onComplete
                    // scheduled does not run.
                    finish();
                }

                // Dispatch the response
                _gr_request_response.put(StringUtil.literal("success"), succeeded);
                // Reached on success or once retries are exhausted, never while a retry is
                // pending.
                _container.dispatchEvent(_container, 5, 256, _gr_request_response);
            }
        }

        private BrirotoSession _container;
        private Node _gr_request_data;
        private Node _gr_request_response;
    }

    private BrirotoSession _container;
    private CommonSink _dispatcher;
    private boolean _connected;
    private int _failingCount;
    private int _networkType;
}

package com.briroto.android.request;

import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.websocket.WebSocket;
import com.briroto.android.websocket.WebSocketFactory;
import com.briroto.android.websocket.WebSocketListener;

/**
 * Hides reconnection logic on top of web socket.
 */
public class PersistedChannel implements WebSocket
{
    // Members
	private WebSocket _channel;
	private Scheduler _engine;
	private String _channelName;
	private WebSocketListener _listener;
    private RetryPolicy _backoff;
    private RetryTimer _retryTimer;
    private boolean _opening = false;
    private boolean _opened = false;
    protected boolean _active = false;
    private boolean _encrypted = false;

    public PersistedChannel(Scheduler engine)
    {
        _engine = engine;
        _backoff = new RetryPolicy();
    }

    //! WebSocket implementation
    public void connect(String channelName, WebSocketListener listener)
    {
    	// _opened is never cleared, so connect works only once per instance, even after close.
    	if (!_opened) {
            _opening = true;
            _opened = true;
            _channelName = channelName;
    		_listener = listener;
       		createChannel();
        }
    }
    public void close()
    {
		// _opening is the only flag close clears. Cancelling the pending retry timer and dropping
		// the listener here keeps a late callback from reconnecting a channel that has been shut.
		if (_opening) {
			_opening = false;
	        if (_channel != null) {
	            _channel.close();
	            _channel = null;
	        }
	        if (_retryTimer != null) {
                _engine.cancel(_retryTimer);
	            _retryTimer = null;
	        }
	        _listener = null;
		}
    }
    public void sendText(String text)
    {
    	if (_channel != null) {
    		_channel.sendText(text);
        }
    }
    public void sendBinary(byte[] data)
    {
        if (_channel != null) {
        	_channel.sendBinary(data);
        }
    }
    /**
     * Unlike sendText and sendBinary there is no null check, so this throws while a reconnect is
     * pending.
     */
    public void send(Scheduler times)
    {
        _channel.send(times);
    }
    public void sendFrame(Scheduler times)
    {
        _channel.sendFrame(times);
    }
    public void setSecure(boolean secure)
    {
        _encrypted = secure;
    }

    private void createChannel()
    {
    	_channel = WebSocketFactory.createWebSocket();
    	// Takes the secure flag current at creation time, so a later setSecure only affects the
    	// next reconnect.
    	_channel.setSecure(_encrypted);
    	_channel.connect(_channelName, new ChannelListener(StringUtil.wrapThis(this)));
    }

    protected void reconnect()
    {
    	// Reports the close to the caller, then schedules a retry after the next backoff delay.
    	// The backoff is reset only by a successful open.
    	_channel = null;
    	_listener.onClose(StringUtil.wrapThis(this));
    	_retryTimer = new RetryTimer(StringUtil.wrapThis(this));
        _engine.schedule(_retryTimer, _backoff.nextDelay());
    }

    public void retry()
    {
    	// Clearing the timer first lets a close on the new channel schedule another retry.
    	_retryTimer = null;
    	createChannel();
    }

    // ------------------------------------------------------------------------------------------
    // Inner class - ChannelListener
    // ------------------------------------------------------------------------------------------

    private static class ChannelListener implements WebSocketListener
    {
        private PersistedChannel _owner;

        public ChannelListener(PersistedChannel owner)
        {
            _owner = owner;
        }

        //! WebSocketListener implementation
        public void onOpen(WebSocket channel)
        {
            // A null listener means the owner was closed, so callbacks from the old socket are
            // ignored.
            if (_owner._listener != null) {
                _owner._active = true;
                _owner._backoff.reset();
                _owner._listener.onOpen(_owner);
            }
        }
    	public void onClose(WebSocket channel)
        {
    		// A set retry timer means a reconnect is already scheduled, so a second close or
    		// status report won't schedule a duplicate.
    		if (_owner._listener != null && _owner._retryTimer == null) {
                _owner._active = false;
    			_owner.reconnect();
        	}
        }
    	
        public void onStatus(WebSocket channel, int code)
        {
        	// Every status code is treated as a close and triggers a reconnect.
        	onClose(channel);
        }

        public void onText(WebSocket channel, String text)
        {
            if (_owner._listener != null) {
                _owner._listener.onText(_owner, text);
            }
        }

        public void onBinary(WebSocket channel, byte[] data)
        {
            if (_owner._listener != null) {
                _owner._listener.onBinary(_owner, data);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // Inner class - RetryTimer
    // ------------------------------------------------------------------------------------------

    private static class RetryTimer implements Runnable
    {
        private PersistedChannel _owner;

        public RetryTimer(PersistedChannel owner)
        {
            _owner = owner;
        }

        //! Runnable implementation
        public void run()
        {
        	Logger2.log(Logger2.LEVEL_INFO, "PersistedChannel.RetryTimer.run");
            _owner.retry();
        }
    }

}

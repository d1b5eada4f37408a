package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Formatter;
import com.briroto.android.api.Briroto;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.VectorList;
import com.briroto.android.api.Share;
import com.briroto.android.hal.StringUtil;

import java.util.Enumeration;

/**
 * Holds one instance for each handoff type, keyed by that type's name, and tracks at most one
 * active handoff.
 */
class HandoffManager implements SessionSink
{
    public HandoffManager()
    {
        _logger = new CommonSink(StringUtil.staticString("Handoff"));
        _handoffTypes = new HashtableMap<String, ConnectionSink>();
        _shares = new VectorList<Share>();

        ConnectionSink h1 = new GogoService();
        _handoffTypes.put(h1.getHandoffId(), h1);

		MessageStoreKeys h2 = new MessageStoreKeys();
        _handoffTypes.put(h2.getHandoffId(), h2);

        DefaultRequestInfo oc = new DefaultRequestInfo();
        _handoffTypes.put(oc.getHandoffId(), oc);
    }

    /**
     * Gets the active handoff, or null.
     */
    @Override
    public ConnectionSink getActiveHandoff() { return _activeHandoff; }

    /**
     * Copies saved state into the named handoff type's state.
     *
     * @param   handoffType    Name of handoff protocol.
     * @param   state          State to copy.
     */
    @Override
    public void restoreState(String handoffType, Node state)
    {
        // Permitted pre-session
        if ((null == _session) && (!StringUtil.isEmpty(handoffType)) && (null != state))
        {
            ConnectionSink obj = _handoffTypes.get(handoffType);
            if (null != obj)
            {
                Node target = obj.getPendingData();
                if (null != target)
                {
                    Node v;
                    String key;
                    Enumeration<String> e = state.getKeys();
                    while (e.hasMoreElements())
                    {
                        key = e.nextElement();
                        v = state.get(key);
                        target.put(key, v.copy());
                    }
                }
            }
        }
    }

    /**
     * Starts the activation process using the selected handoff instance.
     *
     * @param   handoffType    Name of handoff protocol to be completed.
     * @param   state          State passed to the handoff.
     *
     * @return  'true' if the request was processed properly, 'false' if not.
     */
    @Override
    public boolean beginHandoff(String handoffType, Node state)
    {
        // Bail if a handoff is already in progress
        if ((null != _activeHandoff) && (true == _activeHandoff.isAvailable()))
        {
            return false;
        }

        // Bail if unknown
        if ((null == handoffType) || (!_handoffTypes.containsKey(handoffType)))
        {
            return false;
        }

        // Try to pick up on the current handoff instance
        boolean result = false;
        ConnectionSink obj = _handoffTypes.get(handoffType);
        if (null != obj)
        {
            // A handoff type that is not enabled is neither loaded nor activated.
            if ((true == obj.isAvailable()) && (null != obj))
            {
                obj.setSessionData(state);
                setCurrentHandoff(obj);
                result = true;
            }
        }
        return result;
    }

    /**
     * Ends a handoff immediately, if active.
     *
     * @return  'true' if processing the request, 'false' if not.
     */
    @Override
    public boolean endHandoff()
    {
        if ((null != _activeHandoff) && (true == _activeHandoff.isAvailable()))
        {
            setCurrentHandoff(null);
            return true;
        }
        return false;
    }

    /**
     * Begins initialization.
     *
     * @param   session            Current session.
     */
    @Override
    public void start(BrirotoSession session)
    {
        _session = session;

        Enumeration<String> e = _handoffTypes.keys();
        while (e.hasMoreElements())
        {
            final String type = e.nextElement();
            final ConnectionSink obj = _handoffTypes.get(type);
            obj.start(_session);
        }
    }

    /**
     * Stops all handoff types and drops the session.
     */
    @Override
    public void stop()
    {
        Enumeration<String> e = _handoffTypes.keys();
        while (e.hasMoreElements())
        {
            final String type = e.nextElement();
            final ConnectionSink obj = _handoffTypes.get(type);
            obj.stop();
        }

        _session = null;
    }

    /**
     * Forwards the flag to the active handoff, if any.
     */
    @Override
    public void setBackground(boolean isBackground)
    {
        if (null != _activeHandoff)
        {
            _activeHandoff.setActive(!isBackground);
        }
    }

    @Override
    public void setCurrentHandoff(ConnectionSink handoff)
    {
        // Setting the same handoff again does nothing and sends no event.
        if (handoff != _activeHandoff)
        {
            // Kill the old one
            if ((null != _activeHandoff) && (true == _activeHandoff.isAvailable()))
            {
                _activeHandoff.endHandoff();
            }

            // Start the new one
            if ((null != handoff) && (true == handoff.isAvailable()))
            {
                handoff.beginHandoff();
            }

            _activeHandoff = handoff;

            // Notify observers
            int code = (null == _activeHandoff) ? 4 : 1;
            // _activeHandoff is assigned before the event is dispatched, so listeners see the new
            // value.
            dispatchEvent(_session, 12, code, _activeHandoff);
        }
    }

	/**
	 * Adds a new event listener.
	 *
	 * @param 	listener 	Listener to add.
	 */
	@Override
	public boolean addListener(EventListener listener) { return _logger.addListener(listener); }

	/**
	 * Removes an existing listener.
	 *
	 * @param 	listener 	Listener to remove.
	 */
	@Override
	public boolean removeListener(EventListener listener) { return _logger.removeListener(listener); }

	/**
	 * Remove all event listeners
	 */
    public boolean removeAllListeners() { return _logger.removeAllListeners(); }

	/**
	 * Returns a list of existing listeners.
	 */
	@Override
	public Collection2<EventListener> getListeners() { return _logger.getListeners(); }

	/**
	 * Broadcast method for distributing events out to all interested listener objects.
	 *
	 * @param 	object 			Briroto object that caused this event
	 * @param 	changes 		Container representing the change that occurred
	 * @param 	reason 			Bit vector of specific reasons for these changes
	 * @param 	extra			Extra information related to the change
	 */
	@Override
	public void dispatchEvent(Briroto object, int changes, int reason, Object extra)
	{
		_logger.eventsOccurred(StringUtil.wrapThis(this), object, changes, reason, extra);
	}

	/**
	 * Returns true if an attribute with the specified index exists.
	 */
	@Override
	public boolean containsKey(long index) { return _logger.hasAttribute(index); }

	/**
	 * Sets an attribute with the specified index.
	 */
	@Override
	public void put(long index, Object value) { _logger.setAttribute(index, value); }

	/**
	 * Gets an attribute with the specified index.
	 */
	@Override
	public Object get(long index) { return _logger.getAttribute(index); }

	/**
	 * Clears an attribute with the specified index.
	 */
	@Override
	public void remove(long index) {	_logger.removeAttribute(index); }

	/**
	 * Returns a list of set integer attribute keys.
	 */
	@Override
	public Enumeration<Long> keys() { return _logger.getAttributeKeys(); }

	/**
	 * Copies all relevant features of the input container into this one.
	 */
	@Override
	public void putAll(Container container) { _logger.copyAttributesFrom(container); }

	@Override
	public boolean containsListener(EventListener listener) { return _logger.containsListener(listener); }

	/**
	 * Container's event entry point is the broadcast.
	 */
	@Override
	public void onEvent(Briroto object, int changes, int reason, Object extra) { dispatchEvent(object, changes, reason, extra); }

    private BrirotoSession _session;
    private ConnectionSink _activeHandoff;
    private HashtableMap<String, ConnectionSink> _handoffTypes;
    private CommonSink _logger;

    /**
     * api.ShareList, as the session's getStatus() hands this manager out: the shares kept here,
     * found by id. The handoff types hold no shares, so the list holds only what is added to it.
     */
    @Override
    public Share getShare(String id)
    {
        if (!StringUtil.isEmpty(id))
        {
            int count = _shares.size();
            for (int i = 0; i < count; ++i)
            {
                Share share = _shares.elementAt(i);
                if (StringUtil.isEqual(id, share.getId()))
                {
                    return share;
                }
            }
        }
        return null;
    }

    @Override
    public void addShare(Share share)
    {
        if ((null != share) && !_shares.contains(share))
        {
            _shares.addElement(share);
        }
    }

    @Override
    public void replace(Share old, Share updated)
    {
        int index = _shares.indexOf(old);
        if ((index >= 0) && (null != updated))
        {
            _shares.setElementAt(updated, index);
        }
    }

    @Override
    public boolean isEmpty() { return _shares.isEmpty(); }

    @Override
    public Collection2<Share> getShares() { return _shares; }

    @Override
    public void removeShare(Share share) { _shares.removeElement(share); }

    private VectorList<Share> _shares;
}

package com.briroto.android.sync;

import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Sender;
import com.briroto.android.core.Common;
import com.briroto.android.hal.StringUtil;

/**
 * Calls back once when a Sender finishes, then detaches itself.
 */
class ResultListener implements EventListener
{
    /**
     * Interface class for callback passed to request listener
     *
     */
    public interface Callback2 extends Common
    {
        /**
         * Called with the result of an operation
         *
         */
        public void onResult(Sender sender);
    }

    /**
     * Attaches a listener to the sender and invokes the callback when a result is returned
     *
     * @param sender The Sender we would like to add the listener to
     * @param callback Callback instance to invoke when response is received
     */
    public static void attachListener(Sender sender, Callback2 callback)
    {
        // If a response is already there, notify of result now
        if (null != sender.getContact())
        {
            notifyCallback(callback, sender);
        }
        else
        {
            // Get the current state
            int state = sender.getState();

            // In state 3 nothing is attached and the callback is never invoked. In state 1 the
            // listener is attached but the sender is not started again.
            if (3 != state)
            {
                // Attach listener and start sender
                sender.addListener(new ResultListener(callback));
                if (1 != state)
                {
                    // Start the sender
                    ((com.briroto.android.request.PermissionModel) sender).resolve();
                }
            }
        }
    }

    /**
     * Notifies a callback of the sender's result
     *
     * @param callback Callback instance to invoke when response is received
     * @param sender Represents the Sender and the result of the call
     */
    protected static void notifyCallback(Callback2 callback, Sender sender)
    {
        // If we have a callback instance, notify the callback
        if (null != callback)
        {
            // Notify the callback of the result
            callback.onResult(sender);
        }
    }

    /**
     * Private constructor to prevent direct instantiation of an object
     *
     * @param callback Callback instance to invoke when response is received
     */
    private ResultListener(Callback2 callback)
    {
        // Initialize
        m_callback = callback;
    }

    /**
     * Called when the listener should process the specified event.
     *
     * @param eventSrc Source of the event.
     * @param eventType Basic event type.
     * @param eventCode Detailed event code.
     * @param extra Event specific extra data.
     */
    @Override
    public void onEvent(Briroto eventSrc, int eventType, int eventCode, Object extra)
    {
        // Check event item type
        if ((7 == eventType) && (0 != (eventCode & 1)))
        {
            Sender sender = (Sender)extra;
            // Events that arrive while the sender is still in state 1 are ignored. The callback is
            // made only if a response exists, but the listener is removed either way.
            if (1 != sender.getState())
            {
                // Check if the sender has a response, notify callback of result
                if (null != sender.getContact())
                {
                    notifyCallback(m_callback, sender);
                }

                // Remove listener from the Sender and clean up
                sender.removeListener(StringUtil.wrapThis(this));
                // The callback is dropped after it fires so that a later event cannot call it a
                // second time.
                m_callback = null;
            }
        }
    }

    private Callback2 m_callback;
}

package com.briroto.android.hal;

import com.briroto.android.api.Arrival;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Ticket;
import com.briroto.android.request.BrirotoSession;

/**
 * Base for providers tied to a Core. It subscribes to core, arrival and ticket events and turns
 * some of them into notifyState calls that subclasses override.
 */
class ProviderBase implements EventListener
{
    /**
     * Core instance.
     */
    protected Briroto core;

    /**
     * Arrival settings.
     */
    protected Arrival settings;

    /**
     * Attaches this provider to the core instance.
     *
     * @param core	core instance
     */
    public void attach(Briroto core)
    {
        this.core = core;
        // The same wrapped listener is passed everywhere so that detach can remove each
        // registration by the same reference.
        EventListener listener = StringUtil.wrapThis(this);
        this.core.addListener(listener);

        // Assumes the core has a session whose first arrival holds the settings. The listener is
        // registered both on the arrival object and on its sender.
        settings = this.core.getSession().getFirst();
        settings.addListener(listener);
        settings.getSender().addListener(listener);
        onAttached();
    }

    /**
     * Detaches this provider from the core instance.
     *
     */
    public void detach()
    {
        // onDetached runs while core and settings are still set. settings is left non-null after
        // detaching.
        onDetached();
        EventListener listener = StringUtil.wrapThis(this);
        core.removeListener(listener);
        settings.removeListener(listener);
        settings.getSender().removeListener(listener);
        core = null;
    }

    /**
     * Handles when the provider has been enabled or disabled.
     *
     * @param enabled       whether provider is now enabled or disabled
     */
    public void onEnabledChanged(boolean enabled)
    {
    }

    /**
     * Handles when the provider has been attached to the core instance.
     */
    public void onAttached()
    {
    }

    /**
     * Handles when the provider has been detached from the core instance.
     */
    public void onDetached()
    {
    }

    /**
     * Handles notification as state changes.
     *
     * @param state     new state
     */
    public void onStateChanged(int state)
    {
    }

    /**
     * Notify listeners about state.
     *
     * @param state     new state
     */
    protected void notifyState(int state)
    {
        // States are reported only when the arrival settings have a name.
        if (null != settings.getName())
        {
            onStateChanged(state);
        }
    }

    /**
     * Handles incoming event callback.
     *
     * @param g	        related core instance
     * @param event	    ID of the event
     * @param flags     flags for the event
     * @param obj	    object associated with the event
     */
    public void onEvent(Briroto g, int event, int flags, Object obj)
    {
        switch (event)
        {
            case 1:
            {
                // Flag 0x80 (history loaded) asks the ticket collection to replay its active
                // tickets, so that the add flag below arrives for them too.
                if (0 != (flags & 0x80))
                {
                    g.getTickets().notifyTickets(StringUtil.wrapThis(this));
                    break;
                }
                if (0 != (flags & 0x20000))
                {
                    // Ticket just added, notify if it's active.
                    Ticket ticket = (Ticket)obj;
                    // Tickets are subscribed even when not active, so later changes to that ticket
                    // reach case 4.
                    if (ticket.isOpen() && (0 != (ticket.getState() & 0x12)))
                    {
                        notifyState(2);
                    }
                    ticket.addListener(StringUtil.wrapThis(this));
                    break;
                }
                if (0 != (flags & 0x40000))
                {
                    // Ticket just removed, stop listening to it.
                    Ticket ticket = (Ticket)obj;
                    // Removing a ticket notifies only while the core is active. The listener is
                    // removed in every case.
                    if (((BrirotoSession) g).isActive())
                    {
                        notifyState(2);
                    }
                    ticket.removeListener(StringUtil.wrapThis(this));
                }
                break;
            }

            case 3:
            {
                if (0 != (flags & 1))
                {
                    notifyState(1);
                }
                break;
            }

            case 4:
            {
                Ticket ticket = (Ticket)obj;
                // Either flag 0x10 or 0x1000000 on a valid ticket notifies state 2. Both flags
                // together notify twice.
                if ((0 != (flags & 0x10)) && ticket.isOpen())
                {
                    notifyState(2);
                }
                if ((0 != (flags & 0x1000000)) && ticket.isOpen())
                {
                    notifyState(2);
                }
                break;
            }

            case 7:
            {
                if (0 != (flags & 1))
                {
                    notifyState(1);
                }
                break;
            }

            default:
                break;
        }
    }
}

package com.renrovel.cast.BLL.ShareLocation;

import android.app.Application;
import android.preference.PreferenceManager;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Invite;
import com.briroto.android.api.Ticket;
import com.briroto.android.request.BrirotoSession;
import com.renrovel.cast.android.R;

import objc.HWCore.jni.HWDataContext;

/**
 * Shares the user's location through the SDK: start() starts the SDK session and creates a ticket
 * with a link that others open to follow; a second start() while the ticket is live expires it.
 */
public class LocationShareHelper implements EventListener {

    /**
     * Told when the ticket becomes ready on the server, and when there is none any more (it could
     * not be created, or it expired).
     */
    public interface ShareListener {
        void onTicketReady();

        void onTicketMissing();
    }

    // Preference that holds the address of the sharing server
    public static final String SERVER_ADDRESS_KEY = "briroto_server_address";

    // A ticket shares the location for one hour
    private static final int TICKET_DURATION = 3600000;

    // The SDK's session event, with its details for the ticket history loaded and the session stopped
    private static final int SESSION_EVENT = 1;
    private static final int HISTORY_LOADED = 128;
    private static final int SESSION_STOPPED = 512;

    // The SDK's network event, with its detail for repeated failures to reach the server
    private static final int NETWORK_EVENT = 5;
    private static final int NETWORK_FAILING = 1;

    // The SDK's ticket event and the details that end a ticket: expired, or not created
    private static final int TICKET_EVENT = 4;
    private static final int TICKET_EXPIRED = 2;
    private static final int TICKET_FAILED = 1048576;

    // Invite type of a link that anyone may open
    private static final int LINK_INVITE = 6;

    private final Application application;
    private ShareListener listener;
    private Ticket ticket;
    private boolean ready;
    // Set while a ticket waits for the session to load its history
    private boolean waiting;

    public LocationShareHelper(Application application, HWDataContext dataContext) {
        this.application = application;
        String server = PreferenceManager.getDefaultSharedPreferences(application)
                .getString(SERVER_ADDRESS_KEY, application.getString(R.string.briroto_server_address));
        BrirotoWrapper.getInstance().setup(application, server, application.getString(R.string.briroto_api_key));
    }

    public void setListener(ShareListener listener) {
        this.listener = listener;
    }

    /**
     * Starts sharing, or stops it when a ticket is live.
     */
    public void start() {
        if (ticket != null) {
            if (ready) {
                ticket.expire();
            }
            return;
        }

        BrirotoSession platform = BrirotoWrapper.getInstance().getPlatform();
        if (platform == null || !platform.isStarted()) {
            onTicketMissing();
            return;
        }
        if (waiting) {
            return;
        }
        // The ticket is made once the session knows the tickets it has on the server
        if (!platform.getMessageManager().isHistoryLoaded()) {
            waiting = true;
            platform.addListener(this);
            platform.getMessages().addListener(this);
            return;
        }
        createTicket(platform);
    }

    private void createTicket(BrirotoSession platform) {
        ticket = ApiFactory.newMessage(TICKET_DURATION, null, null);
        ticket.addInvite(ApiFactory.newEvent(LINK_INVITE, null, null));
        ticket.addListener(this);
        if (!platform.getMessageManager().addTicket(ticket)) {
            ticket.removeListener(this);
            ticket = null;
            onTicketMissing();
        }
    }

    public boolean hasTicket() {
        return ticket != null && ready;
    }

    /**
     * The text that invites others to follow: the ticket's link, empty without a ticket.
     */
    public String getStatusText() {
        return hasTicket() ? application.getString(R.string.briroto_share_text, getLink()) : "";
    }

    /**
     * Whether the location is shared, and how many follow it.
     */
    public String getFollowingText() {
        if (!hasTicket()) {
            return application.getString(R.string.briroto_not_sharing);
        }
        int viewers = 0;
        for (Invite invite : ticket.getInvites()) {
            viewers += invite.getCount();
        }
        return application.getResources().getQuantityString(R.plurals.briroto_following, viewers, viewers);
    }

    // The link that the server gave the ticket's invite, null until it did
    private String getLink() {
        for (Invite invite : ticket.getInvites()) {
            if (invite.getUrl() != null) {
                return invite.getUrl();
            }
        }
        return null;
    }

    /**
     * The ticket is ready once the server created it and gave its invite a link.
     */
    @Override
    public void onEvent(Briroto briroto, int event, int detail, Object param) {
        if (waiting && ((event == SESSION_EVENT && (detail & (HISTORY_LOADED | SESSION_STOPPED)) != 0)
                || (event == NETWORK_EVENT && detail == NETWORK_FAILING))) {
            // The session loaded its history, or it cannot reach the server
            waiting = false;
            briroto.removeListener(this);
            briroto.getMessages().removeListener(this);
            if (event == SESSION_EVENT && (detail & HISTORY_LOADED) != 0) {
                createTicket((BrirotoSession) briroto);
            } else {
                onTicketMissing();
            }
            return;
        }
        if (event != TICKET_EVENT || param != ticket) {
            return;
        }
        if ((detail & (TICKET_EXPIRED | TICKET_FAILED)) != 0) {
            ticket.removeListener(this);
            ticket = null;
            ready = false;
            onTicketMissing();
        } else if (!ready && getLink() != null) {
            ready = true;
            if (listener != null) {
                listener.onTicketReady();
            }
        }
    }

    private void onTicketMissing() {
        if (listener != null) {
            listener.onTicketMissing();
        }
    }
}

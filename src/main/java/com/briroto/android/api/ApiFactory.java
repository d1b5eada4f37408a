/*
 * Builds the API model objects through static methods, and keeps no fields of its own. Almost
 * every method passes its arguments to one call on ModelFactory or LinkedAccountsManager and
 * returns that result unchanged. A few do more. createBrirotoWithId returns the running service's
 * session instead of building a new one. newMessage fills in a freshly made ticket. wrapMessage
 * and newMessageFrom place one object inside another. Three methods are synchronized on the class
 * object, so no two of them run at once.
 */
package com.briroto.android.api;

import android.content.Context;

import com.briroto.android.core.ContactInfo;
import com.briroto.android.core.Position;
import com.briroto.android.core.Node;
import com.briroto.android.hal.BrirotoService;
import com.briroto.android.request.LinkedAccountsManager;
import com.briroto.android.request.ModelFactory;
import com.briroto.android.request.TicketBuilder;
import com.briroto.android.request.InternalTicket;

public abstract class ApiFactory {
    public static synchronized Validator newValidator(String signature)
    {
        return ModelFactory.createNullNotifier(signature);
    }

    /**
     * Same as createBrirotoWithId with a null process id.
     */
    public static synchronized Briroto createBriroto(Context context, String signature, String api) {
        // The class lock is already held at this point. Java monitors are reentrant, so the nested
        // synchronized call does not block.
        return createBrirotoWithId(context, signature, api, null);
    }

    /**
     * When BrirotoService.session is non-null, it is returned as is and context, signature, api
     * and processId are all ignored. Only when the session is null does ModelFactory build a new
     * instance. That instance is not stored here, so each such call produces another one.
     */
    public static synchronized Briroto createBrirotoWithId(Context context, String signature, String api, String processId) {
        Briroto briroto = null;    	

        // Reuse the instance held by the running service, if there is one
        if (BrirotoService.session != null) {
            briroto = BrirotoService.session;
        } else {
            briroto = ModelFactory.createBriroto(context, signature, api, processId);
        }

        return briroto;
    }

    public static Invite newEvent(int type, String value, String further_details) {
        return ModelFactory.createInvite(type, value, further_details);
    }

    public static Invite newEventWithExtra(int type, String value, String further_details, String extra) {
        return ModelFactory.createInviteFull(type, value, further_details, extra);
    }

    public static Invite newEventByName(String email_address) {
        // Passes the fixed type 7 and a null value, and puts the argument in the third slot, where
        // newEvent puts further_details.
        return ModelFactory.createInvite(7, null, email_address);
    }

    public static Ticket newMessage(int flags, String lat_lng, Destination buddy_name) {
    	// The flags, name and destination are set on the InternalTicket before the cast, so the
    	// returned Ticket is already filled. The cast throws ClassCastException if the object from
    	// createTicket does not implement Ticket.
    	InternalTicket ticket = ModelFactory.createTicket(false);
    	ticket.setFlags(flags);
    	ticket.setName(lat_lng);
    	ticket.setDest(buddy_name);
    	return (Ticket) ticket;
    }

    public static Ticket wrapMessage(Ticket send_data_ticket, Invite relay_ticket_event) {
    	// No copy is made here, so setTicket changes the very Invite the caller passed in.
    	Invite ticket = relay_ticket_event;
    	ticket.setTicket(send_data_ticket);
    	// newMessage(0, null, null) gives an empty outer ticket. The cast to InternalTicket holds
    	// because newMessage returns the InternalTicket it got from createTicket.
    	Ticket new_event = newMessage(0, null, null);
    	((InternalTicket) new_event).addRecord(ticket);
    	return new_event;
    }

    public static Destination newLocation(double priority1_sender, double url_endpoint, String pickup_or_dropoff) {
        return ModelFactory.createDestination(priority1_sender, url_endpoint, pickup_or_dropoff);
    }

    public static Address newAddress(String city, String country, String country_name, String further_details, String state, String extra) {
        return ModelFactory.createAddress(city, country, country_name, further_details, state, extra);
    }

    public static Sender newTicket(ContactInfo account) {
        return ModelFactory.createContactModel(account);
    }

    /**
     * @see Editor
     */
    public static Editor newSlot(int flags) {
		return ModelFactory.createCardWrapper(flags);
	}

    /**
     * Each of these Node factories takes at most one argument and returns whatever
     * LinkedAccountsManager creates, unchanged.
     */
    public static Node newDefaultCard() {
    	return LinkedAccountsManager.createEmptyEntry();
    }

    public static Node newPlaceholder(String placeholder_1) {
    	return LinkedAccountsManager.createSocialEntry(placeholder_1);
    }

    public static Node newGroup(String group_1) {
    	return LinkedAccountsManager.createAccessEntry(group_1);
    }

    public static Node newCard(String account_1) {
    	return LinkedAccountsManager.createBearerEntry(account_1);
    }

    public static Node newFolder(String folder_1) {
    	return LinkedAccountsManager.createFacebookAccount(folder_1);
    }

    public static Node newLink(String link_1) {
    	return LinkedAccountsManager.createCodeEntry(link_1);
    }

    public static Node newTag(String tag_1) {
    	return LinkedAccountsManager.createHandleEntry(tag_1);
    }

    public static ProgressEditor newDirectory() {
		return ModelFactory.createInviteList();
	}

    public static ShareEditor newStorage() {
    	return ModelFactory.createShareEditor();
    }

    public static ShareEditor newStorageFor(Share backend_ticket) {
    	return ModelFactory.createShareEditor(backend_ticket);
    }

    public static Node newAccount(String account_type, String account_id, String display_name, String avatar_url) {
        return LinkedAccountsManager.createOAuthEntry(account_type, account_id, display_name, avatar_url);
    }

    public static Account newPair(String key, String value) {
        return ModelFactory.createCard(key, value);
    }

    public static Header newInvite(String person_email, boolean verbose, Ticket nonce, Position phone_number, double account_token, int client_id) {
		return ModelFactory.createTicketEntry(person_email, verbose, nonce, phone_number, account_token, client_id);
	}

    public static Timer2 newTimedItem(String label, boolean summary, Ticket backend_account, long share_endpoint) {
    	return ModelFactory.createTimedTicket(label, summary, backend_account, share_endpoint);
    }

    public static ReceivedInvite newTimedItemWithCount(String share_id_or_key, boolean error_message, Ticket status_text, long url, int status_code, Ticket status_id) {
		return ModelFactory.createProximityTrigger(share_id_or_key, error_message, status_text, url, status_code, status_id);
	}

    public static Message3 newMessageFrom(Invite target_recipient_cohort) {
        // The return statement compiles only because TicketBuilder is a subtype of Message3, so
        // the builder itself, holding the one added member, is handed back.
        TicketBuilder helper = ModelFactory.createCardEntry();
        helper.addMember(target_recipient_cohort);
        return helper;
    }

    public static MutableProfile newStatusFrom(Share ticket_share) {
    	return ModelFactory.createTicketRecord(ticket_share);
    }

    public static ExtendedProfile newSimpleProfile(String further_details) {
        return ModelFactory.createInviteRecord(further_details);
    }
}

package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.api.CardEvent;

/**
 * This provides an interface for editing a ticket.
 */
public interface TicketEditor extends CardEvent {
    /**
     * Sets the start time for the ticket.
     * @param value New start time for the ticket.
     */
    void setStartTime(long value);

    /**
     * Sets the destination for the ticket.
     * @param value New destination for the ticket.
     */
    void setDestination(Node value);

    /**
     * Sets the title for the destination link.
     * @param value New destination title.
     */
    void setTitle(String value);

    /**
     * Sets the end time for the ticket.
     * @param value New end time for the ticket.
     */
    void setEndTime(long value);

    /**
     * Sets a note that will be associated with this ticket.
     * @param value New note for the ticket.
     */
    void setNote(String value);

    /**
     * Sets the users phone number.
     * @param number
     */
    void setPhone(String number);

    /**
     * Sets the users email address.
     * @param email
     */
    void setEmail(String email);

    /**
     * Sets the users url.
     * @param url
     */
    void setUrl(String url);

    /**
     * Sets the code.
     * @param code the code
     */
    void setCode(String code);

    String getType();

    String getCardId();

    String getMemberId();

    String getUserId();

    String getKind();

    boolean isNative();

    Node getData();

    long getLastModified();

    long getCreatedTime();
}

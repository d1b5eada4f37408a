/*
 * Sends a ticket to cards/{id}/ticket using request type 2, with a JSON body written from the
 * given UserSink by TicketJsonWriter.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;

class CardTicketPostRequest extends PoiRequest
{
    private String cardId;
    private UserSink ticket;

    public CardTicketPostRequest(PoiRequestListener callback, AccountSink card, UserSink ticket)
    {
        super();

        _listener = callback;
        cardId = card.getId();
        this.ticket = ticket;
    }

    @Override
    public boolean appendPath(StringBuilder output)
    {
        output.append("cards/");
        output.append(cardId);
        output.append("/ticket?activity=true");

        return true;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public String getBody()
    {
        // Builds and serializes a new node on every call, so the body reflects the ticket's fields
        // when getBody runs, not when the request was created.
        Node group = Builder.create(2);
        TicketJsonWriter.writeTicket(ticket, group);
        return JsonUtil.toJson(group);
    }
}

/*
 * Builds a request to cards/{id}/request with request type 2 and a JSON body written from the
 * given UserSink, reporting to the supplied listener.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;

class CardInviteRequest extends PoiRequest
{
    private String cardId;
    private UserSink requestBody;
    private TicketManager3 store;

    public CardInviteRequest(PoiRequestListener callback, AccountSink card, UserSink body)
    {
        super();

        _listener = callback;
        // The card id is read once here, so later changes to the card's id do not alter the path.
        cardId = card.getId();
        requestBody = body;
    }

    @Override
    public boolean appendPath(StringBuilder output)
    {
        output.append("cards/");
        output.append(cardId);
        output.append("/request?activity=true");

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
        // Each call builds a fresh node and serializes it, so the body reflects the UserSink's
        // state when getBody runs, not at construction.
        Node group = Builder.create(2);
        TicketJsonWriter.writeTicket(requestBody, group);
        return JsonUtil.toJson(group);
    }
}

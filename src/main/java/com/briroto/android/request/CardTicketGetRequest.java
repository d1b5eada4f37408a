/*
 * Reads cards/{id}/ticket with request type 4 and no body; CardTicketPostRequest writes to the
 * same path.
 */
package com.briroto.android.request;

class CardTicketGetRequest extends PoiRequest
{
    private String cardId;

    public CardTicketGetRequest(PoiRequestListener callback, AccountSink card)
    {
        super();

        _listener = callback;
        // The id is captured once, so later changes to the card do not affect the path.
        cardId = card.getId();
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
        return 4;
    }
}

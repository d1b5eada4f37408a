/*
 * Targets one request on a card at cards/{cardId}/requests/{requestId} with request type 4 and no
 * body.
 */
package com.briroto.android.request;

class CardRequestsRequest extends PoiRequest
{
    private String cardId;
    private String requestId;

    public CardRequestsRequest(PoiRequestListener callback, AccountSink account, UserSink user)
    {
        super();

        _listener = callback;
        cardId = account.getId();
        // The request id segment comes from the user's footer value, captured once at construction
        // along with the card id.
        requestId = user.getFooter();
    }

    @Override
    public boolean appendPath(StringBuilder output)
    {
        output.append("cards/");
        output.append(cardId);
        output.append("/requests/");
        output.append(requestId);
        // e.g. card "c1" with footer "r9" yields "cards/c1/requests/r9?activity=true".
        output.append("?activity=true");
        return true;
    }

    @Override
    public int getRequestType()
    {
        return 4;
    }
}

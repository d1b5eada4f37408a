/*
 * Reads cards/{id}/request with request type 4 and no body; CardInviteRequest uses the same path
 * with type 2 and a body.
 */
package com.briroto.android.request;

import com.briroto.android.api.Account;

class CardRequestGetRequest extends PoiRequest
{
    private String cardId;

    public CardRequestGetRequest(PoiRequestListener callback, Account inCard)
    {
        super();

        _listener = callback;
        // The id is copied here, so later changes to the Account do not affect the path.
        cardId = inCard.getId();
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
        return 4;
    }
}

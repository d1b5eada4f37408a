/*
 * Addresses one member of a card at cards/{id}/members/{address} with request type 4 and no body.
 */
package com.briroto.android.request;

class CardMembersRequest extends PoiRequest
{
    private AccountSink card;
    private ShareSink member;

    public CardMembersRequest(PoiRequestListener callback, AccountSink card, ShareSink member)
    {
        super();

        _listener = callback;
        this.card = card;
        this.member = member;
    }

    @Override
    public boolean appendPath(StringBuilder output)
    {
        // Unlike the other card requests here, the id and address are read from the stored objects
        // on every call, so they reflect changes made after construction; e.g. card id "c1" gives
        // "cards/c1/members/<address>?activity=true".
        output.append("cards/");
        output.append(card.getId());
        output.append("/members/");
        output.append(member.getAddress());
        output.append("?activity=true");

        return true;
    }

    @Override
    public int getRequestType()
    {
        return 4;
    }
}

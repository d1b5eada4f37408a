/*
 * Builds the path for a card looked up by id. All three include flags are always written as
 * literal true/false query parameters, in a fixed order.
 */
package com.briroto.android.request;

class CardMembersRequest2 extends PoiRequest
{
    public CardMembersRequest2(PoiRequestListener listener,
            String cardId,
            boolean includeMembers,
            boolean includeInvites,
            boolean includeObjects)
    {
        _listener = listener;
        cardId_ = cardId;
        members_ = includeMembers;
        invites_ = includeInvites;
        objects_ = includeObjects;
    }

    @Override
    public boolean appendQuery(StringBuilder sb)
    {
        sb.append("cards/");
        sb.append(cardId_);

        sb.append("?members=");
        sb.append(members_ ? "true" : "false");

        sb.append("&invites=");
        sb.append(invites_ ? "true" : "false");

        sb.append("&objects=");
        sb.append(objects_ ? "true" : "false");

        // The query is written on every path, so this always reports that parameters are present.
        return true;
    }

    @Override
    public int getMethod()
    {
        return 1;
    }

    private String cardId_;
    private boolean members_;
    private boolean invites_;
    private boolean objects_;
}

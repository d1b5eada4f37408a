package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

/**
 * Card state update: puts the accepted, declined and flagged values to cards/<id>/state.
 */
class CardStateRequest extends PoiRequest
{
    public CardStateRequest(PoiRequestListener listener, String cardId, boolean accepted, boolean declined, boolean flagged)
    {
        super(listener);
        this.cardId = cardId;
        this.accepted = accepted;
        this.declined = declined;
        this.flagged = flagged;
    }

    @Override
    public boolean appendUrl(StringBuilder buffer)
    {
        buffer.append("cards/");
        buffer.append(this.cardId);
        buffer.append("/state");
        return false;
    }

    @Override
    public int getMethod()
    {
        return 3;
    }

    @Override
    public String getBody()
    {
        Node body = new Variant(2);
        body.put(StringUtil.literal("accepted"), this.accepted);
        body.put(StringUtil.literal("declined"), this.declined);
        body.put(StringUtil.literal("flagged"), this.flagged);
        return JsonUtil.toJson(body);
    }

    private String cardId;
    private boolean accepted;
    private boolean declined;
    private boolean flagged;
}

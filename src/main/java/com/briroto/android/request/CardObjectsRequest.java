package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonUtil;

/**
 * Request that updates one object on a card and asks the server to return the resulting activity.
 */
class CardObjectsRequest
    extends PoiRequest
{
    public CardObjectsRequest(
        PoiRequestListener listener_,
        AccountSink card_,
        MessageSink message_,
        Node params_)
    {
        _listener = listener_;
        card = card_;
        message = message_;
        params = params_;
    }

    @Override
    public int getRequestType()
    {
        return 3;
    }

    /**
     * Builds the path cards/<cardId>/objects/<objectId>?activity=true. The ids are appended
     * without URL encoding.
     */
    @Override
    public boolean appendUrl(StringBuilder url_)
    {
        // Start the URL ('cards')
        url_.append("cards/");

        // Next up is the card id
        url_.append(card.getId());

        // Next up is the objects ('objects')
        url_.append("/objects/");

        // Next up is the card object we are changing
        url_.append(message.getColor());

        // Finally we will request the activity
        url_.append("?activity=true");

        return true;
    }

    /**
     * Serializes params again on every call, without caching.
     */
    @Override
    public String getPayload()
    {
        return JsonUtil.toJson(params);
    }

    private AccountSink card;
    private MessageSink message;
    private Node params;
}

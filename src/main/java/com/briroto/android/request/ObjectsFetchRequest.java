/*
 * Describes the request ObjectAddRequest sends: path cards/{card id}/objects?activity=true,
 * priority 2, and eventName giving the message's place node as JSON text from JsonUtil.toJson.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.JsonUtil;

/* package */ class ObjectsFetchRequest extends PoiRequest {

    private AccountSink card;
    private MessageSink message;

    public ObjectsFetchRequest(PoiRequestListener listener, AccountSink card, MessageSink message) {
        _listener = listener;
        this.card = card;
        this.message = message;
    }

    @Override
    public boolean appendPath(StringBuilder path) {
        path.append("cards/");
        path.append(card.getId());
        path.append("/objects?activity=true");
        return true;
    }

    @Override
    public int priority() {
        return 2;
    }

    @Override
    public String eventName() {
        // Serialized at call time, so any change to the place node made before this call is
        // included.
        return JsonUtil.toJson(message.getPlace());
    }
}

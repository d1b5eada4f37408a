package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonUtil;

class CardActivityRequest extends PoiRequest {
    public CardActivityRequest(PoiRequestListener listener, AccountSink owner, String id) {
        _listener = listener;
        this.cardPath = owner.getId();
        this.cardName = id;
    }

    @Override
    public boolean appendPath(StringBuilder buffer) {
        buffer.append("cards/");
        buffer.append(this.cardPath);

        // Adds the activity query flag to the path cards/<id>; for id 7 the path is
        // cards/7?activity=true.
        buffer.append("?activity=true");
        return true;
    }

    @Override
    public String buildBody() {
        // Build out the body from the input parameters.
        Node body = new Variant(2);
        body.put(StringUtil.literal("name"), this.cardName);
        return JsonUtil.toJson(body);
    }

    @Override
    public int getMethod() {
        // Method code 3 differs from the acknowledge request's 2.
        return 3;
    }

    private TicketManager3 cardId;
    private String cardPath;
    private String cardName;
}

/*
 * Describes a request for one object of a card, with path cards/{card id}/objects/{message
 * title}?activity=true and priority 4; ObjectRemoveRequest sends it.
 */
package com.briroto.android.request;

/* package */ class ObjectActivityRequest extends PoiRequest {
    private AccountSink card;
    private MessageSink message;

    public ObjectActivityRequest(PoiRequestListener listener, AccountSink card, MessageSink message) {
        _listener = listener;
        this.card = card;
        this.message = message;
    }

    @Override
    public boolean appendPath(StringBuilder path) {
        path.append("cards/");
        path.append(card.getId());
        path.append("/objects/");
        // For a RecordImpl message getTitle returns the label, so the label becomes this path
        // segment.
        path.append(message.getTitle());
        path.append("?activity=true");
        return true;
    }

    @Override
    public int priority() {
        return 4;
    }
}

package com.briroto.android.request;

class CardAcknowledgeRequest extends PoiRequest {
    public CardAcknowledgeRequest(PoiRequestListener listener, AccountSink owner) {
        _listener = listener;
        this.cardPath = owner.getId();
    }

    @Override
    public boolean appendPath(StringBuilder buffer) {
        buffer.append("cards/");
        buffer.append(this.cardPath);

        // For card id 7 the path is cards/7/state/acknowledge.
        buffer.append("/state/acknowledge");
        // Returns false, where the activity request returns true for its path.
        return false;
    }

    @Override
    public int getMethod() {
        return 2;
    }

    private String cardPath;
}

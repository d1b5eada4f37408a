package com.briroto.android.request;

/**
 * Fetches the data of a card invite.
 *
 * @private
 */
class InviteRequest extends PoiRequest {
    /**
     * Invite to retrieve.
     */
    private String inviteId;

    /**
     * @param listener  Object that will listen for any results.
     * @param id        Invite ID to retrieve
     */
    public InviteRequest(PoiRequestListener listener, String id) {
        this._listener = listener;
        this.inviteId = id;
    }

    /**
     * @return False
     */
    @Override
    public boolean buildPath(StringBuilder parts) {
        // Same path as the accept request, but without the accept suffix.
        parts.append("cards/invites/");
        parts.append(this.inviteId);
        // This returns false, unlike the other requests, which return true.
        return false;
    }

    /**
     * @return Type of request
     */
    @Override
    public int getMethod() {
        return 1;
    }
}

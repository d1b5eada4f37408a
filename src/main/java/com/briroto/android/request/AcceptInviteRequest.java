package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.StringUtil;

/**
 * Accepts a card invite.
 */
class AcceptInviteRequest extends PoiRequest {
    /**
     * Invite identifier.
     */
    private String inviteId;

    /**
     * Card identifier, if we want to assign invite to a specific card
     */
    private String cardId;

    /**
     * Create a new accept invite request.
     *
     * @param listener  Object that will listen for the request results
     * @param inviteId  Invite identifier
     * @param cardId    Card identifier or null
     */
    public AcceptInviteRequest(PoiRequestListener listener, String inviteId, String cardId) {
        this._listener = listener;
        this.inviteId = inviteId;
        this.cardId = cardId;
    }

    /**
     * @return True
     */
    @Override
    public boolean buildPath(StringBuilder parts) {
        parts.append("cards/invites/");
        parts.append(inviteId);
        // The id is appended as given, with no URL encoding.
        parts.append("/accept?activity=true");
        return true;
    }

    /**
     * @return Type of request
     */
    @Override
    public int getMethod() {
        // The method code 2 is the same one CreateInviteRequest uses.
        return 2;
    }

    /**
     * Build an invite action JSON body object
     *
     * @return JSON body
     */
    @Override
    public String buildBody() {
        // Only need payload body if card id is assigned
        String body = null;
        // With no card id, the body is null and the request is sent with no payload.
        if (!StringUtil.isEmpty(this.cardId)) {
            // Request body
            Node params = new Variant(2);
            params.put(StringUtil.literal("card_id"), this.cardId);
            body = JsonUtil.toJson(params);
        }

        // Good to go
        return body;
    }
}

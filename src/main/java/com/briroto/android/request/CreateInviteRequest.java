package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.api.CodeConverter;
import com.briroto.android.api.Invite;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.DeviceInfo;
import com.briroto.android.hal.StringUtil;

/**
 * Creates a new invite for a card on the server.
 *
 * @private
 */
class CreateInviteRequest extends PoiRequest {
    /**
     * Card being manipulated
     */
    private AccountSink card;

    /**
     * Invite to be created
     */
    private TicketBuilder target;

    /**
     * Card id
     */
    private String cardId;

    /**
     * Invite object
     */
    private Invite member;

    /**
     * True if server is supposed to send invite notification on behalf of the client.
     */
    private boolean sentByServer;

    /**
     * @param listener      Object that will listen for the request results
     * @param card          Card the invite is being added to
     * @param target        Card with invite data
     * @param sentByServer  True, if the server sends the notification.
     */
    public CreateInviteRequest(PoiRequestListener listener, AccountSink card, TicketBuilder target, boolean sentByServer) {
        this._listener = listener;
        this.card = card;
        this.target = target;
        this.sentByServer = sentByServer;
        // The card id and invite are captured at construction, so later changes to the card do not
        // affect the request path.
        this.cardId = this.card.getId();
        this.member = this.target.getTicketRef();
    }

    /**
     * @return True
     */
    @Override
    public boolean buildPath(StringBuilder parts) {
        parts.append("cards/");
        parts.append(this.cardId);
        parts.append("/invites?activity=true");
        return true;
    }

    /**
     * @return Type of request
     */
    @Override
    public int getMethod() {
        return 2;
    }

    /**
     * Build an invite action JSON body object
     *
     * @return JSON body
     */
    @Override
    public String buildBody() {
        // Request body
        Node params = new Variant(2);
        // The type is always sent. Name and address are sent only when they are non-empty.
        params.put(StringUtil.literal("type"), CodeConverter.describeCode(this.member.getType()));
        String name = this.member.getName();
        if (!StringUtil.isEmpty(name)) {
            params.put(StringUtil.literal("name"), name);
        }
        String destination = this.member.getAddress();
        if (!StringUtil.isEmpty(destination)) {
            params.put(StringUtil.literal("address"), destination);
        }

        // Add locale and region
        params.put(StringUtil.literal("locale"), DeviceInfo.getLocale());
        params.put(StringUtil.literal("region"), DeviceInfo.getRegion());

        // Set whether the invite is supposed to be sent to the invitee by client or server.
        String send = this.sentByServer ? StringUtil.literal("server") : StringUtil.literal("client");
        params.put(StringUtil.literal("send"), send);

        // Good to go
        return JsonUtil.toJson(params);
    }
}

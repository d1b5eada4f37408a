package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class CardMemberTask
    extends CardListenerBase
{
    /**
     * Accepts the invite held by message on behalf of the card, and adds the resulting member
     * locally.
     */
    public CardMemberTask(
        BrirotoSession session_,
        AccountSink card_,
        TicketBuilder message_)
    {
        // Remember our values
        session = session_;
        card = card_;
        message = message_;
    }

    public void send() {
        AcceptInviteRequest request = new AcceptInviteRequest((new MemberCallback(StringUtil.wrapThis(this))), message.getTicketRef().getCode(), card.getId());
        session.getEventDispatcher().applyOptions(request, true, true);
    }

    private void handleMember(Node account_)
    {
        ShareSink model = ModelFactory.createAccountSet();
        GroupJsonReader.readMember(model, account_);
        card.addShare(model);
    }

    private void handleFailure()
    {
        card.fire(session, 22, 16384, message);
    }
    
    static private class MemberCallback
        extends ChangeListener<CardMemberTask>
    {
        public MemberCallback(CardMemberTask task_) {
            this.setTarget(task_);
        }

        /**
         * Only a "card_member" node counts as success. Any other type is reported the same way as
         * a transport error. A node with no "type" string is also reported as a failure.
         */
        @Override
        public void onResult(PoiRequest request_, Node node_) {
            String type = node_.getString(StringUtil.staticString("type"));
            if ("card_member".equals(type))
            {
                this.target.handleMember(node_);
            }
            else
            {
                this.target.handleFailure();
            }
        }

        @Override
        public void onError(PoiRequest request_, String error) {
            this.target.handleFailure();
        }
    }

    private TicketBuilder message;
}

/*
 * Submits a card request for a group card and updates the card from the reply. execute sets the
 * card's channel and hands the request to the session's event dispatcher; CallbackHandler sends
 * the reply back to this task. A result sets another channel and reads the group data into the
 * card, while an error sets a third channel and removes the card from the group provider.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class SessionCallbackTask extends CardListenerBase
{
    public SessionCallbackTask(
        BrirotoSession session,
        AccountSink card)
    {
        super();

        this.session = session;
        this.card = card;
    }

    public void execute()
    {
        // Mark the card.
        card.setChannel(2);

        // Submit the card request.
        CardRequest request = new CardRequest(new CallbackHandler(StringUtil.wrap(this)), card);
        // The card's channel is set before the request is submitted.
        session.getEventDispatcher().applyOptions(request, true, true);
    }

    private void onResult(Node node)
    {
        // Assign node to card and update the group list.
        card.setChannel(16);
        // The channel is set before the reply node is read into the card.
        GroupJsonReader.readGroup(card, node);
    }

    private void onCancel()
    {
        // Let the card know that it has been cancelled.
        card.setChannel(64);
        session.getGroupProvider().removeItem(card);
    }

    private static class CallbackHandler extends ChangeListener<SessionCallbackTask>
    {
        public CallbackHandler(SessionCallbackTask owner)
        {
            super();
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node node)
        {
            target.onResult(node);
        }

        @Override
        public void onError(PoiRequest request, String message)
        {
            // The error message is dropped, so every error is handled as a cancel that removes the
            // card.
            target.onCancel();
        }
    }
}

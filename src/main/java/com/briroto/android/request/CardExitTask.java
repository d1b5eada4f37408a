/*
 * Takes a member off a card through a server request, then settles the card and member flags once
 * the answer arrives. exit flags the member, sets the card channel for an online member, and sends
 * the request. The nested callback sends success and an already-removed member to onExitDone, an
 * access error to deactivate, and any other error to onExitFailed.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Removes a member from a card.
 */
class CardExitTask extends CardListenerBase
{
    private ShareSink member;

    public CardExitTask(BrirotoSession host, AccountSink card, ShareSink member)
    {
        this.session = host;
        this.card = card;
        this.member = member;
    }

    public void exit()
    {
        // Only an online member moves the card to channel 32 before the request; onExitFailed puts
        // the same case back to channel 16.
        if (member.isOnline())
        {
            card.setChannel(32);
        }

        member.setFlagged(true);

        // The callback holds the wrapped task, so its handlers act on this instance's member and
        // card.
        CardMembersRequest request = new CardMembersRequest(new CardExitCallback(StringUtil.wrap(this)), card, member);
        session.getEventDispatcher().applyOptions(request, true, true);
    }

    private void onExitDone()
    {
        // Success deactivates this task for an online member, but for any other member it only
        // removes the share from the card.
        if (member.isOnline())
        {
            deactivate();
        }
        else
        {
            card.removeShare(member);
        }
    }

    private void onExitFailed()
    {
        if (member.isOnline())
        {
            card.setChannel(16);
        }

        member.setFlagged(false);

        // The failure event names the member, so listeners can see which exit was undone before
        // the card is refreshed.
        card.fire(session, 22, 8192, member);

        CardUpdateTask task = new CardUpdateTask(session, card, true, false, false);
        task.start();
    }

    /**
     * Handles the result of the member request.
     */
    private static class CardExitCallback extends ChangeListener<CardExitTask>
    {
        public CardExitCallback(CardExitTask owner)
        {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node node)
        {
            target.onExitDone();
        }

        @Override
        public void onError(PoiRequest request, String error)
        {
            if (error.equals("invalid_access"))
            {
                target.deactivate();
            }
            else if (error.equals("invalid_member"))
            {
                // The member is already gone.
                target.onExitDone();
            }
            else
            {
                // Reset the flags and refresh the card.
                target.onExitFailed();
            }
        }
    }
}

/*
 * Applies a card membership message to the session's card store: a "card_joined" body adds a card
 * entry if none exists, and a "card_left" body sets channel 1 on an existing entry and passes it
 * to canEdit. A message without a body, a non-empty type or a non-empty card_id, or with any other
 * type, changes nothing.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.core.Node;

class CardMembershipHandler extends CardListenerBase
{
    private TicketManager3 cardStore;
    private Node payload;

    public CardMembershipHandler(BrirotoSession session, Node payload)
    {
        this.session = session;
        cardStore = this.session.getProfileManagerImpl();
        this.payload = payload;
    }

    public void handleMessage()
    {
        Node body = payload.get(StringUtil.literal("body"));
        if (null != body)
        {
            String type = body.getString(StringUtil.literal("type"));
            if (!StringUtil.isEmpty(type))
            {
                String cardId = body.getString(StringUtil.literal("card_id"));
                if (!StringUtil.isEmpty(cardId))
                {
                    if (type.equals("card_joined"))
                    {
                        addCard(cardId);
                    }
                    else if (type.equals("card_left"))
                    {
                        removeCard(cardId);
                    }
                }
            }
        }
    }

    private void addCard(String cardId)
    {
        // Only an unknown id creates an entry, so a repeated "card_joined" for the same card
        // leaves the stored account untouched.
        AccountSink account = (AccountSink)cardStore.findById(cardId);
        if (null == account)
        {
            // The new account gets channel 16, the message's id and one share from ModelFactory
            // before it is handed to isAllowed.
            account = ModelFactory.createOwnerList();
            account.setChannel(16);
            account.setId(cardId);
            account.addShare(ModelFactory.createAccountSet());
            cardStore.isAllowed(account);
        }
    }

    private void removeCard(String cardId)
    {
        // A "card_left" for a card id the store does not know is ignored.
        AccountSink account = (AccountSink)cardStore.findById(cardId);
        if (null != account)
        {
            account.setChannel(1);
            cardStore.canEdit(account);
        }
    }
}

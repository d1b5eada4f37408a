/*
 * Reconciles the session's card store with the server, then cancels tickets that refer to cards no
 * longer in the store. sync either queues a CardsLabel request whose CardSyncListener calls back
 * into onCardsLoaded or setLoading(false), or goes straight to onCardsLoaded with no response when
 * the session is inactive and no cards were created.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;

class CardSyncTask2 extends CardListenerBase
{
    private TicketManager3 cardStore;

    public CardSyncTask2(BrirotoSession session)
    {
        this.session = session;
        cardStore = session.getProfileManagerImpl();
    }

    public void sync()
    {
        Member state = session.getSessionStateImpl();
        // An active session always fetches; an inactive one fetches only if cards were previously
        // created.
        boolean mustSync = true;
        if (!state.isActive())
        {
            mustSync = state.isCardsCreated();
        }
        if (mustSync)
        {
            session.getEventDispatcher().applyOptions(new CardsLabel(new CardSyncListener(StringUtil.wrap(this))), true, true);
        }
        else
        {
            onCardsLoaded(null);
        }
    }

    private void onCardsLoaded(Node response)
    {
        if (null != response)
        {
            GroupJsonReader.syncGroups(cardStore, response);
            // An empty card list clears the cards-created flag, so later syncs of an inactive
            // session skip the fetch.
            if (0 == response.size())
            {
                session.getSessionStateImpl().setCardsCreated(false);
            }
        }
        // Reached on both the fetched and the skipped path; the error path calls setLoading(false)
        // instead and does not remove stale cards.
        setLoading(true);
        removeStaleCards();
    }

    private void setLoading(boolean loading)
    {
        cardStore.setPaused(loading);
    }

    private void removeStaleCards()
    {
        Collection2<Ticket> tickets = (Collection2)session.getTickets().getTickets();
        int count = tickets.length();
        // The loop stops at the first inactive ticket, so tickets after it are not checked;
        // tickets without a non-empty card_id property are skipped.
        for (int i = 0; i < count; ++i)
        {
            Ticket ticket = tickets.at(i);
            if (ticket.isActive())
            {
                Node option = ticket.getProperty(0, StringUtil.literal("card_id"));
                if (null != option)
                {
                    String cardId = option.asString();
                    if (!StringUtil.isEmpty(cardId))
                    {
                        // e.g. an active ticket with card_id "c1" is cancelled when findById("c1")
                        // returns null after the sync.
                        if (null == cardStore.findById(cardId))
                        {
                            ticket.cancel();
                        }
                    }
                }
            }
            else
            {
                break;
            }
        }
    }

    private static class CardSyncListener extends ChangeListener<CardSyncTask2>
    {
        public CardSyncListener(CardSyncTask2 target)
        {
            super();

            setTarget(target);
        }

        @Override
        public void onResult(PoiRequest request, Node response)
        {
            target.onCardsLoaded(response);
        }

        @Override
        public void onError(PoiRequest request, String message)
        {
            target.setLoading(false);
        }
    }
}

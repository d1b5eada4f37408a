package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * Fetches card types from the server and applies them to the session's type registry.
 */
class CardSyncTask extends CardListenerBase {
    public CardSyncTask(BrirotoSession m) {
        session = m;
    }

    // Kicks off the sync.
    public void start() {
        // Request the card types.
        session.getEventDispatcher().applyOptions(new CardTypesRequest(new CardSyncCallback(StringUtil.wrap(this))), true, true);
    }

    // Processes json if it was passed.
    public void processJson(Node root) {
        // Local json is applied without storing it back, so only server responses update the
        // stored copy.
        syncCards(root, false);
    }

    // Applies the card type records from the json.
    private void syncCards(Node root, boolean update) {
        // Update the content in the registry.
        TicketManager3 registry = session.getProfileManagerImpl();
        int size = root.size();
        for(int i = 0;i < size;++i) {
            // Read the record for each type.
            Node child = root.get(i);
            String id = child.getString(StringUtil.literal("id"));

            // Look up the record for the type.
            InviteSink sink = (InviteSink)registry.findByName(id);
            GroupJsonReader.readCategory(sink, child);
        }

        if (update) {
            registry.setTarget(root);
        }

        // Notify that the card types changed.
        EventCallback.post(session, registry, 21, 32, null);
    }

    private static class CardSyncCallback extends ChangeListener<CardSyncTask> {
        public CardSyncCallback(CardSyncTask owner) {
            this.setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest request, Node json) {
            this.target.syncCards(json, true);
        }
        @Override
        public void onError(PoiRequest request, String e) {}
    }
}

/*
 * Sends a new object to a card and brings the local message in line with the server's answer. send
 * posts an ObjectsFetchRequest carrying the message's place node. On success the response is read
 * into the message and the card fires an event for it. On error, invalid_access deactivates and
 * any other code removes the message from the card.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class ObjectAddRequest extends CardListenerBase {

    private MessageSink message;

    public ObjectAddRequest(BrirotoSession s, AccountSink c, MessageSink m) {
        session = s;
        card = c;
        message = m;
    }

    public void send() {
        ObjectsFetchRequest req = new ObjectsFetchRequest(new ObjectAddCallback(StringUtil.wrapThis(this)), card, message);
        session.getEventDispatcher().applyOptions(req, true, true);
    }

    private void onResponse(Node response) {
        GroupJsonReader.readObject(message, response);
        card.fire(session,
               22,
               2048,
               message);
    }

    private void discard() {
        card.removeMessage(message);
    }

    /**
     * retry only calls deactivate; nothing is resent from this class.
     */
    private void retry() {
        deactivate();
    }

    private static class ObjectAddCallback extends CardListenerBase.ChangeListener<ObjectAddRequest> {
        public ObjectAddCallback(ObjectAddRequest owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest sender, Node response) {
            target.onResponse(response);
        }

        @Override
        public void onError(PoiRequest sender, String reason) {
            if (reason.equals("invalid_access")) {
                target.retry();
            }
            else {
                target.discard();
            }
        }
    }
}

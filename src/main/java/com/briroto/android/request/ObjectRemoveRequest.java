/*
 * Removes an object of a card on the server and then locally. send issues an
 * ObjectActivityRequest. A successful reply, or any error other than invalid_access and
 * failed_to_remove, removes the message from the card. failed_to_remove keeps it and fires an
 * event on the card, and invalid_access deactivates.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class ObjectRemoveRequest extends CardListenerBase {

    private MessageSink message;

    public ObjectRemoveRequest(BrirotoSession s, AccountSink c, MessageSink m) {
        session = s;
        card = c;
        message = m;
    }

    public void send() {
        ObjectActivityRequest req = new ObjectActivityRequest(new ObjectRemoveCallback(StringUtil.wrapThis(this)), card, message);
        session.getEventDispatcher().applyOptions(req, true, true);
    }

    /**
     * The response body is not read.
     */
    private void onResponse(Node response) {
        card.removeMessage(message);
    }

    private void handleError(String reason) {
        if (reason.equals("invalid_access")) {
            retry();
        }
        else if (reason.equals("failed_to_remove")) {
            card.fire(session,
                   22,
                   4096,
                   message);
        }
        else {
            // Any other error removes the object locally
            card.removeMessage(message);
        }
    }

    /**
     * retry only calls deactivate; the request is not sent again here.
     */
    private void retry() {
        deactivate();
    }

    private static class ObjectRemoveCallback extends CardListenerBase.ChangeListener<ObjectRemoveRequest> {
        public ObjectRemoveCallback(ObjectRemoveRequest owner) {
            setTarget(owner);
        }

        @Override
        public void onResult(PoiRequest sender, Node response) {
            target.onResponse(response);
        }

        @Override
        public void onError(PoiRequest sender, String reason) {
            target.handleError(reason);
        }
    }
}

/*
 * Sends a change for one object of a card and folds the server's answer back into the local copy.
 * send builds a CardObjectsRequest whose ObjectCallback routes the reply to applyResult on success
 * or to handleError on failure, with the task held as the callback's target.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class CardObjectsTask
    extends CardListenerBase
{
    /**
     * The Briroto handle is cast to BrirotoSession, so a caller must pass a session object or
     * construction throws ClassCastException; dirty_ becomes the request body.
     */
    public CardObjectsTask(
        Briroto briroto_,
        AccountSink card_,
        MessageSink message_,
        Node dirty_)
    {
        // Remember our values
        session = (BrirotoSession)briroto_;
        card = card_;
        message = message_;
        params = dirty_;
    }

    public void send()
    {
        CardObjectsRequest request = new CardObjectsRequest((new ObjectCallback(StringUtil.wrapThis(this))), card, message, params);
        session.getEventDispatcher().applyOptions(request, true, true);
    }

    /**
     * The merge comes before readObject so the message fields are rebuilt from the combined node,
     * and event 22 with 2048 is fired only after that re-read.
     */
    private void applyResult(Node params_)
    {
        // Grab the underlying storage node
        Node node = message.getPlace();

        // Apply this node to the entry
        node.merge(params_, true);

        // Re-read the entry
        GroupJsonReader.readObject(message, node);

        // Kick up the event indicating that entry changed
        card.fire(session, 22, 2048, message);
    }

    private void handleError(String error_)
    {
        // Three error strings get a recovery: invalid_access deactivates the task, invalid_object
        // drops the message from the card, failed_to_update starts a full CardUpdateTask; any
        // other string is ignored.
        if (error_.equals("invalid_access"))
        {
            // Cannot access the card, so deactivate
            reload();
        }
        else if (error_.equals("invalid_object"))
        {
            // Remove the object from the card
            card.removeMessage(message);
        }
        else if (error_.equals("failed_to_update"))
        {
            // Try a full card update
            CardUpdateTask update = new CardUpdateTask(session, card, false, false, true);
            update.start();
        }
    }

    private void reload()
    {
        deactivate();
    }

    /**
     * Being static, the callback reaches the task only through the target set in its constructor.
     */
    static private class ObjectCallback
        extends ChangeListener<CardObjectsTask>
    {
        public ObjectCallback(CardObjectsTask task_) {
            this.setTarget(task_);
        }

        @Override
        public void onResult(PoiRequest request_, Node node_) {
            this.target.applyResult(node_);
        }

        @Override
        public void onError(PoiRequest request_, String error_) {
            this.target.handleError(error_);
        }
    }    

    private MessageSink message;
    private Node params;
}

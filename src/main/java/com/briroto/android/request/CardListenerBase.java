package com.briroto.android.request;

import com.briroto.android.api.CardEvent;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class CardListenerBase implements Identity
{
    //  Reference to session.
    protected BrirotoSession session;

    //  Pointer to card's root object.
    protected AccountSink card;


    //  Walk the indicated node and parse any activity data.
    protected void applyActivityData(Node results)
    {
        //  Access activity, if found then parse the result.
        if ((null != card) && (null != results))
        {
            //  Look for activity data and update.
            Node activity = results.get(StringUtil.literal("activity"));
            if (null != activity)
            {
                VectorList<CardEvent> activities = new VectorList<CardEvent>();
                GroupJsonReader.readNotifications(activities, activity);
                // Assumes the card's channel is a GroupController; setGroups merges the new
                // activities and drops duplicates.
                GroupController controller = (GroupController)card.getChannel();
                controller.setGroups(activities);
            }
        }
    }


    //  Deactivate the card.
    protected void deactivate()
    {
        //  Remove from active collection.
        card.setChannel(1);
        session.getProfileManagerImpl().canEdit(card);
    }


    static public class ChangeListener<T> implements PoiRequest.PoiRequestListener
    {
        //  Pointer to listener's target.
        protected T target;


        //  Specify the target of the operation.
        public void setTarget(T newTarget)
        {
            target = newTarget;
        }


        //  A result has arrived.
        @SuppressWarnings("unchecked")
        public void onResult(PoiRequest request, Node result)
        {
            //  Override in a specific Listener to provide handling of the results.
        }


        //  A result has arrived together with additional data.
        @SuppressWarnings("unchecked")
        public void onResultFull(PoiRequest request, Node result, Node results)
        {
            //  Attempt to process the update.
            onResult(request, result);

            //  And then apply activity data.
            ((CardListenerBase)target).applyActivityData(results);
        }


        /**
         * Errors are ignored by default; subclasses override this to react.
         */
        public void onError(PoiRequest request, String error)
        {
        }
    }
}

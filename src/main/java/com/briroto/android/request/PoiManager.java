/*
 * Keeps an in-memory list of the user's POIs in step with the server and reports every change to
 * listeners. _pois holds all known POIs, and _poisById indexes only those with an id; addPoi and
 * unlinkPoi update both collections together. addShare and replace change local state at once
 * while their request goes out through the session's event dispatcher. The nested listeners then
 * merge the server reply, or undo, refetch or unlink the POI on error. Events go out through _hub
 * under category 26: type 1 after a load, type 2 from addPoi, type 4 on updates and type 8 from
 * unlinkPoi. setHandler must run first, because it supplies the session and the account.
 */
package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Share;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.PoiRequest.PoiRequestListener;

class PoiManager implements ShareControl
{
    public PoiManager()
    {
        _hub = new CommonSink(StringUtil.literal("PoiManager"));
        _pois = new VectorList<Share>();
        _poisById = new HashtableMap<String, Share>();
    }

    @Override
    public void setHandler(Briroto briroto)
    {
        // The argument must be a BrirotoSession, and its session state supplies the account flags
        // that stop() checks.
        _session = (BrirotoSession)briroto;
        _account = _session.getSessionStateImpl();
        // Once registered, the refresh listener calls stop() again for matching session events.
        // Calling stop() right away does the first load; it does not shut anything down.
        _refreshListener = new PoiRefreshListener(StringUtil.wrap(this));
        _session.addListener(_refreshListener);
        stop();
    }

    @Override
    public void remove()
    {
        // Every collection and reference is set to null, so nothing else may be called on this
        // manager after remove.
        _pois.removeAllElements();
        _pois = null;
        _poisById.clear();
        _poisById = null;
        _session.removeListener(_refreshListener);
        _refreshListener = null;
        _session = null;
        _hub = null;
    }


    @Override
    public void stop()
    {
        // The list is requested only when the account is linked or already marked as having POIs.
        // Otherwise no request is sent: the first such call sets _isLoading and posts a type-1
        // event with the current list, and later calls in this branch do nothing.
        if (_account.isAccountLinked() || _account.isPois())
        {
            // ListPoisListener passes the reply to onPoisLoaded only when the result node has type
            // 1.
            ListPoisRequest request = new ListPoisRequest(_session, new ListPoisListener(StringUtil.wrap(this)));
            _session.getEventDispatcher().applyOptions(request, false, true);
        }
        else
        {
            if (!_isLoading)
            {
                _isLoading = true;
                EventCallback.post(_session, StringUtil.wrap(this), 26, 1, _pois);
            }
        }
    }

    /**
     * Re-reads one POI from the server after a failed update or remove, so the local copy is
     * replaced by the server's version. On success the JSON is merged into the same object. On
     * invalid_access or invalid_poi the POI is unlinked.
     */
    public void fetchPoi(Share poi)
    {
        GetPoiRequest request = new GetPoiRequest(_session, new GetPoiListener(StringUtil.wrap(this), poi), poi);
        _session.getEventDispatcher().applyOptions(request, false, true);
    }

    @Override
    public boolean isLoading()
    {
        return _isLoading;
    }

    @Override
    public boolean isEmpty()
    {
        return _pois.isEmpty();
    }

    @Override
    public Collection2<Share> getShares()
    {
        // Returns the live list itself, so callers see later adds and removals.
        return _pois;
    }

    @Override
    public void addShare(Share poi)
    {
        // Only a POI without an id is created, so calls with an already saved POI are ignored. The
        // POI is added to _pois right after the request is queued. It joins _poisById only when
        // CreatePoiListener hands the server reply to updatePoi, which reads the new id.
        if (null != poi && null == poi.getId())
        {
            CreatePoiRequest request = new CreatePoiRequest(_session, new CreatePoiListener(StringUtil.wrap(this), poi), poi);
            _session.getEventDispatcher().applyOptions(request, false, true);
            addPoi(poi);
        }
    }

    @Override
    public void replace(Share oldPoi, Share newPoi)
    {
        // The request is addressed by oldPoi's id and carries newPoi's fields. replacePoi also
        // copies those fields into oldPoi at once, so the object held in the list and map stays
        // the same.
        if (null != newPoi && null != oldPoi)
        {
            UpdatePoiRequest request = new UpdatePoiRequest(_session, new UpdatePoiListener(StringUtil.wrap(this), oldPoi), oldPoi, newPoi);
            _session.getEventDispatcher().applyOptions(request, false, true);
            replacePoi(oldPoi, newPoi);
        }
    }

    @Override
    public void removeShare(Share poi)
    {
        // Unlike add and replace, nothing changes locally here. The POI leaves the list only when
        // RemovePoiListener gets a success or an invalid_access/invalid_poi error.
        if (null != poi)
        {
            RemovePoiRequest request = new RemovePoiRequest(_session, new RemovePoiListener(StringUtil.wrap(this), poi), poi);
            _session.getEventDispatcher().applyOptions(request, false, true);
        }
    }

    @Override
    public Share getShare(String id)
    {
        Share poi = null;
        // A null or empty id returns null without a lookup. POIs that have no id yet cannot be
        // found this way.
        if (!StringUtil.isEmpty(id))
        {
            poi = _poisById.get(id);
        }
        return poi;
    }

    public void onPoisLoaded(Node json)
    {
        // _isLoading is set to true here as well. The account flag then records whether the merged
        // list is non-empty, and that flag decides stop()'s branch on the next call.
        _isLoading = true;
        syncPois(json);
        boolean hasPois = (_pois.length() > 0);
        _account.setPois(hasPois);
        onEvent(_session, 26, 1, _pois);
    }

    private void syncPois(Node json)
    {
        // Starts from a copy of all current POIs and removes each one the server also lists, so
        // the entries left over are the stale ones.
        VectorList<Share> staleTags = (VectorList<Share>)_pois.copy();
        int poiCount = json.size();
        for (int i = 0; i < poiCount; ++i)
        {
            Node poiJson = json.getAt(i);
            String id = poiJson.getString(StringUtil.literal("id"));
            // A server entry without an id makes getShare return null, so it gets added as a new
            // POI.
            InviteBuilder currentPoi = (InviteBuilder)getShare(id);
            if (null == currentPoi)
            {
                PoiData poi = new PoiData();
                PoiJsonMapper.fromJson(poi, poiJson);
                addPoi(poi);
            }
            else
            {
                PoiJsonMapper.fromJson(currentPoi, poiJson);
                staleTags.removeElement(currentPoi);
            }
        }

        //  Remove POIs with ids that the server no longer lists.
        poiCount = staleTags.length();
        for (int i = 0; i < poiCount; ++i)
        {
            Share staleTag = (InviteBuilder)staleTags.elementAt(i);
            // Stale POIs with a null or empty id are kept, for example those still waiting for
            // their create reply.
            if (!StringUtil.isEmpty(staleTag.getId()))
                unlinkPoi(staleTag);
        }
    }

    private void addPoi(Share poi)
    {
        _pois.addElement(poi);
        // A POI without an id is kept in the list only; updatePoi indexes it once the server reply
        // supplies the id.
        if (null != poi.getId())
        {
            _poisById.put(poi.getId(), poi);
        }
        onEvent(_session, 26, 2, poi);
    }

    public void updatePoi(InviteBuilder oldPoi, Node json)
    {
        // Merges the create reply into the same object that addShare added, then indexes it under
        // the id just read. Setting the account flag makes the next stop() ask the server for the
        // list.
        PoiJsonMapper.fromJson(oldPoi, json);
        _poisById.put(oldPoi.getId(), oldPoi);

        _account.setPois(true);

        //  Fire POI updated event.
        onEvent(_session, 26, 4, oldPoi);
    }

    public void removePoi(InviteBuilder oldPoi)
    {
        dropPoi(oldPoi);
    }

    private void replacePoi(Share oldPoi, Share newPoi)
    {
        // setParent copies all fields except the id, so the POI's map key stays valid.
        InviteBuilder writablePoi = (InviteBuilder)oldPoi;
        if (null != writablePoi)
        {
            writablePoi.setParent(newPoi);
        }

        //  Fire POI updated event.
        onEvent(_session, 26, 4, oldPoi);
    }

    public void applyPoiJson(Share poi, Node json)
    {
        // A null or empty reply is ignored, so a response without a body neither clears fields nor
        // fires an event.
        if (null != json && json.size() > 0)
        {
            PoiJsonMapper.fromJson(poi, json);
            onEvent(_session, 26, 4, poi);
        }
    }

    /**
     * Used for a successful remove, a create error, stale entries in syncPois, and
     * invalid_access/invalid_poi errors. It removes the POI from the list and, if it has an id,
     * from the map, then fires type 8.
     */
    private void unlinkPoi(Share oldPoi)
    {
        _pois.removeElement(oldPoi);
        if (null != oldPoi.getId())
        {
            _poisById.remove(oldPoi.getId());
        }
        onEvent(_session, 26, 8, oldPoi);
    }

    public void dropPoi(Share oldPoi)
    {
        unlinkPoi(oldPoi);
    }


    @Override
    public boolean addListener(EventListener listener)
    {
        return _hub.addListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return _hub.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return _hub.getListeners();
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        // Matches by reference (==), not equals.
        for (EventListener each : _hub.getListeners())
        {
            if (each == listener)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onEvent(Briroto briroto, int category, int type, Object payload)
    {
        // Every event is delivered through _hub with this manager given as the source.
        _hub.eventsOccurred(StringUtil.wrap(this), briroto, category, type, payload);
    }

    /**
     * This and the other keyed-attribute methods below all delegate to _hub.
     */
    @Override
    public boolean containsKey(long key)
    {
        return _hub.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        _hub.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return _hub.getAttribute(key);
    }

    @Override
    public void remove(long key)
    {
        _hub.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return _hub.getAttributeKeys();
    }

    @Override
    public void putAll(Container source)
    {
        _hub.copyAttributesFrom(source);
    }


    private static class PoiRefreshListener implements EventListener
    {
        public PoiRefreshListener(PoiManager owner)
        {
            _owner = owner;
        }

        @Override
        public void onEvent(Briroto briroto, int category, int type, Object payload)
        {
            // Reacts to category 11 whenever bit 8 is set in the type, even if other bits are set
            // too. For example, type 9 (1+8) triggers a reload and type 4 does not.
            if (11 == category &&
                (type & 8) != 0)
            {
                _owner.stop();
            }
        }

        private PoiManager _owner;
    }

    private static class ListPoisListener implements PoiRequestListener
    {
        public ListPoisListener(PoiManager owner)
        {
            _owner = owner;
        }

        @Override
        public void onResult(PoiRequest request, Node result)
        {
            onResultFull(request, result, null);
        }

        @Override
        public void onResultFull(PoiRequest request, Node result, Node details)
        {
            // Any other result type, and every error, is ignored, so the current list stays as it
            // is.
            if (1 == result.getType())
            {
                _owner.onPoisLoaded(result);
            }
        }

        @Override
        public void onError(PoiRequest request, String errorCode)
        {
        }

        private PoiManager _owner;
    }

    private static class GetPoiListener implements PoiRequestListener
    {
        public GetPoiListener(PoiManager owner, Share poi)
        {
            _owner = owner;
            _poi = (InviteBuilder)poi;
        }

        @Override
        public void onResult(PoiRequest request, Node result)
        {
            onResultFull(request, result, null);
        }

        @Override
        public void onResultFull(PoiRequest request, Node result, Node details)
        {
            _owner.applyPoiJson(_poi, result);
        }

        @Override
        public void onError(PoiRequest request, String errorCode)
        {
            // Only these two codes unlink the POI; other errors leave the local copy as it is.
            if (errorCode.equals("invalid_access") || errorCode.equals("invalid_poi"))
            {
                _owner.unlinkPoi(_poi);
            }
        }

        private PoiManager _owner;
        private InviteBuilder _poi;
    }

    private static class UpdatePoiListener implements PoiRequestListener
    {
        public UpdatePoiListener(PoiManager owner, Share poi)
        {
            _owner = owner;
            _poi = (InviteBuilder)poi;
        }

        @Override
        public void onResult(PoiRequest request, Node result)
        {
            onResultFull(request, result, null);
        }

        @Override
        public void onResultFull(PoiRequest request, Node result, Node details)
        {
            _owner.applyPoiJson(_poi, result);
        }

        @Override
        public void onError(PoiRequest request, String errorCode)
        {
            // failed_to_update refetches the POI, so the values replacePoi already copied in are
            // overwritten by the server's copy.
            if (errorCode.equals("invalid_access") || errorCode.equals("invalid_poi"))
            {
                _owner.unlinkPoi(_poi);
            }
            else if (errorCode.equals("failed_to_update"))
            {
                _owner.fetchPoi(_poi);
            }
        }

        private PoiManager _owner;
        private InviteBuilder _poi;
    }

    private static class RemovePoiListener implements PoiRequestListener
    {
        public RemovePoiListener(PoiManager owner, Share poi)
        {
            _owner = owner;
            _poi = (InviteBuilder)poi;
        }

        @Override
        public void onResult(PoiRequest request, Node result)
        {
            onResultFull(request, result, null);
        }

        @Override
        public void onResultFull(PoiRequest request, Node result, Node details)
        {
            // A successful remove is the only path on which removeShare's POI leaves the list.
            _owner.dropPoi(_poi);
        }

        @Override
        public void onError(PoiRequest request, String errorCode)
        {
            if (errorCode.equals("invalid_access") || errorCode.equals("invalid_poi"))
            {
                _owner.unlinkPoi(_poi);
            }
            else if (errorCode.equals("failed_to_remove"))
            {
                _owner.fetchPoi(_poi);
            }
        }

        private PoiManager _owner;
        private InviteBuilder _poi;
    }

    private static class CreatePoiListener implements PoiRequestListener
    {
        public CreatePoiListener(PoiManager owner, Share poi)
        {
            _owner = owner;
            _poi = (InviteBuilder)poi;
        }

        @Override
        public void onResult(PoiRequest request, Node result)
        {
            onResultFull(request, result, null);
        }

        @Override
        public void onResultFull(PoiRequest request, Node result, Node details)
        {
            // The reply carries the server-assigned id, which updatePoi stores on this same object
            // and uses as the map key.
            _owner.updatePoi(_poi, result);
        }

        @Override
        public void onError(PoiRequest request, String errorCode)
        {
            // Every create error undoes the optimistic addPoi done in addShare.
            _owner.removePoi(_poi);
        }

        private PoiManager _owner;
        private InviteBuilder _poi;
    }

    private BrirotoSession _session;
    /**
     * Holds the linked and has-POIs flags that stop() reads; onPoisLoaded and updatePoi write the
     * has-POIs flag.
     */
    private Member _account;
    private CommonSink _hub;
    private PoiRefreshListener _refreshListener;
    private VectorList<Share> _pois;
    /**
     * Only POIs whose id is non-null are stored here.
     */
    private HashtableMap<String, Share> _poisById;
    /**
     * Set to true by stop() and by onPoisLoaded; nothing in this class sets it back to false.
     */
    private boolean _isLoading = false;
}

package com.briroto.android.request;

import java.util.Enumeration;

import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.ContextHolder;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.KeyValueStore;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.b.json.JsonUtil;

/**
 * Turns push notification JSON into session events, and keeps sync flags in a key value store
 * while no usable session can take them.
 */
class NotificationProcessor implements SessionControl
{
    public NotificationProcessor(ContextHolder contextHolder, String storePrefix)
    {
        _store = HalFactory.create(contextHolder.getContext(), storePrefix);
        _dispatcher = new CommonSink(StringUtil.literal("Notifications"));
        _syncFlagsKey = StringUtil.literal("sync_flags_v2");
        _processed = false;
    }

    @Override
    public void setListener(BrirotoSession container)
    {
        _container = container;
        // Flags stored while no session was attached are taken, clearing the store, and applied at
        // once; without a session they stay stored.
        if (null != container) {
            applySyncFlags(takeSyncFlags());
        }
    }

    @Override
    public void reset()
    {
        _container = null;
    }

    @Override
    public void setActive(boolean alive)
    {
        if (alive) {
            applySyncFlags(takeSyncFlags());
        }
    }

    @Override
    public void setName(String json)
    {
        setPair(json, null);
    }

    @Override
    public void setPair(String json, String uuid)
    {
        // Disable the user controller
        if (null != _container) {
            // Runs before parsing, so even malformed notifications disable the user controller.
            if (_container.isActive() && _container.getMessageManager().isEnabled()) {
                _container.getTicketListManager().setEnabled(false);
            }
        }

        if (!StringUtil.isEmpty(json)) {
            Node gr_notification = JsonUtil.parse(json);
            if (null != gr_notification) {
                String type = gr_notification.getString(StringUtil.literal("type"));
                if (!StringUtil.isEmpty(type)) {
                    int event = 0;
                    Object extra = null;

                    // A notification has been received
                    _processed = true;

                    if (type.equals("n_invite")) {
                        String code = handleInviteCode(gr_notification, json, uuid);
                        if (null != code) {
                            event = 1;
                            extra = code;
                        }
                    }
                    else if (type.equals("n_group")) {
                        // Group notifications raise no event
                    }
                    else if (type.equals("n_viewer")) {
                        refreshViewer();

                        event = 4;
                    }
                    else if (type.equals("n_data_value")) {
                        ResultHolder join = handleInvite(gr_notification);
                        if (null != join) {
                            event = 8;
                            extra = join;
                        }
                    }
                    else if (type.equals("n_refresh")) {
                        Long flags = handleFlags(gr_notification);
                        if (null != flags) {
                            event = 16;
                            extra = flags;
                        }
                    }
                    else if (type.equals("n_echo")) {
                        String data = handleEcho(gr_notification);
                        if (null != data) {
                            event = 32;
                            extra = data;
                        }
                    }
                    else if (type.equals("n_sync")) {
                        Node data = handleSync(gr_notification);
                        if (null != data) {
                            event = 64;
                            extra = data;
                        }
                    }
                    else if (type.equals("n_config")) {
                        handleConfig(gr_notification);
                        event = 128;
                    }
                    else if (type.equals("n_cards_feed")) {
                        extra = handleCardsFeed(gr_notification);
                        event = 256;
                    }
                    else if (type.equals("n_card")) {
                        extra = handleCard(gr_notification);
                        event = 512;
                    }

                    // Notifications that produce no result raise no event, as with a failed invite
                    // or no recognised refresh flags.
                    if (0 != event) {
                        dispatchEvent(_container, 65542, event, extra);
                    }
                }
            }
        }
    }

    @Override
    public boolean isReady()
    {
        return _processed;
    }

    private String handleInviteCode(Node gr_notification, String json, String uuid)
    {
        String code = null;

        String value = gr_notification.getString(StringUtil.literal("code"));
        if (!StringUtil.isEmpty(value)) {
            if (null != _container) {
                // With no session the code is still returned and reported but no participant is
                // added.
                Invitation invitation = new Invitation(6, null, null, null);
                invitation.setText(json);
                invitation.setAddress(uuid);
                _container.decodeInviteWith(value, 1, invitation);
            }
            code = value;
        }

        return code;
    }

    private void refreshViewer()
    {
        if (null != _container && _container.isReady()) {
            if (!_container.hasUser()) {
                _container.getEventDispatcher().flush();
            }
            _container.getTicketManager().refresh();
        }
    }

    private ResultHolder handleInvite(Node gr_notification)
    {
        String gtid = gr_notification.getString(StringUtil.literal("id"));
        Node gr_member = gr_notification.getChild(StringUtil.literal("data"));

        if (!StringUtil.isEmpty(gtid) && null != gr_member) {
            long uid = gr_member.getLong(StringUtil.literal("t"));
            long pid = gr_member.getLong(StringUtil.literal("pid"));
            String name = gr_member.getString(StringUtil.literal("n"));
            Node data = gr_member.getChild(StringUtil.literal("v"));
            // A zero user id, a missing name or missing value data drops the notification.
            if (0 != uid && null != name && null != data) {
                GroupMember join = new GroupMember(uid, pid, name, data);
                if (null != _container) {
                    UserController groups = _container.getUserManager();
                    TicketGroup group = groups.findGroup(gtid, true);
                    if (null != group) {
                        UserPair user = new UserPair(group, join);
                        _container.dispatchEvent(_container, 65538, 4096, user);
                        return user;
                    }
                }
                else {
                    // With no session a standalone group labelled with the group id is built so
                    // the event still carries one.
                    TicketGroup group = new TicketManager();
                    group.setLabel(gtid);
                    return new UserPair(group, join);
                }
            }
        }

        return null;
    }

    private Long handleFlags(Node gr_notification)
    {
        String flags_string = gr_notification.getString(StringUtil.literal("flags"));
        if (!StringUtil.isEmpty(flags_string)) {
            long synced = 0;
            VectorList<String> flags = StringUtil.split(flags_string, ",");
            int count = flags.size();
            for (int i = 0; i < count; ++i) {
                String flags_nt = flags.elementAt(i);
                // user, history and linked_accounts map to bits 1, 2 and 4; for example
                // "user,history" gives 3. Unknown names are ignored.
                if (flags_nt.equals("user")) {
                    synced |= 1;
                }
                else if (flags_nt.equals("history")) {
                    synced |= 2;
                }
                else if (flags_nt.equals("linked_accounts")) {
                    synced |= 4;
                }
                else if (flags_nt.equals("card_types")) {
                    // Unlike the other handlers, these read the session without a null check.
                    TicketManager3 feed = _container.getProfileManagerImpl();
                    if (null != feed) {
                        feed.clear();
                    }
                }
                else if (flags_nt.equals("pois")) {
                    ShareControl pt = _container.getShareManagerImpl();
                    if (null != pt) {
                        pt.stop();
                    }
                }
            }

            // Card types and places act at once and set no bit, so a list holding only those
            // returns null and raises no event.
            if (0 != synced) {
                setMode((int)synced);
                return synced;
            }
        }
        return null;
    }

    private String handleEcho(Node gr_notification)
    {
        String echo = gr_notification.getString(StringUtil.literal("data"));
        if (StringUtil.isEmpty(echo)) {
            return null;
        }

        if (null != _container && _container.isActive()) {
            if (_container.hasDeviceToken(com.briroto.android.hal.DeviceInfo.getPushService())) {
                _container.getEventDispatcher().applyOption(new EchoRequest(_container, echo), false);
                _container.getEventDispatcher().flush();
            }
        }
        return echo;
    }

    private Node handleSync(Node gr_notification)
    {
        String json = gr_notification.getString(StringUtil.literal("favorites"));
        if (!StringUtil.isEmpty(json)) {
            if (null != _container && _container.isActive()) {
                InvitationSink friends = _container.getFavoritesManager();
                friends.setBlobVersion(json);
            }
            else {
                // With no active session the favorites are not kept; only bit 1 is stored for
                // later.
                storeSyncFlags(1);
            }
        }
        return gr_notification;
    }

    private void handleConfig(Node gr_notification)
    {
        // Get config from server
        _container.getEventDispatcher().applyOption(new ConfigTask(_container), true);
    }

    private Node handleCardsFeed(Node gr_notification)
    {
        TicketManager3 feed = _container.getProfileManagerImpl();
        if (null != feed)
        {
            feed.setPosition(gr_notification);
        }
        return gr_notification;
    }

    private Node handleCard(Node gr_notification)
    {
        TicketManager3 feed = _container.getProfileManagerImpl();
        if (null != feed)
        {
            feed.setOrigin(gr_notification);
        }
        return gr_notification;
    }

    @Override
    public void setMode(int flags)
    {
        // Flags are stored instead of applied when there is no active session, or when settings
        // are disabled and the session is neither owner nor granted permission.
        if (null == _container || !_container.isActive() ||
            !(_container.getMessageManager().isEnabled() ||
            _container.hasUser() ||
            _container.getTransportManager().check(false)))
        {
            storeSyncFlags(flags);
        }
        else {
            applySyncFlags(flags);
        }
    }

    @Override
    public void setLevel(int flags)
    {
        // Clears only the given bits from the stored mask, for example stored 7 with flags 2
        // leaves 5.
        int mask = (int) _store.getLong(_syncFlagsKey, 0);
        mask    &= ~flags;
        _store.putLong(_syncFlagsKey, mask);
    }

    private int takeSyncFlags()
    {
        int mask = (int) _store.getLong(_syncFlagsKey, 0);
        // Zeroed on read so the same stored flags are applied only once.
        _store.putLong(_syncFlagsKey, 0);
        return mask;
    }

    private void storeSyncFlags(int flags)
    {
        int mask = (int) _store.getLong(_syncFlagsKey, 0);
        // Bits accumulate across calls, for example 1 then 4 gives 5.
        mask    |= flags;
        _store.putLong(_syncFlagsKey, mask);
    }

    /**
     * Expects a session; with none, any set bit dereferences null. A zero mask does nothing.
     */
    private void applySyncFlags(int flags)
    {
        if (0 != (flags & 1)) {
            UserController groups = _container.getUserManager();
            groups.onGroupUpdated((Invite) groups.getSelf());
        }
        if (0 != (flags & 2)) {
            _container.getEventDispatcher().flush();
        }
        if (0 != (flags & 4)) {
            _container.getSessionManagerImpl().remove();
        }
    }

    @Override
    public boolean addEventListener(EventListener listener)
    {
        return _dispatcher.addListener(listener);
    }

    @Override
    public boolean removeEventListener(EventListener listener)
    {
        return _dispatcher.removeListener(listener);
    }

    @Override
    public Collection2<EventListener> getListeners()
    {
        return _dispatcher.getListeners();
    }

    @Override
    public void dispatchEvent(Briroto session, int type, int code, Object extra)
    {
        _dispatcher.dispatchEvents(session, type, code, extra);
    }

    @Override
    public void addHandler(Container source)
    {
        _dispatcher.copyAttributesFrom(source);
    }

    @Override
    public boolean containsKey(long key)
    {
        return _dispatcher.hasAttribute(key);
    }

    @Override
    public void put(long key, Object value)
    {
        _dispatcher.setAttribute(key, value);
    }

    @Override
    public Object get(long key)
    {
        return _dispatcher.getAttribute(key);
    }

    @Override
    public void removeRequest(long key)
    {
        _dispatcher.removeAttribute(key);
    }

    @Override
    public Enumeration<Long> keys()
    {
        return _dispatcher.getAttributeKeys();
    }

    @Override
    public void remove(long key)
    {
        removeRequest(key);
    }

    @Override
    public void putAll(Container source)
    {
        addHandler(source);
    }

    @Override
    public boolean containsListener(EventListener listener)
    {
        return _dispatcher.containsListener(listener);
    }

    @Override
    public boolean addListener(EventListener listener)
    {
        return addEventListener(listener);
    }

    @Override
    public boolean removeListener(EventListener listener)
    {
        return removeEventListener(listener);
    }

    @Override
    public void onEvent(Briroto session, int type, int code, Object extra)
    {
        dispatchEvent(session, type, code, extra);
    }

    private BrirotoSession _container;
    private CommonSink _dispatcher;
    private KeyValueStore _store;
    private String _syncFlagsKey;
    private boolean _processed;
}

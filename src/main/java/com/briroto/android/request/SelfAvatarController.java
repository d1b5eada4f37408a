/*
 * Manages setting the current user's own avatar. attach links it to the self account's user
 * record, and sendAvatar either holds the avatar as a target until the event dispatcher reaches
 * status 3 or queues an upload or send task on the image cache's worker queue. onEvent reacts to
 * session, record and state events, flushing a held target or resolving the record's payload.
 * m_busy is set when work starts and cleared only by finish, which also drops listeners, updates
 * the record and notifies the account.
 */
package com.briroto.android.request;

import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.hal.AudioPlayer;
import com.briroto.android.hal.AvatarLoader;
import com.briroto.android.hal.StringUtil;

class SelfAvatarController implements AvatarController
{
    /**
     * Stays uninitialized until attach finds a self account; until then the public methods do
     * nothing.
     */
    public SelfAvatarController()
    {
        m_initialized = false;
        m_busy = false;
    }

    /**
     * Posts a runnable to the session's listener; that runnable only fetches the notification
     * manager.
     */
    public static void refresh(BrirotoSession session)
    {
        Runnable refresh = new RefreshRunnable(session);
        session.getListener().post(refresh);
    }

    @Override
    public void attach(BrirotoSession session)
    {
        // Runs once per attach-detach cycle. If no self account exists, the session and queue are
        // stored but m_initialized stays false, so a later attach can retry.
        if (!m_initialized)
        {
            m_session = session;
            m_sessionData = session.getImageCache().getQueue();
            m_account = (TicketGroup)session.getTicketListManager().getSelf();
            if (null != m_account)
            {
                m_userRecord = (PermissionModel)m_account.getUser();
                m_session.getSessionStateImpl().addListener(StringUtil.wrap(this));
                m_initialized = true;
            }
        }
    }

    @Override
    public void detach()
    {
        // Clears the flag first so later callbacks are ignored. This assumes attach ran, since
        // m_session is dereferenced; m_userRecord is null when attach found no account.
        m_initialized = false;
        EventListener callback = StringUtil.wrap(this);
        m_session.getSessionStateImpl().removeListener(callback);
        m_session.removeListener(callback);
        if (null != m_userRecord)
        {
            m_userRecord.removeListener(callback);
        }
        // Clearing these and the flag lets the next attach start over from scratch.
        m_target = null;
        m_targetMeta = null;
        m_userRecord = null;
        m_account = null;
        m_sessionData = null;
        m_session = null;
    }

    @Override
    public void refresh()
    {
        // Proceeds only when initialized, canRefresh is false and hasAvatarTask is true, then
        // marks the controller busy.
        if (m_initialized && !canRefresh() && hasAvatarTask())
        {
            m_busy = true;
            AudioPlayer avatar = (AudioPlayer)m_userRecord.getPayload();
            if (null == avatar)
            {
                // With no payload yet, the record is resolved and the send happens later in
                // onEvent, on a type 7 event.
                sendAvatarWithRetry();
            }
            else
            {
                sendAvatar(avatar, m_userRecord.getName());
            }
        }
    }

    @Override
    public boolean startFetch(AudioPlayer avatar)
    {
        boolean result = false;

        // Refuses while busy, so only one fetch runs before finish clears the flag.
        if (m_initialized && !isBusy())
        {
            m_busy = true;
            m_sessionData.enqueue(new AvatarFetchTask(m_session, avatar));
            result = true;
        }

        return result;
    }

    @Override
    public boolean updateTarget(AudioPlayer avatar, String userId)
    {
        boolean result = false;
        if (m_initialized)
        {
            // A null id, or one equal to the record's name, ends the update through finish(false,
            // false), which leaves the cache and record URL untouched. For example, record name
            // "a" with userId "a" ends it.
            if (null == userId)
            {
                finish(false, false);
            }
            else
            {
                if (StringUtil.isEqual(userId, m_userRecord.getName()))
                {
                    finish(false, false);
                }
                else
                {
                    result = sendAvatar(avatar, userId);
                }
            }
        }
        return result;
    }

    @Override
    public boolean sendAvatar(AudioPlayer avatar, String userId)
    {
        boolean result = false;
        if (m_initialized)
        {
            // Hold on to the avatar until the ticket controller reaches state 3
            if (3 != m_session.getEventDispatcher().getStatus())
            {
                setTarget(avatar, userId);
            }
            else
            {
                // hasAvatarTask picks the upload task; otherwise the send task writes the image to
                // the local cache.
                if (hasAvatarTask())
                {
                    m_sessionData.enqueue(new AvatarUploadTask(m_session, m_userRecord, avatar, userId));
                }
                else
                {
                    m_sessionData.enqueue(new AvatarSendTask(m_session, m_userRecord, avatar, userId));
                }
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isBusy()
    {
        return m_busy;
    }

    @Override
    public boolean canRefresh()
    {
        boolean canRefresh = true;

        if (isBusy())
        {
            canRefresh = false;
        }
        else
        {
            String avatarId = m_userRecord.getUrl();

            // indexOf of 0 means the URL starts with the "avatar" prefix, as selfAvatarUrl does.
            // Such a record blocks refresh, as does being busy.
            if (!StringUtil.isEmpty(avatarId) && avatarId.indexOf(avatarKeyPrefix()) == 0)
            {
                canRefresh = false;
            }
        }

        return canRefresh;
    }

    @Override
    public void finish(boolean error, boolean update)
    {
        // Mark us as ready again
        m_busy = false;
        // Clears the busy flag and target so startFetch and sendAvatar work again. m_userRecord
        // and m_account must be set, so this needs a successful attach.
        m_target = null;
        m_targetMeta = null;

        // Stop listening
        EventListener callback = StringUtil.wrap(this);
        m_session.removeListener(callback);
        m_userRecord.removeListener(callback);

        // Update the state of the record
        if (error)
        {
            m_userRecord.setType(2);
        }

        // Resync happens on error, or on update without error: (true, any) and (false, true)
        // disconnect, while (false, false) does not.
        boolean resync = error;
        if (update)
        {
            m_session.getImageCache().removeImage(selfAvatarUrl());

            // If we didn't have an error, clear our avatar and meta-data
            if (!error)
            {
                // A successful update drops the record's URL and name, so canRefresh no longer
                // sees the local prefix.
                m_userRecord.setUrl((String)null);
                m_userRecord.setName((String)null);

                m_session.getTicketListManager().onGroupUpdated((Invite)m_account);

                resync = true;
            }
        }

        if (resync)
        {
            m_session.getTicketListManager().disconnect();
        }

        // Notify anyone holding onto our user record
        m_userRecord.dispatchEvent(m_session, 7, 1, m_userRecord);

        // And finally, notify application
        int updateFlags = (error) ? 16 : 32;
        // The account event carries flag 16 on error and 32 otherwise.
        m_account.dispatch(m_session, 3, updateFlags, m_account);
    }

    //-----------------------------------------
    // Event Handlers
    //-----------------------------------------
    @Override
    public void onAuthResult(String accessToken, AudioPlayer avatar, String meta)
    {
        // Status 2 only holds the target; other statuses besides 3 ignore the result.
        int state = m_session.getEventDispatcher().getStatus();
        if (2 == state)
        {
            setTarget(avatar, meta);
        }
        else if (3 == state)
        {
            // Same access token as the current one: keep the target and hand the token back
            String lastAccessToken = m_session.getEventDispatcher().getToken();
            // A matching token keeps the target and hands the token back to the dispatcher; a
            // different token sends the avatar now.
            if (StringUtil.isEqual(lastAccessToken, accessToken))
            {
                setTarget(avatar, meta);
                ((TicketListener)m_session.getEventDispatcher()).onMessage(accessToken);
            }
            else
            {
                // Otherwise send the request off with the avatar we have
                sendAvatar(avatar, meta);
            }
        }
    }

    @Override
    public void onEvent(Briroto session, int type, int state, Object detail)
    {
        // Handle core events
        if (1 == type)
        {
            // Bit 8 of a type 1 event flushes any held target; the target is then cleared and the
            // session listener removed, even when nothing was held.
            if (0 != (state & 8))
            {
                // Check if we're still trying to set an avatar
                if (null != m_target && null != m_targetMeta)
                {
                    sendAvatar(m_target, m_targetMeta);
                }
                clearTarget();
            }
        }
        else if (7 == type)
        {
            // Handle updates to our avatar record
            if (0 != (state & 1))
            {
                final PermissionModel avatar = (PermissionModel)detail;
                switch (avatar.getState())
                {
                    case 2:
                    {
                        // State 2 means the record has a payload: this controller stops listening
                        // to the record and sends that payload with the record's name.
                        addCallback(avatar);
                        sendAvatar((AudioPlayer)avatar.getPayload(), avatar.getName());
                        break;
                    }

                    case 1:
                    {
                        // Nothing to do
                        break;
                    }

                    // Any other state ends the update
                    default:
                    {
                        // Any state other than 1 or 2 ends the update and clears the cached self
                        // image and the record's URL and name.
                        finish(false, true);
                        break;
                    }
                }
            }
        }
        else if (11 == type)
        {
            // 0xc matches bit 4 or bit 8, so a state of 4 alone triggers a refresh.
            if (0 != (state & 0xc))
            {
                refresh();
            }
        }
    }

    //-----------------------------------------
    // Utilities
    //-----------------------------------------
    private void setTarget(AudioPlayer avatar, String meta)
    {
        m_target = avatar;
        m_targetMeta = meta;
        // Listening on the session is what lets onEvent see the type 1 event that flushes this
        // target.
        m_session.addListener(StringUtil.wrap(this));
    }

    private void clearTarget()
    {
        m_target = null;
        m_targetMeta = null;
        m_session.removeListener(StringUtil.wrap(this));
    }

    private void sendAvatarWithRetry()
    {
        // The record's events after resolve arrive in onEvent as type 7.
        m_userRecord.addListener(StringUtil.wrap(this));
        m_userRecord.resolve();
    }

    private void addCallback(PermissionModel sender)
    {
        // Unregisters this controller from the given record.
        sender.removeListener(StringUtil.wrap(this));
    }

    private boolean hasAvatarTask()
    {
        // With no URL on the account's user, a task is always needed; otherwise only when avatar
        // sync is enabled or upload is forced.
        boolean result = true;
        if (null != ((PermissionModel)m_account.getUser()).getUrl())
        {
            Member state = m_session.getSessionStateImpl();
            result = (state.isAvatarSyncEnabled() || state.isAvatarUploadForced());
        }
        return result;
    }

    //-----------------------------------------
    // Utilities
    //-----------------------------------------
    private static String avatarKeyPrefix()
    {
        return StringUtil.literal("avatar");
    }

    private static String selfAvatarUrl()
    {
        // The single cache key for the self avatar; it starts with avatarKeyPrefix, which
        // canRefresh checks.
        return avatarKeyPrefix() + "://local/user/self";
    }

    //-----------------------------------------
    // AvatarSendTask
    //-----------------------------------------
    private class AvatarSendTask extends BaseLocationTask
    {
        public AvatarSendTask(BrirotoSession session, PermissionModel avatar, AudioPlayer avatarData, String avatarMeta)
        {
            m_session = session;
            m_sessionData = session.getImageCache();
            m_avatar = avatar;
            m_avatarData = avatarData;
            m_avatarMeta = avatarMeta;
            m_avatarUrl = selfAvatarUrl();
            m_saved = false;

            // The data is put in the memory cache right away, before execute writes it to the
            // image store.
            m_sessionData.getMemoryCache().put(m_avatarUrl, m_avatarData);
        }

        public boolean isBackground()
        {
            return true;
        }

        @Override
        public void execute()
        {
            // Replace the stored self avatar and save
            m_sessionData.removeImage(m_avatarUrl);
            // The old image is removed before writing, and the index is saved whether or not the
            // write succeeded.
            m_saved = m_sessionData.writeImage(m_avatarUrl, m_avatarData, true);
            m_sessionData.saveIndex();
        }

        @Override
        public void complete()
        {
            // Results are dropped once the session has stopped running.
            if (m_session.isRunning())
            {
                // If it saved, then attach a pointer over to it
                if (m_saved)
                {
                    // Only a successful write points the record at the local key and copies the
                    // name and image.
                    m_avatar.setUrl(m_avatarUrl);
                    m_avatar.setName(m_avatarMeta);
                    m_avatar.setImage(m_avatarData);
                }

                // Passes the save outcome to the notification manager's finish, with update set to
                // false.
                m_session.getNotificationManager().finish(m_saved, false);
            }
        }

        private BrirotoSession m_session;
        private ImageCache m_sessionData;
        private PermissionModel m_avatar;
        private AudioPlayer m_avatarData;
        private String m_avatarMeta;
        private String m_avatarUrl;
        private boolean m_saved;
    }

    //-----------------------------------------
    // AvatarFetchTask
    //-----------------------------------------
    private class AvatarFetchTask extends BaseLocationTask
    {
        public AvatarFetchTask(BrirotoSession session, AudioPlayer avatar)
        {
            m_session = session;
            m_avatar = avatar;
        }

        public boolean isBackground()
        {
            return true;
        }

        @Override
        public void execute()
        {
            // With no source, nothing loads and m_url stays null when passed to updateTarget.
            if (m_avatar.getSource() != null ||
                (m_avatar.isLocal() && m_avatar.getSource() != null))
            {
                m_url = AvatarLoader.load(m_avatar.getSource(), m_avatar.getFormat());
            }
        }

        @Override
        public void complete()
        {
            if (m_session.isRunning())
            {
                // Notify listener
                m_session.getNotificationManager().updateTarget(m_avatar, m_url);
            }
        }

        private BrirotoSession m_session;
        private AudioPlayer m_avatar;
        private String m_url;
    }

    //-----------------------------------------
    // RefreshRunnable
    //-----------------------------------------
    private static class RefreshRunnable implements Runnable
    {
        public RefreshRunnable(BrirotoSession session)
        {
            // Store session
            m_session = session;
        }

        @Override
        public void run()
        {
            // Only fetches the notification manager; nothing else happens on the posted thread.
            m_session.getNotificationManager();
        }

        private BrirotoSession m_session;
    }

    private BrirotoSession m_session;
    /**
     * Worker queue from the image cache, where the fetch, upload and send tasks are queued.
     */
    private WorkerTaskQueue m_sessionData;
    private TicketGroup m_account;
    private PermissionModel m_userRecord;
    /**
     * Avatar and name held until the dispatcher reaches status 3 or a type 1 event flushes them.
     */
    private AudioPlayer m_target;
    private String m_targetMeta;
    private boolean m_initialized;
    /**
     * Set when a fetch or refresh starts and cleared only by finish.
     */
    private boolean m_busy;
}

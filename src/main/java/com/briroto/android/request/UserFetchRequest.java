/*
 * Fetches one user's details and applies them to the invite, the session and related managers. The
 * constructor decides from the invite whether this is the self query, and appendPath builds the
 * path from that. The UserResponse parser collects the JSON fields as the reply is read.
 * handleResponse then copies a changed name, avatar, account creation time and favorites into the
 * invite, the session info and the managers. reset swaps in a fresh parser so a repeated request
 * starts with empty fields.
 */
package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonStringReader;

/**
 * Request for retrieving information about a user.
 */
class UserFetchRequest extends BaseRequest
{
    public UserFetchRequest(BrirotoSession session, Invite invite)
    {
        m_session = session;
        m_invite = invite;
        // A local invite makes this the self query, which asks for more fields and later updates
        // the session info and favorites.
        m_self = invite.isLocal();
        m_userId = invite.getKey();
        m_response = new UserResponse();
        // response and m_response are kept on the same object, here and in reset, so what is
        // parsed through response is what handleResponse reads.
        response = m_response;
    }

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        boolean post = false;
        sb.append("users/");
        // Example: a self query appends users/self?fields=versions and returns true, while a user
        // id 42 appends users/42 and returns false.
        if(m_self) {
            sb.append("self?fields=versions");
            post = true;
        } else {
            sb.append(m_userId);
        }
        return post;
    }

    @Override
    public boolean handleResponse()
    {
        boolean handled = false;
        // Only a result of ok applies updates and returns true; any other result returns false.
        if(m_response.author.equals("ok"))
        {
            boolean updated = false, avatar = false;

            // Update the name if it differs from the one we have.
            if((!StringUtil.isEqual(m_response.name, m_invite.getName()))
                && (m_invite.isEmpty()))
            {
                // The name is replaced only when it differs and the invite reports isEmpty, and
                // the new name is stored with setDescription.
                m_invite.setDescription(m_response.name);
                updated = true;
                // A name change also sets avatar, so the ticket list manager is told even when the
                // avatar URL is unchanged.
                avatar = true;
            }

            // Do the same check for the avatar.

            PermissionModel image = (PermissionModel)m_invite.getUser();
            if((!StringUtil.isEqual(m_response.avatar, image.getUrl()))
                && (m_invite.isFull()))
            {
                // Only when the invite reports isFull is the image reset to type 0, given the new
                // URL and stripped of its name, before its own change event is sent.
                image.setType(0);
                image.setUrl(m_response.avatar);
                image.setName(null);
                image.dispatchEvent(m_session, 7, 1, image);
                avatar = true;
            }

            if(updated)
            {
                // One invite event is sent, and only when the name changed.
                m_invite.dispatch(m_session, 3, 1, m_invite);
            }
            if(avatar)
            {
                // Let the group manager know that the user details changed.
                UserController mgr =
                        m_session.getTicketListManager();
                // Called once even when both the name and the avatar changed.
                mgr.disconnect();
            }

            // If this was the "self" query, then we get more information.
            if(m_self)
            {
                // Update the account creation time.
                Member info = (Member)m_session.getSessionInfo();
                long created = info.getExpireTime();
                // A creation time of 0 means the reply had none and is skipped; otherwise it is
                // saved only when it differs from getExpireTime, and saveAll persists it.
                if((0 != m_response.accountCreated) && (created != m_response.accountCreated))
                {
                    info.setAccountCreated(m_response.accountCreated);
                    info.saveAll();
                }

                // Update the users current set of favorites.
                if(null != m_response.favorites)
                {
                    InvitationSink manager =
                            m_session.getFavoritesManager();
                    // A reply without favorites leaves the favorites manager untouched.
                    manager.setBlobVersion(m_response.favorites);
                }
            }
            handled = true;
        } else {
            // On a result other than ok, only non-local invites are passed to onGroupAdded.
            if(!m_invite.isLocal()) {
                UserController mgr = m_session.getTicketListManager();
                mgr.onGroupAdded(m_invite);
            }
        }
        return handled;
    }

    @Override
    public void reset()
    {
        // A new parser drops the name, avatar, creation time and favorites of any earlier reply.
        m_response = new UserResponse();
        response = m_response;
    }

    private BrirotoSession m_session;
    private Invite m_invite;
    private boolean m_self;
    private String m_userId;
    private UserResponse m_response;


    /**
     * Incoming user response message.
     */
    private static class UserResponse extends MessageRecord
    {
        @Override
        public boolean onStart(int key)
        {
            boolean cont = true;
            switch (key)
            {
                case 1:
                    // Key 1 clears payload at its start, before a new reply is read.
                    payload.clearAll();
                    break;
            }
            return cont;
        }
        @Override
        public boolean onValue(int key, JsonStringReader source)
        {
            boolean cont = true;
            switch (key)
            {
                case 1:
                    if(text.equals("result")) {
                        // Under key 1 only result is read, into author, which handleResponse
                        // compares with ok.
                        author = source.readStringCopy(true);
                    }
                    break;
                case 2:
                    if(text.equals("name")) {
                        name = source.readStringCopy(false);
                    } else if(text.equals("avatar")) {
                        avatar = source.readStringCopy(false);
                    } else if(text.equals("account_created")) {
                        // Stored as a long; 0 stays when the field is absent, which handleResponse
                        // treats as no value.
                        accountCreated = source.getLongValue();
                    } else if(text.equals("time")) {
                        timestamp = source.getLongValue();
                    } else if(text.equals("error")) {
                        // The error and its detail go into sender and tag, inherited from the base
                        // record.
                        sender = source.readStringCopy(true);
                    } else if(text.equals("error_detail")) {
                        tag = source.readStringCopy(true);
                    }
                    break;
                case 3:
                    if(text.equals("favorites")) {
                        // Favorites are read only under key 3; a favorites field under any other
                        // key is ignored.
                        favorites = source.readStringCopy(false);
                    }
                    break;
            }

            // Always true, so parsing never stops early.
            return cont;
        }

        public String name;
        public String avatar;
        public long accountCreated = 0;
        public String favorites;
    }
}

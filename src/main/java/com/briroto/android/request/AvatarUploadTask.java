/*
 * Uploads the image buffer held by an AudioPlayer as a JPEG request body and records the returned
 * image URL on the given PermissionModel. The constructor copies the session's image cache and the
 * dispatcher's debug flag, id and token, and sets the model's type to 1. onPrepare builds the URL
 * and request, or cancels the task when there is no buffer. onResponse runs parseResponse to fill
 * m_result and m_error, then extracts the URL. onComplete reports to the session's notification
 * manager according to cancellation, failure, retry count or result, and onFailure reports a
 * failed finish while the session is started.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.AudioPlayer;
import com.briroto.android.hal.StringUtil;

class AvatarUploadTask extends Task
{
    //-------------------------------------------------------
    // Members
    //-------------------------------------------------------

    private BrirotoSession m_session;

    private ImageCache m_permissions;

    private PermissionModel m_ticket;

    private AudioPlayer m_avatar;

    private String m_authToken;

    private String m_token;

    private String m_sessionId;

    private boolean m_debug;

    private String m_avatarUrl;

    private String m_result;

    private String m_error;

    //-------------------------------------------------------
    // AvatarUploadTask
    //-------------------------------------------------------

    public AvatarUploadTask(BrirotoSession session, PermissionModel ticket, AudioPlayer avatar, String authToken)
    {
        // Retries are allowed, and onComplete only reports failure once retryCount passes 12, so
        // earlier unsuccessful attempts end without a notification.
        allowRetry = true;
        m_session = session;
        m_permissions = m_session.getImageCache();
        m_ticket = ticket;
        m_avatar = avatar;
        m_authToken = authToken;
        // The debug flag, id and token are copied once here, so later changes on the dispatcher do
        // not reach this task.
        TicketController controller = m_session.getEventDispatcher();
        m_debug = controller.isDebug();
        m_sessionId = controller.getId();
        m_token = controller.getToken();

        // modify avatar state
        m_ticket.setType(1);
    }

    //-------------------------------------------------------
    // Hooks
    //-------------------------------------------------------

    //.........................................................
    // Base Implementation
    //.........................................................

    @Override
    public void onPrepare()
    {
        // The URL is the scheme, then the session id, then users/self/upload_avatar. The debug
        // flag picks the secure scheme, so debug with id X gives the secure scheme followed by X
        // and users/self/upload_avatar.
        StringBuilder buffer = new StringBuilder(256);
        buffer.append(m_debug ? Config2.getSecureScheme() : Config2.getScheme());
        buffer.append(m_sessionId);
        buffer.append("users/self");
        buffer.append("/upload_avatar");

        // upload only when image data is available
        if (m_avatar.getBuffer() != null || (m_avatar.isPlaying() && m_avatar.getBuffer() != null))
        {
            request.open(buffer.toString());
            request.setHeader(StringUtil.staticString("Content-Type"), StringUtil.staticString("image/jpeg"));
            request.setMethod(2);
            // The request is authorised with the dispatcher token captured in the constructor, not
            // with the authToken argument. That argument is only stored as the model's name after
            // success, or passed to onAuthResult.
            setAuthToken(m_token);
            // The body is the player's buffer together with its current position.
            request.setBodyBytes(m_avatar.getBuffer(), m_avatar.getPosition());
        }
        else
        {
            // Without a buffer the task is flagged cancelled, and parseResponse(null) sets
            // m_result and m_error to failure, so onComplete takes the cancelled branch.
            cancelled = true;
            parseResponse(null);
        }
    }

    @Override
    public void onResponse()
    {
        // Only a succeeded request is parsed, and onComplete reads m_result and m_error only when
        // isSucceeded is true.
        if (isSucceeded())
        {
            Node root = JsonUtil.parse(request.getResponseText());
            parseResponse(root);

            if (m_result.equals("ok"))
            {
                // A missing response object, an empty type or an unknown type turns m_result into
                // failure. Because m_error stays failure as well, onComplete then reports
                // finish(false, false).
                Node response = root.get(StringUtil.staticString("response"));
                if (null == response)
                {
                    m_result = StringUtil.staticString("failure");
                    return;
                }

                String type = response.getString(StringUtil.staticString("type"));
                if (StringUtil.isEmpty(type))
                {
                    m_result = StringUtil.staticString("failure");
                    return;
                }

                // A type of user carries the URL under avatar, and a type of avatar carries it
                // under url.
                if (type.equals("user"))
                {
                    m_avatarUrl = response.getString(StringUtil.staticString("avatar"));
                }
                else if (type.equals("avatar"))
                {
                    m_avatarUrl = response.getString(StringUtil.staticString("url"));
                }
                else
                {
                    m_result = StringUtil.staticString("failure");
                    return;
                }

                // The player is stored in the cache under the returned URL before play() is called
                // on it.
                m_permissions.saveImage(m_avatarUrl, m_avatar);
                m_avatar.play();
            }
        }
    }

    @Override
    public void onComplete()
    {
        super.onComplete();

        // only notify if session still attached
        if (m_session.isStarted())
        {
            // A cancelled task reports finish(false, true), a failed request reports only after
            // its retries run out, and a succeeded request reports according to m_result.
            if (cancelled)
            {
                m_session.getNotificationManager().finish(false, true);
            }
            else if (!isSucceeded())
            {
                // With retryCount 12 nothing is reported here. At 13 the session is told of the
                // failure and fail() is called.
                if (retryCount > 12)
                {
                    // notify session of update failure
                    m_session.getNotificationManager().finish(false, false);

                    // shutdown update processing
                    fail();
                }
            }
            else
            {
                // On ok the model receives the returned URL, the player and the authToken as its
                // name.
                boolean succeeded = m_result.equals("ok");
                if (succeeded)
                {
                    // update avatar and state
                    m_ticket.setUrl(m_avatarUrl);
                    m_ticket.setImage(m_avatar);
                    m_ticket.setName(m_authToken);
                }
                else if (m_error.equals("oauth_token"))
                {
                    // need to re-auth, exit here
                    m_session.getNotificationManager().onAuthResult(m_token, m_avatar, m_authToken);
                    // This return skips finish, so onAuthResult on the notification manager
                    // handles this outcome instead.
                    return;
                }

                // Both arguments take succeeded: finish(true, true) on ok, and finish(false,
                // false) for any other result whose error is not oauth_token.
                m_session.getNotificationManager().finish(succeeded, succeeded);
            }
        }
    }

    @Override
    public void onFailure()
    {
        super.onFailure();

        if (m_session.isStarted())
        {
            // notify session of update failure
            m_session.getNotificationManager().finish(false, false);
        }
    }

    //-------------------------------------------------------
    // Private Methods
    //-------------------------------------------------------

    private void parseResponse(Node root)
    {
        // Both fields start as failure, so every path, including a null root, leaves them set. A
        // non-empty result replaces m_result, and meta.error replaces m_error only when the result
        // is not ok. For example, {result:fail, meta:{error:oauth_token}} gives m_result fail and
        // m_error oauth_token.
        m_result = StringUtil.staticString("failure");
        m_error = StringUtil.staticString("failure");

        if (null != root)
        {
            String value = root.getString(StringUtil.staticString("result"));
            if (!StringUtil.isEmpty(value))
            {
                m_result = value;

                if (!m_result.equals("ok"))
                {
                    Node node = root.get(StringUtil.staticString("meta"));
                    if (node != null)
                    {
                        value = node.getString(StringUtil.staticString("error"));
                        if (!StringUtil.isEmpty(value))
                        {
                            m_error = value;
                        }
                    }
                }
            }
        }
    }
}

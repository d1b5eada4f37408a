/*
 * Holds one notification as GroupJsonReader.readNotifications builds it: values go in through the
 * TicketEditor setters and come out through the CardEvent getters. Most setters store a field
 * other than the one their name suggests, and isNative is the only derived value, recomputed each
 * time the kind is set.
 */
package com.briroto.android.request;

import com.briroto.android.api.CardEvent;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

class NotificationRecord implements TicketEditor, CardEvent
{
    public NotificationRecord()
    {
        // Until setNote runs a record reports native; readNotifications calls setNote for every
        // record, so records built there have the flag match their kind.
        _nativeFlag = true;
        _lastModified = 0;
        _createdTime = 0;
    }

    @Override
    public String getId()
    {
        return _id;
    }

    @Override
    public String getType()
    {
        return _type;
    }

    @Override
    public String getCardId()
    {
        return _cardId;
    }

    @Override
    public String getMemberId()
    {
        return _memberId;
    }

    @Override
    public String getUserId()
    {
        return _userId;
    }

    @Override
    public String getKind()
    {
        return _kind;
    }

    @Override
    public boolean isNative()
    {
        return _nativeFlag;
    }

    @Override
    public Node getData()
    {
        return _data;
    }

    @Override
    public long getLastModified()
    {
        return _lastModified;
    }

    @Override
    public long getCreatedTime()
    {
        return _createdTime;
    }

    @Override
    public long getTime()
    {
        // The event time is the creation time, not the last-modified time.
        return _createdTime;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Editor
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void setTitle(String title)
    {
        // Stores the notification id; readNotifications passes the JSON id here.
        _id = title;
    }

    @Override
    public void setNote(String note)
    {
        _kind = note;
        // Only a kind equal to "native" sets the flag; the check reruns on every call, so a later
        // kind overrides an earlier result.
        _nativeFlag = StringUtil.isEqual(StringUtil.literal("native"), _kind);
    }

    @Override
    public void setPhone(String category)
    {
        _type = category;
    }

    @Override
    public void setEmail(String email)
    {
        _cardId = email;
    }

    @Override
    public void setUrl(String url)
    {
        _userId = url;
    }

    @Override
    public void setCode(String code)
    {
        _memberId = code;
    }

    @Override
    public void setDestination(Node destination)
    {
        _data = destination;
    }

    @Override
    public void setStartTime(long time)
    {
        // Start time feeds last modified and end time feeds created time, matching
        // readNotifications, which passes last_modified to setStartTime and created_time to
        // setEndTime.
        _lastModified = time;
    }

    @Override
    public void setEndTime(long time)
    {
        _createdTime = time;
    }

    private String _id;
    private String _type;
    private String _cardId;
    private String _memberId;
    private String _userId;
    private String _kind;
    private boolean _nativeFlag;
    private Node _data;
    private long _lastModified;
    private long _createdTime;
}

/*
 * Holds a trigger on a ticket: a threshold, a transition value and an ETA ticket, with the common
 * ticket fields kept in a Ticket2. Getters for id, name, rank, payload, titles, selection and
 * ticket pass straight through to that Ticket2. writeTo and readFrom store those fields plus
 * thrshld, trns and the ETA ticket id under etatckt. After readFrom only that id is known, until
 * setEtaTicket supplies the Ticket object.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.api.Payload;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.StringUtil;

class ProximityTrigger implements MemberSink
{
    public ProximityTrigger()
    {
        // An empty trigger for readFrom to fill; threshold, transition and ETA ticket stay unset
        // until then.
        _state = new Ticket2(3);
    }

    public ProximityTrigger(String id, boolean selected, Ticket ticket, long thrshld, int trns, Ticket target)
    {
        _state = new Ticket2(3, id, selected, ticket);
        _thrshld = thrshld;
        _trns = trns;
        _target = target;
        // The target's id is cached here, so target must not be null.
        _etaTicketId = _target.getId();
    }

    @Override
    public String getId()
    {
        return _state.getId();
    }

    @Override
    public String getName()
    {
        return _state.getName();
    }

    @Override
    public int getRank()
    {
        return _state.getRank();
    }

    @Override
    public Payload getTmc()
    {
        // getTmc and getPayload return the same payload.
        return _state.getPayload();
    }

    @Override
    public Payload getPayload()
    {
        return _state.getPayload();
    }

    @Override
    public String getTitle()
    {
        return _state.getTitle();
    }

    @Override
    public String getSubtitle()
    {
        return _state.getSubtitle();
    }

    @Override
    public boolean isSelected()
    {
        return _state.isSelected();
    }

    @Override
    public Ticket getTicket()
    {
        return _state.getTicket();
    }

    @Override
    public Ticket getEtaTicket()
    {
        return _target;
    }

    @Override
    public long getThreshold()
    {
        return _thrshld;
    }

    @Override
    public int getTransition()
    {
        return _trns;
    }

    @Override
    public String getEtaTicketId()
    {
        return _etaTicketId;
    }

    @Override
    public void setTicket(Ticket ticket)
    {
        // Replaces the ETA ticket, not the ticket held in _state, and leaves _etaTicketId
        // unchanged.
        setEtaTicket(ticket);
    }

    @Override
    public void setEtaTicket(Ticket ticket)
    {
        _target = ticket;
    }

    @Override
    public void writeTo(Node dst, int options)
    {
        _state.writeTo(dst, options);

        dst.putLong(StringUtil.literal("thrshld"), _thrshld);
        dst.putLong(StringUtil.literal("trns"), _trns);
        // The etatckt key is written only when a target is set, and it comes from the target
        // rather than the cached _etaTicketId.
        if (_target != null)
        {
            dst.putString(StringUtil.literal("etatckt"), _target.getId());
        }
    }

    @Override
    public void readFrom(Node src)
    {
        _state.readFrom(src);
        _thrshld = src.getLong(StringUtil.literal("thrshld"));
        // trns is stored as a long and narrowed to int on read.
        _trns = (int)src.getLong(StringUtil.literal("trns"));
        _etaTicketId = src.getString(StringUtil.literal("etatckt"));
    }

    private Ticket2 _state;
    private long _thrshld;
    private int _trns;
    private String _etaTicketId;
    private Ticket _target;
}

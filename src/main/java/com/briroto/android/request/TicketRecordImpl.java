/*
 * Pairs a RecordImpl with a Share ticket and mirrors the ticket into the record's place node as
 * JSON. setState pushes a change to the server: it stores the ticket, merges PoiJsonMapper's JSON
 * for it into the place node, finds the card by the record's id through the bound session and
 * sends that JSON with a CardObjectsTask. The other record methods pass through to the wrapped
 * RecordImpl.
 */
package com.briroto.android.request;

import com.briroto.android.api.ExtendedShareKeys;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Share;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/* package */ class TicketRecordImpl implements PlaceSink {

    private MessageSink record = new RecordImpl();
    private Share ticket;

    public TicketRecordImpl() {
        // Without a ticket the field holds an empty PoiData rather than null.
        ticket = new PoiData();
    }

    public TicketRecordImpl(Share t) {
        record.setDescription(ExtendedShareKeys.poi());
        // As in InviteRecordImpl, type is read back through getSubtitle, so it equals
        // ExtendedShareKeys.poi().
        record.getPlace().put(Builder.key("type"), record.getSubtitle());
        ticket = t;
        Node obj = PoiJsonMapper.toJson(ticket, true);
        record.getPlace().merge(obj, true);
    }

    @Override
    public Share getState() {
        return ticket;
    }

    @Override
    public void setState(Share t) {
        // getTitle is the label; while it is null setState does nothing, not even storing the
        // ticket.
        String id = record.getTitle();
        if (id != null) {
            // Update record
            setTicket(t);
            Node obj = PoiJsonMapper.toJson(ticket, true);
            record.getPlace().merge(obj, true);

            // Update message on server
            AccountSink card = (AccountSink)(record.getContext().getSender().findById(record.getColor()));
            // The card is found by record.getColor(), which is the id given to bind or setId, via
            // the session's sender. bind must have run first, since getContext() is dereferenced
            // here.
            CardObjectsTask task = new CardObjectsTask(record.getContext(),
                                                       card,
                                                       StringUtil.wrapThis(this),
                                                       obj);
            task.send();
        }
    }

    @Override
    public void setTicket(Share t) {
        // Sets the field only; the place node keeps the old JSON until setState merges new JSON.
        ticket = t;
    }

    /**
     * Dropping the record's own ticket leaves the empty PoiData in its place, as with no ticket.
     */
    @Override
    public void removeShare(Share t) {
        // Compared by reference, so an equal but distinct Share leaves the ticket as it is.
        if (ticket == t) {
            ticket = new PoiData();
        }
    }

    @Override
    public Node getPlace() {
        return record.getPlace();
    }

    @Override
    public void bind(BrirotoSession s, String id) {
        record.bind(s, id);
    }

    @Override
    public void setPayload(Node n) {
        record.setPayload(n);
    }

    @Override
    public String getTitle() {
        return record.getTitle();
    }

    @Override
    public void setId(String str) {
        record.setId(str);
    }

    @Override
    public String getSubtitle() {
        return record.getSubtitle();
    }

    @Override
    public void setLabel(String str) {
        record.setLabel(str);
    }

    @Override
    public String getIconUrl() {
        return record.getIconUrl();
    }

    @Override
    public void setDescription(String str) {
        record.setDescription(str);
    }

    @Override
    public String getNote() {
        return record.getNote();
    }

    @Override
    public void setIcon(String str) {
        record.setIcon(str);
    }

    @Override
    public String getColor() {
        return record.getColor();
    }

    @Override
    public void setUrl(String str) {
        record.setUrl(str);
    }

    @Override
    public void detach() {
        record.detach();
    }

    @Override
    public Briroto getContext() {
        return record.getContext();
    }
}

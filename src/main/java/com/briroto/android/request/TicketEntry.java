package com.briroto.android.request;

import com.briroto.android.api.Header;
import com.briroto.android.api.Payload;
import com.briroto.android.api.Ticket;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Icon;
import com.briroto.android.core.LatLng;
import com.briroto.android.core.Node;
import com.briroto.android.core.Region;
import com.briroto.android.hal.StringUtil;

//! @cond INTERNAL
class TicketEntry implements Header  {
    @Override
    public String getId() {
        return base.getId();
    }

    @Override
    public String getName() {
        return base.getName();
    }

    @Override
    public int getRank() {
        return base.getRank();
    }

    @Override
    public Payload getTmc() {
        return base.getPayload();
    }

    @Override
    public Payload getPayload() {
        return base.getPayload();
    }

    @Override
    public String getTitle() {
        return base.getTitle();
    }

    @Override
    public String getSubtitle() {
        return base.getSubtitle();
    }

    @Override
    public boolean isSelected() {
        return base.isSelected();
    }

    @Override
    public Ticket getTicket() {
        return base.getTicket();
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public int getTransport() {
        return transport;
    }

    @Override
    public Icon getIcon() {
        return region;
    }

    @Override
    public int getPosition() {
        return transport;
    }

    //  Constructor.
    public TicketEntry()  {
        //  Initialize.
        base = new Ticket2(1);
        // A default entry has no region, so writeTo leaves out the rgn key.
        transport = 2;
    }
    public TicketEntry(String id, boolean selected, Ticket ticket, LatLng origin, double radius, int transport)  {
        //  Initialize.
        base = new Ticket2(1, id, selected, ticket);
        // The region uses the entry id as its own identifier and needs a non-null origin.
        region = new LocationPoint(origin.getLatitude(), origin.getLongitude(), radius, 0, base.getId());
        this.transport = transport;
    }

    //  Writes all items to the supplied Node tree.
    @Override
    public void writeTo(Node msg, int options)  {
        //  Write out the rest of our fields.
        base.writeTo(msg, options);

        //  Now write out the region.
        if (region != null)  {
            Node node = Builder.createNode(2);
            region.writeTo(node, options);
            msg.put(StringUtil.literal("rgn"), node);
        }

        //  Append the transport.
        msg.put(StringUtil.literal("trns"), transport);
    }

    //  Reads values from the Node tree.
    @Override
    public void readFrom(Node msg)  {
        //  Read out the rest of our fields.
        base.readFrom(msg);

        //  Next read out the region if it exists.
        Node rgn = msg.get(StringUtil.literal("rgn"));
        if (rgn != null)  {
            // A placeholder region with NaN values is built first and then filled by readFrom.
            region = new LocationPoint(Double.NaN, Double.NaN, Double.NaN, 0, null);
            region.readFrom(rgn);
        }

        //  Read out the transport.
        transport = (int)msg.getLong(StringUtil.literal("trns"));
    }

    //  ------------------------------------------------------------------------
    //  MEMBERS
    //  ------------------------------------------------------------------------
    private Ticket2 base;                                    //! The underlying entry.
    private int                                             transport;                                          //! The transport we should execute the entry on.
    private Region   region;                                    //! The region associated with this entry.
}
//! @endcond

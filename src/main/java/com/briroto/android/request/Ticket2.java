/*
 * Describes a typed item that gets a unique id at construction, plus an optional name, a selected
 * flag, a payload and an attached ticket. Title and subtitle are simply the name and the id.
 * writeTo stores these under short keys, omitting an empty id or name and any null payload or
 * ticket. readFrom restores the scalar fields and rebuilds the ticket through the factory.
 */
package com.briroto.android.request;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Destination;
import com.briroto.android.api.Item;
import com.briroto.android.api.Payload;
import com.briroto.android.hal.StringUtil;

class Ticket2 implements Item
{
    //--------------------------------------------------------------------------
    // Interface: Item
    //--------------------------------------------------------------------------

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getRank() {
        // The rank is the type value given at construction or read from a node.
        return type;
    }

    @Override
    public Payload getPayload() {
        return tmc;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getSubtitle() {
        return getId();
    }

    @Override
    public boolean isSelected() {
        // The selected state is the async flag.
        return async;
    }

    @Override
    public com.briroto.android.api.Ticket getTicket() {
        return ticket;
    }

    //--------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------

	public Ticket2(int type) {
	    // Name and ticket stay null and async stays false with this constructor.
	    id = com.briroto.android.hal.Ticket.getUniqueId();
		this.type = type;
	}

	public Ticket2(int type, String name, boolean async, com.briroto.android.api.Ticket ticket) {
		this.type = type;
        id = com.briroto.android.hal.Ticket.getUniqueId();
		this.name = name;
		this.async = async;
		this.ticket = ticket;
	}

    @Override
    public void writeTo(Node output, int contextId) {
        output.put(StringUtil.staticString("type"), type);
        output.put(StringUtil.staticString("asnd"), async);
        // Id and name are skipped when empty, so a node written from an item without a name has no
        // "name" key.
        if (!StringUtil.isEmpty(id)) {
            output.put(StringUtil.staticString("id"), id);
        }
        if (!StringUtil.isEmpty(name)) {
            output.put(StringUtil.staticString("name"), name);
        }
        if (tmc != null) {
            Node tmcInfo = Builder.create(2);
            tmc.writeTo(tmcInfo, contextId);
            output.put(StringUtil.staticString("tmc"), tmcInfo);
        }
        if (ticket != null) {
            // The attached ticket has to be an instance of this package's Ticket class or the cast
            // throws.
            Ticket t = (Ticket) ticket;
            Node ticketInfo = Builder.create(2);
            t.writeTo(ticketInfo, contextId);
            output.put(StringUtil.staticString("tckt"), ticketInfo);
        }
    }

    @Override
    public void readFrom(Node input) {
        // Type, async, id and name are overwritten from the node; the payload field is left
        // unchanged.
        type = (int) input.getLong(StringUtil.staticString("type"));
        async = input.getBool(StringUtil.staticString("asnd"));
        id = input.getString(StringUtil.staticString("id"));
        name = input.getString(StringUtil.staticString("name"));
        Node tmcInfo = input.get(StringUtil.staticString("tmc"));
        if (tmcInfo != null) {
            // TMC data is not read back.
        }
        Node ticketInfo = input.get(StringUtil.staticString("tckt"));
        if (ticketInfo != null) {
            // A blank message is made through the factory with type 0 and no text or destination,
            // cast to this package's Ticket, and then filled from the stored node.
            Ticket t = (Ticket)ApiFactory.newMessage(0, (String) null, (Destination) null);
            t.readFrom(ticketInfo);
            ticket = t;
        }
    }

	//--------------------------------------------------------------------------
	// Private Data
	//--------------------------------------------------------------------------

	private int type;
	private boolean async;
	private String id;
	private String name;
	private Payload tmc;
	private com.briroto.android.api.Ticket ticket;
}

/*
 * Carries one account's name, id and type and turns them into a ticket: getAddress builds a new
 * message ticket on each call, holding a single event record made from those three values.
 */
package com.briroto.android.request;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Ticket;

class AddressEntry implements AccountInfo
{
    public AddressEntry(String name, String id, int type)
    {
        _name = name;
        _id = id;
        _type = type;
    }

    public String getName()
    {
        return _name;
    }

    public String getId()
    {
        return _id;
    }

    public int getType()
    {
        return _type;
    }

    @Override
    public Ticket getAddress()
    {
        // The cast on the next line expects ApiFactory.newMessage to return an InternalTicket.
        Ticket ticket = ApiFactory.newMessage(0, null, null);
        ((InternalTicket)ticket).addRecord(ApiFactory.newEvent(_type, _name, _id));
        return ticket;
    }

    private String _name;
    private String _id;
    private int _type;
}

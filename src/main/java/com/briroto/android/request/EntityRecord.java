package com.briroto.android.request;

import com.briroto.android.api.Sender;

/**
 * A Person record; the normalized fields sit next to the raw values they come from.
 */
public class EntityRecord extends Person
{
    public EntityRecord(){}

    public EntityRecord(String name, Sender sender)
    {
        this._name = name;
        this._sender = sender;
    }

    public EntityRecord(long id, String address, String contact, String name, String phone)
    {
    	this._id = id;
        this._address = address;
        // Each normalized value is computed from the raw value assigned on the line before, so
        // each pair stays in this order.
        this._normalizedAddress = normalize(this._address);
        this._contact = contact;
        this._normalizedContact = normalize(this._contact);
        this._name = name;
        this._normalizedName = normalize(this._name);
        this._phone = phone;
        this._normalizedPhone = normalize(this._phone);
    }

    /**
	 * Initializes the contact with data from the source.
	 *
	 * @param source	source contact to initialize from
	 *
	 * @return	Initialized contact
	 */
    public static EntityRecord fromSource(Contact source)
    {
    	// Copies the normalized values as stored in the source instead of computing them again, so
    	// the copy matches the source even if normalize would give a different result.
    	EntityRecord dest = new EntityRecord();
    	dest._id = source.getId();
    	dest._address = source.getAddress();
    	dest._normalizedAddress = source.getNormalizedAddress();
    	dest._contact = source.getContact();
    	dest._normalizedContact = source.getNormalizedContact();
    	dest._name = source.getName();
    	dest._normalizedName = source.getNormalizedName();
    	dest._phone = source.getPhone();
    	dest._normalizedPhone = source.getNormalizedPhone();
    	dest._sender = source.getSender();
    	return dest;
    }
}

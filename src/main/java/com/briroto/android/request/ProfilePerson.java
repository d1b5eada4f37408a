/*
 * Presents an arrival as a Person: the sender is taken once at construction, while the email is
 * read from the arrival's name on each call.
 */
package com.briroto.android.request;

import com.briroto.android.api.Arrival;

class ProfilePerson extends Person
{
    public ProfilePerson(Arrival item)
    {
        _arrival = item;
        _sender = item.getSender();
    }

    public String getEmail()
    {
        return _arrival.getName();
    }

    public Arrival getSource()
    {
        return _arrival;
    }

    private Arrival _arrival;
}

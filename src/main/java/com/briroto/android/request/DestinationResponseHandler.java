/*
 * Streaming JSON handler that fills a Ticket, a TicketGroup and a group name from callbacks keyed
 * by nesting depth. onKey remembers the latest key, and onValue matches it with the depth: depth 2
 * holds the reference, depth 3 the contact and ticket fields, depth 4 the fields of a nested
 * "destination" or "recipient" object. onStartObject at depth 4 picks which of the two is being
 * read, and onStart at depth 4 turns the collected fields into a Place or an Invitation on the
 * ticket. When onStart reaches the target depth, the handler pops the stack it was given.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.DefaultJsonHandler;
import com.briroto.android.b.json.JsonStateStack;
import com.briroto.android.b.json.JsonStringReader;

/*package*/ class DestinationResponseHandler extends DefaultJsonHandler
{
    public DestinationResponseHandler(JsonStateStack userStack, int targetState)
    {
        // Init the group.
        _listener = userStack;
        _doneState = targetState;
        ticket = new TicketImpl(false);
        contact = new TicketManager();

        // Needed for destination.
        _isDestination = false;
        _isRecipient = false;
        // NaN marks coordinates not yet read, so a destination without lat or lng yields a Place
        // carrying NaN.
        _lat = Double.NaN;
        _lon = Double.NaN;
    }

    //  Public methods
    @Override
    public boolean onKey(int mode, String value)
    {
        // Every value and nested object is matched against this key, so each value must follow its
        // key.
        _currentKey = value;
        return true;
    }

    @Override
    public boolean onEndArray(int index)
    {
        return true;
    }

    @Override
    public boolean onValue(int index, JsonStringReader value)
    {
        switch (index)
        {
            case 2:
                if (_currentKey.equals("reference"))
                {
                    groupName = value.readStringCopy(true);
                }
                break;

            case 3:
                if (_currentKey.equals("id"))
                {
                    String id = value.readStringCopy(true);
                    contact.setLabel(id);
                }
                else if (_currentKey.equals("name"))
                {
                    String name = value.readStringCopy(false);
                    contact.setDescription(name);
                }
                else if (_currentKey.equals("avatar"))
                {
                    // Set the avatar.
                    String avatar = value.readStringCopy(false);
                    // The cast requires getUser to return a PermissionModel; anything else throws
                    // ClassCastException.
                    PermissionModel model = (PermissionModel)contact.getUser();
                    model.setUrl(avatar);
                }
                else if (_currentKey.equals("duration"))
                {
                    // Duration.
                    long duration = value.getLongValue();
                    // The long is narrowed to int, so values beyond int range wrap: 3000000000
                    // becomes -1294967296.
                    ticket.setFlags((int)duration);
                }
                else if (_currentKey.equals("end_time"))
                {
                    // Eta.
                    long eta = value.getLongValue();
                    ticket.setEnabledAt(eta, true);
                }
                else if (_currentKey.equals("message"))
                {
                    // Message.
                    String message = value.readStringCopy(false);
                    ticket.setName(message);
                }
                break;

            case 4:
                // "name" serves both nested kinds: the place name for a destination, the invite
                // name for a recipient.
                if (_currentKey.equals("name"))
                {
                    _destName = value.readStringCopy(false);
                }
                else if (_currentKey.equals("lat"))
                {
                    // Latitude.
                    _lat = value.getDoubleValue();
                }
                else if (_currentKey.equals("lng"))
                {
                    // Longitude.
                    _lon = value.getDoubleValue();
                }
                // This chain is separate from the one above, but the keys differ, so at most one
                // branch in this case runs.
                if (_currentKey.equals("type"))
                {
                    _inviteType = value.readStringCopy(true);
                }                
                else if (_currentKey.equals("address"))
                {
                    _inviteAddr = value.readStringCopy(false);
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onStartObject(int index)
    {
        if (4 == index)
        {
            // Started a nested object.
            _destName = null;
            if (_currentKey.equals("destination"))
            {
                // Exactly one flag is set for these two keys; any other key leaves both as they
                // were.
                _isDestination = true;
                _isRecipient = false;
            }
            else if (_currentKey.equals("recipient"))
            {
                _isDestination = false;
                _isRecipient = true;
            }
        }
        return true;
    }

    @Override
    public boolean onStart(int index)
    {
        if (4 == index)
        {
            if (_isDestination)
            {
                // Uses the coordinates and name that onValue collected for this object.
                Place place = new Place(_lat, _lon, _destName);
                ticket.setDest(place);
            }
            else if (_isRecipient)
            {
                // The invite type comes as a string.
                int type = Invitation.typeFromName(_inviteType);
                Invitation invite = new Invitation(type, null, _destName, _inviteAddr);
                ticket.addInvite(invite);
            }
        }
        else if (index == _doneState)
        {
            // Checked only when the depth is not 4, since depth 4 is handled above.
            _listener.pop();
        }
        return true;
    }

    //  Public members
    public Ticket ticket;
    public TicketGroup contact;
    public String groupName;

    //  Private members
    private String _destName;
    private String _inviteType;
    private String _inviteAddr;
    private JsonStateStack _listener;
    private String _currentKey;
    private int _doneState;
    private boolean _isDestination;
    private boolean _isRecipient;
    private double _lat;
    private double _lon;
}

/*
 * Streaming JSON handler that records the "group" value at depth 2 and, at depth 3, a contact's
 * id, name and avatar, matching each value against the key last given to onKey. When onStart
 * reaches the target depth it pops the stack it was given.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.DefaultJsonHandler;
import com.briroto.android.b.json.JsonStateStack;
import com.briroto.android.b.json.JsonStringReader;

/*package*/ class GroupResponseHandler extends DefaultJsonHandler
{
    public GroupResponseHandler(JsonStateStack userStack, int targetState)
    {
        _listener = userStack;
        _doneState = targetState;
        // contact is declared as Invite but built as a TicketManager, which compiles only because
        // TicketManager is assignable to Invite.
        contact = new TicketManager();
    }

    //  Public methods
    @Override
    public boolean onKey(int mode, String value)
    {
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
                if (_currentKey.equals("group"))
                {
                    groupId = value.readStringCopy(true);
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
                    String avatar = value.readStringCopy(false);
                    // The cast requires getProfile to return a PermissionModel, otherwise
                    // ClassCastException.
                    PermissionModel model = (PermissionModel)contact.getProfile();
                    model.setUrl(avatar);
                }
                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onStart(int index)
    {
        // Any depth other than the target is ignored.
        if (index == _doneState)
        {
            _listener.pop();
        }
        return true;
    }

    //  Public members
    public Invite contact;
    public String groupId;

    //  Private members
    private JsonStateStack _listener;
    private String _currentKey;
    private int _doneState;
}

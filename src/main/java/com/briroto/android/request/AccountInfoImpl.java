/*
 * Holds one linked-account record: a name plus kind, status, id, username, display name, auth flag
 * and error, read through getters and written through setters. Integer fields start at 0 and
 * reference fields at null, and mergeFrom treats both as "unset". Merging copies only the set
 * fields from another record that has the same name. getType returns the same value as getKind,
 * and getAddress wraps kind, name and id into a ticket holding one event record.
 */
package com.briroto.android.request;

import com.briroto.android.api.ApiFactory;
import com.briroto.android.api.Message2;
import com.briroto.android.api.Ticket;
import com.briroto.android.hal.StringUtil;

class AccountInfoImpl implements AccountInfo {

    //
    //  Public methods
    //

    public AccountInfoImpl(String name) {
        // Only the name is given here; 0 marks the integer fields as unknown until a setter or a
        // merge fills them.
        _name = name;
        _kind = 0;
        _status = 0;
        _authEnabled = 0;
    }

    //
    //  AccountInfo methods
    //

    public String getName() {
        return _name;
    }

    public int getKind() {
        return _kind;
    }

    public int getStatus() {
        return _status;
    }

    public String getId() {
        return _id;
    }

    public String getUsername() {
        return _username;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public Message2 getError() {
        return _error;
    }

    public int getAuthEnabled() {
        return _authEnabled;
    }
    
    //
    //  AccountInfoSink methods
    //
    
    public void setName(String name) {
        _name = name;
    }
    
    public void setKind(int kind) {
        _kind = kind;
    }

    public void setStatus(int status) {
        _status = status;
    }
    
    public void setId(String id) {
        _id = id;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }
    
    public void setAuthEnabled(int authEnabled) {
        _authEnabled = authEnabled;
    }

    public void setError(Message2 error) {
        _error = error;
    }
    
    public void mergeFrom(AccountInfoImpl other) {
        // A record for a different name changes nothing, so callers can merge without first
        // checking that the names match.
        if (StringUtil.isEqual(_name, other.getName())) {
            int kind = other.getKind();
            // Zero in the other record means unset, so its kind never wipes ours: if ours is 2, an
            // incoming 0 keeps 2, while an incoming 1 overwrites it with 1.
            if (0 != kind) {
                _kind = kind;
            }
            
            int status = other.getStatus();
            if (0 != status) {
                _status = status;
            }
            
            String id = other.getId();
            // Null in the other record never clears our value; only a non-null id replaces it.
            if (null != id) {
                _id = id;
            }
            
            String username = other.getUsername();
            if (null != username) {
                _username = username;
            }
            
            String displayName = other.getDisplayName();
            if (null != displayName) {
                _displayName = displayName;
            }

            int authEnabled = other.getAuthEnabled();
            if (0 != authEnabled) {
                _authEnabled = authEnabled;
            }
            
            Message2 error = other.getError();
            // An error already held is kept when the other record has none, so a merge never
            // clears an error.
            if (null != error) {
                _error = error;
            }
        }
    }

    //
    //  Private properties
    //
    
    private int _kind;
    private int _status;
    private String _id;
    private String _username;
    private String _displayName;
    private int _authEnabled;
    private Message2 _error;
    private String _name;

    /**
     * Returns the kind, the same value getKind gives.
     */
    public int getType() {
        return _kind;
    }

    public Ticket getAddress() {
        // The same single-event ticket AddressEntry builds from its type, name and id.
        Ticket ticket = ApiFactory.newMessage(0, null, null);
        ((InternalTicket) ticket).addRecord(ApiFactory.newEvent(_kind, _name, _id));
        return ticket;
    }
}

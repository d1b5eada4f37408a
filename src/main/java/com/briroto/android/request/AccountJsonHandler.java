/*
 * Parse handler that fills one AccountInfoImpl from the key/value pairs found at one nesting
 * depth, pushed onto a shared JsonStateStack by a parent parser. onKey remembers the latest key
 * and onValue maps it onto a setter. When onStart reports the handler's own depth, the handler
 * pops itself, so later callbacks go to the previous handler.
 */
package com.briroto.android.request;

import com.briroto.android.b.json.DefaultJsonHandler;
import com.briroto.android.b.json.JsonStateStack;
import com.briroto.android.b.json.JsonStringReader;

class AccountJsonHandler extends DefaultJsonHandler {

    //
    //  Public methods
    //

    public AccountJsonHandler(JsonStateStack stack, int depth, AccountInfoImpl account) {
        _stack = stack;
        _depth = depth;
        _account = account;
    }

    //
    //  JsonHandler methods
    //

    public boolean onStartObject(int paramCount) {
        return true;
    }

    public boolean onStart(int paramCount) {
        // Only a count equal to the depth given at construction pops the handler; other depths
        // leave it on the stack.
        if (_depth == paramCount) {
            _stack.pop();
        }
        return true;
    }

    public boolean onValue(int paramCount, JsonStringReader reader) {
        // Values at other depths, or arriving when no account was supplied, are ignored; _key
        // holds the key from the most recent onKey call.
        if ((_depth == paramCount) && (null != _account)) {
            String value;
            // The "type" key fills the name, not the kind.
            if (_key.equals("type")) {
                _account.setName(reader.readStringCopy(true));
            } else if (_key.equals("id")) {
                _account.setId(reader.readStringCopy(true));
            } else if (_key.equals("username")) {
                _account.setUsername(reader.readStringCopy(true));
            } else if (_key.equals("displayname")) {
                // Unlike the other strings, the display name is read with false as the flag.
                _account.setDisplayName(reader.readStringCopy(false));
            } else if (_key.equals("status")) {
                value = reader.readString(true);
                // "ok" maps to status 1 and "refresh_required" to 2; any other string leaves the
                // status unchanged, which is 0 on a fresh record.
                if (value.equals("ok")) {
                    _account.setStatus(1);
                } else if (value.equals("refresh_required")) {
                    _account.setStatus(2);
                }
            } else if (_key.equals("auth_enabled")) {
                // True maps to 1 and false to 2, so 0 still means the key was absent.
                if (reader.getBooleanValue()) {
                    _account.setAuthEnabled(1);
                } else {
                    _account.setAuthEnabled(2);
                }
            }
        }
        return true;
    }

    public boolean onKey(int paramCount, String key) {
        _key = key;
        return true;
    }

    //
    //  Private properties
    //
    
    private String _key;
    private AccountInfoImpl _account;
    private int _depth;
    private JsonStateStack _stack;
}

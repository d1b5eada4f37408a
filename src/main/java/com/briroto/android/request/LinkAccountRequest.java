/*
 * Request that links an account for the current user. It builds the path
 * users/self/linked_accounts/<name>/link, sends the node's JSON as the body, and parses the reply
 * with LinkResponse. LinkResponse stores the result in author, the error code in sender and the
 * detail in tag, and hands the nested "account" object to an AccountJsonHandler. onResponse then
 * reports either the added account or a failure record to the session manager.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil;
import com.briroto.android.hal.StringUtil;

class LinkAccountRequest extends BaseRequest {

    //
    //  Response parser
    //

    public static class LinkResponse extends MessageRecord {
        //
        //  Public methods
        //

        public boolean onStartObject(int paramCount) {
            // An "account" object at depth 3 gets a fresh record of kind 2. A handler for that
            // depth is pushed on the payload stack, so the account's fields land in the record
            // until the handler pops itself.
            if ((3 == paramCount) && (text.equals("account"))) {
                account = new PointSinkImpl(null);
                account.setKind(2);
                payload.push(new AccountJsonHandler(payload, paramCount, account));
            }
            return true;
        }

        public boolean onStart(int paramCount) {
            // At depth 1 this parser pops itself off the payload stack.
            if (1 == paramCount) {
                payload.pop();
            }
            return true;
        }

        public boolean onValue(int paramCount, JsonStringReader reader) {
            switch (paramCount) {
            case 1:
                // The top-level "result" goes into author, and the depth-2 keys time, error and
                // error_detail go into timestamp, sender and tag.
                if (text.equals("result")) {
                    author = reader.readStringCopy(true);
                }
                break;

            case 2:
                if (text.equals("time")) {
                    timestamp = reader.getLongValue();
                } else if (text.equals("error")) {
                    sender = reader.readStringCopy(true);
                } else if (text.equals("error_detail")) {
                    tag = reader.readStringCopy(true);
                }
                break;
            }
            return true;
        }

        //
        //  Properties
        //

        public PointSinkImpl account = null;
    }

    //
    //  Public methods
    //

    public LinkAccountRequest(BrirotoSession session, PointSink info, Node node, boolean force) {
        _session = session;
        _account = info;
        // The name is read once here and used later to build the path.
        _key = info.getName();
        _node = node;
        _force = force;
        _response = new LinkResponse();
        response = _response;
    }
    
    //
    //  RequestItem impl
    //

    public boolean appendPath(StringBuilder builder) {
        builder.append("users/self/linked_accounts/");
        // URL-encoding keeps a name with reserved characters inside a single path segment.
        builder.append(StringUtil.urlEncode(_key));
        builder.append("/link");
        // Returns true only when a query string was appended.
        if (_force) {
            builder.append("?force=true");
            return true;
        }
        return false;
    }

    public int getMethod() {
        return 2;
    }
    
    public String getBody() {
        // The body is serialised once and cached; an empty cached body is serialised again.
        if (!StringUtil.isEmpty(_body)) {
            return _body;
        }
        _body = JsonUtil.toJson(_node);
        return _body;
    }

    public boolean onResponse() {
        PointListSink links = _session.getSessionManagerImpl();
        // Success needs both result "ok" and a parsed account object.
        if (_response.author.equals("ok") && (null != _response.account)) {
            //  Store the linked account
            links.onAccountAdded(_account, _response.account);
            return true;
        } else {
            // A failure record is named after the requested account and given state 3.
            PointSink dummy = new PointSinkImpl(_account.getName());
            dummy.setState(3);
            // Error codes map as follows: invalid_argument to 2, existing_link to 6, link_mismatch
            // to 5, link_failed to 4, and anything else to 1.
            if (_response.sender.equals("invalid_argument")) {
                dummy.setError(new ErrorInfo(2, _response.sender, _response.tag));
            } else if (_response.sender.equals("existing_link")) {
                dummy.setError(new ErrorInfo(6, _response.sender, _response.tag));
            } else if (_response.sender.equals("link_mismatch")) {
                dummy.setError(new ErrorInfo(5, _response.sender, _response.tag));
            } else if (_response.sender.equals("link_failed")) {
                dummy.setError(new ErrorInfo(4, _response.sender, _response.tag));
            } else {
                dummy.setError(new ErrorInfo(1, _response.sender, _response.tag));
            }
            links.onAccountFailed(_account, dummy);
            return false;
        }
    }

    public void reset() {
        // Both fields are replaced together so that a retry parses into an empty response, and the
        // base class's response points to the same parser.
        _response = new LinkResponse();
        response = _response;
    }

    //
    //  Protected properties
    //

    protected String _key;
    protected Node _node;
    protected boolean _force;
    protected String _body;
    protected PointSink _account;
    protected BrirotoSession _session;
    protected LinkResponse _response;
}

/*
 * Requests a pairing code for the session's API key. The parser stores fields by key name,
 * whatever the value type. When the result is "ok", the code and expiry are written into the
 * caller's results node and the code is set as the account owner. Otherwise an ErrorInfo is built
 * from the error text and detail, recorded on the account and passed to the callback. The callback
 * is only invoked on the failure path.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonStringReader;

class PairingRequest extends BaseRequest
{
    public PairingRequest(BrirotoSession session,
            TicketListener2 callback,
            Node results)
    {
        super();
        account_ = (GroupControl)session.getAccountManager();
        callback_ = callback;
        key_ = session.getApiKey();
        parser_ = new PairingParser();
        response = parser_;
        results_ = results;
    }

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        sb.append("account/pairing?api_key=");
        sb.append(StringUtil.urlEncode(key_));
        // A query string was written, so parameters are reported as present.
        return true;
    }

    @Override
    public int getMethod()
    {
        return 1;
    }

    @Override
    public boolean processResponse()
    {
        boolean success = false;
        // The outcome depends only on the "result" value stored in author.
        if (parser_.author.equals("ok"))
        {
            success = true;

            // results_ is supplied by the caller and filled in place. It is not cleared when the
            // request fails.
            results_.putString(StringUtil.literal("code"), parser_.code);
            results_.putLong(StringUtil.literal("expires"), parser_.expiresAt);

            account_.setOwner(parser_.code);
        }
        else
        {
            // The parser stores the server's error text in sender and its detail in tag.
            ErrorInfo err = new ErrorInfo(1, parser_.sender, parser_.tag);
            account_.addMember(err);
            callback_.onComplete(true, 4, err);
        }
        return success;
    }

    @Override
    public void reset()
    {
        parser_ = new PairingParser();
        // A fresh parser is installed so that a repeated request does not keep values from an
        // earlier response.
        response = parser_;
    }

    private static class PairingParser extends MessageRecord
    {
        public PairingParser()
        {
            super();
        }

        @Override
        public boolean onValue(int valueType, JsonStringReader reader)
        {
            // Unlike FavoritesParser, keys are matched here whatever valueType is.
            if (text.equals("result"))
            {
                author = reader.readStringCopy(true);
            }
            else if (text.equals("type"))
            {
                type = reader.readStringCopy(true);
            }
            else if (text.equals("code"))
            {
                code = reader.readStringCopy(true);
            }
            else if (text.equals("expires"))
            {
                expiresAt = reader.getLongValue();
            }
            else if (text.equals("time"))
            {
                timestamp = reader.getLongValue();
            }
            else if (text.equals("error"))
            {
                sender = reader.readStringCopy(true);
            }
            else if (text.equals("error_detail"))
            {
                tag = reader.readStringCopy(true);
            }
            return true;
        }

        @Override
        public boolean onStart(int valueType)
        {
            if (1 == valueType)
            {
                // For type 1 the top of payload is popped, and any other type is ignored.
                payload.pop();
            }
            return true;
        }

        public String type;
        public String code;
        /**
         * Stays 0 when the response has no "expires" value.
         */
        public long expiresAt;
    }

    private GroupControl account_;
    private TicketListener2 callback_;
    private String key_;
    private Node results_;
    private PairingParser parser_;
}

/*
 * Performs the account-creation call and turns its reply into either a pairing or an error report
 * on the TicketListener2. appendUrl puts the API key and any optional key id, data, secret and
 * params type into the query string, and getPayload sends params as JSON. AccountResponse collects
 * the reply fields while it is parsed, and handleResponse then inspects them to choose onPair,
 * onNode or onComplete.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil;

class CreateAccountRequest
    extends BaseRequest
{
    /**
     * With neither params nor key data, only api_key goes into the URL and getPayload returns
     * cachedPayload, which stays null.
     */
    public CreateAccountRequest(
        BrirotoSession ctx_,
        TicketListener2 session_)
    {
        initialize(ctx_, session_);
    }

    /**
     * params supplies both the JSON body and the optional type query parameter, and is handed back
     * to the session on a retry reply.
     */
    public CreateAccountRequest(
        BrirotoSession ctx_,
        TicketListener2 session_,
        Node params_)
    {
        initialize(ctx_, session_);
        params = params_;
    }

    /**
     * key_ is URL-encoded in the query, while data_ and secret_ are appended as given.
     */
    public CreateAccountRequest(
        BrirotoSession ctx_,
        TicketListener2 session_,
        String key_,
        String data_,
        String secret_)
    {
        initialize(ctx_, session_);
        keyId = key_;
        data = data_;
        secret = secret_;
    }

    @Override
    public int getRequestType()
    {
        return 2;
    }

    @Override
    public boolean appendUrl(StringBuilder url_)
    {
        // For example apiKey k1, keyId a and a params type t give
        // account/create?api_key=k1&key_id=a&type=t, with each optional part added only when its
        // value is non-null.
        url_.append("account/create?api_key=");
        url_.append(StringUtil.urlEncode(apiKey));
        if (keyId != null)
        {
            url_.append("&key_id=");
            url_.append(StringUtil.urlEncode(keyId));
        }
        if (data != null)
        {
            url_.append("&data=");
            url_.append(data);
        }
        if (secret != null)
        {
            url_.append("&secret=");
            url_.append(secret);
        }
        // The type comes from the params node, so params without a type string adds nothing to the
        // URL.
        if (params != null)
        {
            String str = params.getString(StringUtil.staticString("type"));
            if (str != null)
            {
                url_.append("&type=");
                url_.append(StringUtil.urlEncode(str));
            }
        }
        return true;
    }

    @Override
    public String getPayload()
    {
        // The JSON is built once and reused on later calls; when params is null nothing is built
        // and the cached value, null at first, is returned.
        if (StringUtil.isEmpty(cachedPayload) && (params != null))
        {
            cachedPayload = JsonUtil.toJson(params);
        }
        return cachedPayload;
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * response and accountResponse must point at the same object, so that the base class parses
     * into the record this class reads.
     */
    @Override
    public void resetResponse()
    {
        accountResponse = new AccountResponse();
        response = accountResponse;
    }

    @Override
    public boolean handleResponse()
    {
        // Returns true only for a successful pairing; the retry path and every error path set
        // false.
        boolean ret = true;
        // An ok result missing the id or the password does not pair; it falls to the error branch,
        // where sender alone picks the ErrorInfo code, for example 1 when sender matches none of
        // the listed errors.
        if (accountResponse.author.equals("ok") &&
            !StringUtil.isEmpty(accountResponse.accountId) &&
            !StringUtil.isEmpty(accountResponse.password))
        {
            session.onPair(accountResponse.accountId, accountResponse.password);
        }
        else if (accountResponse.author.equals("retry"))
        {
            // The params node, null for the first and third constructors, goes back to the session
            // through onNode, and no pairing happens.
            session.onNode(params);

            // Nothing else to do
            ret = false;
        }
        else
        {
            // Get the error
            if (accountResponse.sender.equals("access_denied"))
            {
                // Every error reply goes through onComplete(true, 4, ...) and only the ErrorInfo
                // code differs: access_denied 3, invalid_argument or serialization_error 2,
                // link_failed or required_argument 4, disabled 9.
                session.onComplete(true, 4, new ErrorInfo(3, accountResponse.sender, accountResponse.tag));
                ret = false;
            }
            else if (accountResponse.sender.equals("invalid_argument") || accountResponse.sender.equals("serialization_error"))
            {
                session.onComplete(true, 4, new ErrorInfo(2, accountResponse.sender, accountResponse.tag));
                ret = false;
            }
            else if (accountResponse.sender.equals("link_failed") || accountResponse.sender.equals("required_argument"))
            {
                session.onComplete(true, 4, new ErrorInfo(4, accountResponse.sender, accountResponse.tag));
                ret = false;
            }
            else if (accountResponse.sender.equals("disabled"))
            {
                session.onComplete(true, 4, new ErrorInfo(9, accountResponse.sender, accountResponse.tag));
                ret = false;
            }
            else
            {
                // Any unlisted error string, an empty one included, maps to code 1.
                session.onComplete(true, 4, new ErrorInfo(1, accountResponse.sender, accountResponse.tag));
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Every constructor goes through here, so accountResponse is never null when handleResponse
     * runs.
     */
    private void initialize(BrirotoSession ctx_, TicketListener2 session_)
    {
        session = session_;
        apiKey = ctx_.getApiKey();
        accountResponse = new AccountResponse();
        response = accountResponse;
    }


    protected TicketListener2 session;
    protected String apiKey;
    protected Node params;
    protected AccountResponse accountResponse;

    private String cachedPayload;

    private String keyId;
    private String data;
    private String secret;


    /**
     * Parser for the account creation response.
     */
    protected static class AccountResponse
        extends MessageRecord
    {
        /**
         * Both start as StringUtil.empty(), so the isEmpty checks in handleResponse have a value
         * to test even when the reply omits these keys.
         */
        public String accountId = StringUtil.empty();
        public String password = StringUtil.empty();

        public AccountResponse()
        {
        }

        /**
         * Branches on text rather than key_; each recognised key copies its string, or for time
         * its long, into the matching field, and unknown keys are skipped while parsing continues
         * because true is returned.
         */
        @Override
        public boolean onValue(int key_, JsonStringReader reader_)
        {
            // Get the value
            if (text.equals("result"))
            {
                author = reader_.readStringCopy(true);
            }
            else if (text.equals("id"))
            {
                accountId = reader_.readStringCopy(true);
            }
            else if (text.equals("password"))
            {
                password = reader_.readStringCopy(true);
            }
            else if (text.equals("time"))
            {
                timestamp = reader_.getLongValue();
            }
            else if (text.equals("error"))
            {
                sender = reader_.readStringCopy(true);
            }
            else if (text.equals("error_detail"))
            {
                tag = reader_.readStringCopy(true);
            }
            return true;
        }

        @Override
        public boolean onStart(int index)
        {
            // Starting element 1 clears payload; any other index leaves it untouched, and parsing
            // goes on in every case.
            switch (index)
            {
                case 1:
                    payload.clearAll();
                    break;
            }
            return true;
        }
    }
}

/*
 * Fetches the current user's favorites and, when the server's result is "ok", passes the parsed
 * data and version to the session's favorites manager. A FavoritesParser receives streaming JSON
 * callbacks. Keys are remembered in text, scalar values fill the result, version, time and error
 * fields, and a "data" key hands its nested value to a tree builder whose root becomes data.
 * reset() installs a fresh parser so that a repeated request starts from empty parse state.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil;

/**
 * @exclude
 */
class FavoritesRequest extends BaseRequest
{
    public FavoritesRequest(BrirotoSession session)
    {
        super();
        session_ = session;
        parser_ = new FavoritesParser();
        response = parser_;
    }

    @Override
    public int getPriority(Request rq)
    {
        // Another queued favorites request gets priority 4 and any other request gets 0.
        return (rq instanceof FavoritesRequest) ? 4 : 0;
    }

    @Override
    public boolean appendPath(StringBuilder sb)
    {
        sb.append("users/self/favorites");
        // Only a fixed path is written, so no query string is reported.
        return false;
    }

    @Override
    public boolean processResponse()
    {
        boolean success = false;
        // Success depends only on the "result" value that the parser stores in author.
        if (parser_.author.equals("ok"))
        {
            InvitationSink invitations = session_.getFavoritesManager();
            invitations.rebaseOperations(parser_.data, parser_.version, -1L);
            success = true;
        }
        return success;
    }

    @Override
    public void reset()
    {
        parser_ = new FavoritesParser();
        // response and parser_ must refer to the same object, or callbacks would fill a parser
        // that processResponse never reads.
        response = parser_;
    }

    private static class FavoritesParser extends MessageRecord
    {
        public FavoritesParser()
        {
            super();
        }

        @Override
        public boolean onKey(int valueType, String value)
        {
            // Every key is kept in text so that the next onValue call knows which field the value
            // belongs to.
            text = value;
            // For a "data" key of type 2, a tree builder is pushed onto payload, so the nested
            // value's events are built into a node instead of being handled here.
            if ((2 == valueType) && text.equals("data"))
            {
                dataParser_ = new JsonUtil.JsonTreeBuilder(payload, valueType);
                payload.push(dataParser_);
            }
            return true;
        }

        @Override
        public boolean onValue(int valueType, JsonStringReader reader)
        {
            // Under type 1 only "result" is recognised. Under type 2, version, time, error and
            // error_detail are recognised. Any other key or type is ignored.
            switch (valueType)
            {
                case 1:
                    if (text.equals("result"))
                    {
                        author = reader.readStringCopy(true);
                    }
                    break;

                case 2:
                    if (text.equals("version"))
                    {
                        version = reader.readStringCopy(false);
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
                    break;
            }

            return true;
        }

        @Override
        public boolean onStart(int valueType)
        {
            switch (valueType)
            {
                case 1:
                    // For type 1 the top of payload is popped. For type 2 the builder's root is
                    // collected, if a "data" key created one.
                    payload.pop();
                    break;

                case 2:
                    if (null != dataParser_)
                    {
                        data = dataParser_.getRoot();
                    }
                    break;
            }

            return true;
        }

        /**
         * Remains null when the response had no "data" key.
         */
        public Node data;
        private JsonUtil.JsonTreeBuilder dataParser_;
        public String version;
    }

    private BrirotoSession session_;
    private FavoritesParser parser_;
}

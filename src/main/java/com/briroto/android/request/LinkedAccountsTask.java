/*
 * Requests the users/self/linked_accounts endpoint and parses the JSON reply into a
 * LinkedAccountsResponse. Callbacks fill that response at fixed nesting depths: the top-level
 * result string, the error fields one level down, and an items array of account points. On
 * success, applyResponse hands the parsed point list to the session manager; otherwise it posts an
 * ErrorInfo built from the error values. The task and its response share the accounts object,
 * which the constructor and reset both install as the response, so a retried request parses into
 * an empty object.
 */
package com.briroto.android.request;

import com.briroto.android.api.Location2;
import com.briroto.android.hal.VectorList;
import com.briroto.android.b.json.JsonStringReader;

class LinkedAccountsTask extends Request2
{
    public LinkedAccountsTask(BrirotoSession session)
    {
        this.session = session;
        accounts = new LinkedAccountsResponse();
        this.response = accounts;
    }

    @Override
    public boolean buildUrl(StringBuilder urlBuilder)
    {
        urlBuilder.append("users/self/linked_accounts");
        return false;
    }

    @Override
    public boolean applyResponse()
    {
        PointListSink pointList = session.getSessionManagerImpl();
        // Success needs both result "ok" and an items array. If the reply had no items array,
        // locations stays null and the error path runs even when result is ok.
        if (accounts.author.equals("ok") && accounts.locations != null) {
            pointList.replaceAccounts(accounts.locations);
            return true;
        }
        // Error code 1 carries the error and error_detail strings, and either may still be null if
        // the reply lacked it.
        pointList.notifyMessage(new ErrorInfo(1, accounts.sender, accounts.tag));
        return false;
    }

    @Override
    public void reset()
    {
        accounts = new LinkedAccountsResponse();
        this.response = accounts;
    }

    public static class LinkedAccountsResponse extends Response2
    {
        public VectorList<Location2> locations = null;

        @Override
        public boolean onValue(int depth, JsonStringReader reader)
        {
            // The depth is matched together with the inherited text key. Depth 1 only reads
            // result; depth 2 reads error, error_detail and the numeric time.
            switch(depth)
            {
                case 1:
                    if (text.equals("result")) {
                        author = reader.readStringCopy(true);
                    }
                    break;
                case 2:
                    if (text.equals("error")) {
                        sender = reader.readStringCopy(true);
                    } else if (text.equals("error_detail")) {
                        tag = reader.readStringCopy(true);
                    } else if (text.equals("time")) {
                        timestamp = reader.getLongValue();
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean onStart(int level)
        {
            if (1 == level) {
                // At level 1 the top handler is popped off the inherited payload stack before
                // parsing continues.
                payload.pop();
            }
            return true;
        }

        @Override
        public boolean onStartObject(int level)
        {
            // Objects at level 4 are the elements of the level-3 items array. Each gets a
            // PointSinkImpl in state 2, is appended before its fields arrive, and is filled by the
            // pushed AccountJsonHandler. Without an items array, such objects are ignored.
            if (4 == level && null != locations) {
                PointSinkImpl point = new PointSinkImpl(null);
                point.setState(2);
                payload.push(new AccountJsonHandler(payload, level, point));
                locations.addElement(point);
            }
            return true;
        }

        @Override
        public boolean onEndObject(int level)
        {
            return true;
        }

        @Override
        public boolean onStartArray(int level)
        {
            // A second items array at level 3 would replace the list built so far.
            if (3 == level && text.equals("items")) {
                locations = new VectorList<Location2>();
            }
            return true;
        }
    }

    private BrirotoSession session;
    private LinkedAccountsResponse accounts;
}

/*
 * Sends the favorites data as a JSON body to users/self/favorites/update, optionally with a
 * version query, and applies the outcome to the favorites manager. The UpdateResponse handler
 * installed in the constructor collects result, version, time, error and error_detail while the
 * response is read. processResponse then acts on those fields. reset installs a fresh handler so
 * that a repeated attempt does not see values left from the previous one.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil;

class FavoritesUpdateRequest extends Request2
{
    //-------------------------------------------------------
    // Members
    //-------------------------------------------------------

    private BrirotoSession m_session;

    private Node m_data;

    private String m_version;

    /**
     * Passed unchanged to rebaseOperations along with the sent data when the server answers ok.
     */
    private long m_time;

    private UpdateResponse m_response;

    //-------------------------------------------------------
    // FavoritesUpdateRequest
    //-------------------------------------------------------

    public FavoritesUpdateRequest(BrirotoSession session, Node data, String version, long time)
    {
        m_session = session;
        m_data = data;
        m_version = version;
        m_time = time;
        m_response = new UpdateResponse();
        handler = m_response;
    }

    //-------------------------------------------------------
    // Hooks
    //-------------------------------------------------------

    //.........................................................
    // Base Implementation
    //.........................................................

    @Override
    public int getPriority(Request other) {
        // Returns 2 when compared with another FavoritesUpdateRequest and 0 for any other request.
        return (other instanceof FavoritesUpdateRequest) ? 2 : 0;
    }

    @Override
    public boolean appendPath(StringBuilder buffer) {
        // Returns true only when a version query was appended. Version 7 gives
        // users/self/favorites/update?version=7 and true, while a null version gives the bare path
        // and false. The version is appended as given.
        boolean result = false;
        buffer.append("users/self/favorites/update");
        if (null != m_version)
        {
            buffer.append("?version=");
            buffer.append(m_version);
            result = true;
        }
        return result;
    }

    @Override
    public String getBody() {
        return JsonUtil.toJson(m_data);
    }

    @Override
    public boolean processResponse()
    {
        // On ok the manager rebases its operations on the data that was sent, using the version
        // the server returned.
        if (m_response.result.equals("ok"))
        {
            InvitationSink roster = m_session.getFavoritesManager();
            roster.rebaseOperations(m_data, m_response.version, m_time);
        }
        else if (m_response.result.equals("failure"))
        {
            // A version_mismatch failure hands a new FavoritesRequest to the dispatcher's
            // applyOption. Every failure returns false, and any result other than ok or failure
            // falls through and returns true.
            if (m_response.error.equals("version_mismatch"))
            {
                m_session.getEventDispatcher().applyOption(new FavoritesRequest(m_session), true);
            }

            // update failed
            return false;
        }
        return true;
    }

    @Override
    public void reset()
    {
        // A new handler replaces the old one, so result, version and error from an earlier attempt
        // are gone.
        m_response = new UpdateResponse();
        handler = m_response;
    }

    //-------------------------------------------------------
    // Classes
    //-------------------------------------------------------

    private static class UpdateResponse extends Response2
    {
        //-------------------------------------------------------
        // Members
        //-------------------------------------------------------

        public String version;

        //-------------------------------------------------------
        // UpdateResponse
        //-------------------------------------------------------

        public UpdateResponse() {

        }

        //-------------------------------------------------------
        // Interface Implementations
        //-------------------------------------------------------

        //.........................................................
        // Base Implementation
        //.........................................................

        @Override
        public boolean onStart(int name) {
            // A start event with name 1 pops the inherited payload. Every start event returns
            // true.
            switch (name) {
                case 1:
                    payload.pop();
                    break;
            }
            return true;
        }

        /**
         * The inherited text field is compared with each key. Name 1 matches only result, and name
         * 2 matches version, time, error and error_detail. Strings are read with
         * readStringCopy(true), and time is read as a long into timestamp.
         */
        @Override
        public boolean onValue(int name, JsonStringReader reader) {
            // parse out the named field
            switch (name) {
                case 1:
                    if (text.equals("result")) {
                        result = reader.readStringCopy(true);
                    }
                    break;
                case 2:
                    if (text.equals("version")) {
                        version = reader.readStringCopy(true);
                    } else if (text.equals("time")) {
                        timestamp = reader.getLongValue();
                    } else if (text.equals("error")) {
                        error = reader.readStringCopy(true);
                    } else if (text.equals("error_detail")) {
                        errorDetail = reader.readStringCopy(true);
                    }
                    break;
            }

            return true;
        }
    }
}

package com.briroto.android.request;

import com.briroto.android.api.Request;
import com.briroto.android.core.Collection2;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

class ParsedUrl implements Request, ActionTarget {
    /* url broken down into components */
    private String url;
    private String scheme;
    private String authority;
    private String user;
    private String password;
    private String fragment;
    private String query;
    private VectorList<String> path;

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public String getAuthority() {
        return authority;
    }

    @Override
    public String getUser() {
        return user;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public String getFragment() {
        return fragment;
    }

    @Override
    public String getQuery() {
        return query;
    }

    @Override
    public Collection2<String> getPath() {
        return path;
    }

    @Override
    public String getEndpoint() {
        return url;
    }

    public ParsedUrl(String url) {
        /* store url*/
        this.url = url;
    }

    /* splits the url into its components */
    public static Request parse(String url) {
        // Indexes are raw character offsets into url, so a url with no ':' is read as if the
        // scheme were empty and everything else starts at offset 0.
        ParsedUrl parsedUrl = new ParsedUrl(url);

        int scheme_start = 0;
        int scheme_end = url.indexOf(':');
        boolean scheme_exists = (-1 != scheme_end);
        if(scheme_exists) {
            parsedUrl.scheme = StringUtil.substring(url, scheme_start, scheme_end);
        }


        // With no ':' scheme_end is -1, so the path starts at 0 and the whole url is split as
        // path.
        int path_start_index = scheme_end + 1;
        boolean path_exists = (path_start_index <= url.length());
        if(path_exists) {

            /* everything after the scheme and the "//" before an authority, split on '/', so the
               authority is the first part (Person.parseId reads a person's id there) */
            String path = StringUtil.substring(url, url.startsWith("//", path_start_index) ? path_start_index + 2 : path_start_index);
            parsedUrl.path = StringUtil.split(path, "/");

            int authority_start_index = path_start_index + 2;
            boolean authority_exists = authority_start_index <= url.length();
            if (authority_exists) {

                /* the authority runs up to the next slash */
                String after_authority = StringUtil.substring(url, authority_start_index);
                int authority_end_relative = after_authority.indexOf('/');
                if (-1 == authority_end_relative) {
                    authority_end_relative = after_authority.length();
                }

                /* save authority */
                parsedUrl.authority = StringUtil.substring(after_authority, 0, authority_end_relative);

                // Authority may be null when the substring helper rejects the range, so user and
                // password are only set when it exists.
                if (null != parsedUrl.authority) {
                    /* start at '@' if present, then split on ':' */
                    int authority_split_index = parsedUrl.authority.indexOf('@');
                    int user_start = 0;
                    if (-1 != authority_split_index) {
                        // The user text begins at the '@' itself, so it includes the '@'
                        // character; password is whatever follows the first ':' after that point.
                        user_start = authority_split_index;
                    }
                    String user = StringUtil.substring(parsedUrl.authority, user_start);
                    int user_end = user.indexOf(':');
                    if (-1 != user_end) {
                        parsedUrl.password = StringUtil.substring(user, user_end + 1, user.length());
                    } else {
                        user_end = user.length();
                        parsedUrl.password = null;
                    }
                    parsedUrl.user = StringUtil.substring(user, 0, user_end);
                }

                // query_start_index points at the '/' that ended the authority, or at url.length()
                // when there was none.
                int query_start_index = authority_start_index + authority_end_relative;
                boolean query_exists = query_start_index <= url.length();
                if (query_exists) {
                    /* text after the authority up to '?' */
                    String after_query = StringUtil.substring(url, query_start_index);
                    int query_end_relative = after_query.indexOf('?');
                    // With no '?' this text runs to the end of the url; otherwise it ends before
                    // the '?'.
                    int query_end = -1 == query_end_relative ? url.length() : query_start_index + query_end_relative;
                    parsedUrl.query = null;

                    /* text after '?' up to '#' */
                    int fragment_start_index = query_end + 1;
                    boolean fragment_exists = fragment_start_index <= url.length();
                    if (fragment_exists) {
                        String after_fragment = StringUtil.substring(url, fragment_start_index);
                        int fragment_end_relative = after_fragment.indexOf('#');
                        int fragment_end = -1 == fragment_end_relative ? url.length() : fragment_start_index + fragment_end_relative;
                        // Query is the text between '?' and the next '#', or to the end of the
                        // url; fragment is the text after that '#'.
                        parsedUrl.query = StringUtil.substring(url, query_end + 1, fragment_end);
                        parsedUrl.fragment = -1 == fragment_end_relative ? null : StringUtil.substring(url, fragment_end + 1);
                    }
                }
            }
        }

        return parsedUrl;
    }
}

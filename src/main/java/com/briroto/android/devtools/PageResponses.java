/*
 * Answers the debugger's Page.getResourceTree and Page.getResourceContent requests with objects of
 * the form {id, error: null, result}. The tree comes from FrameTreeBuilder. Content is read from
 * the data gateway only for urls that appear among its keys, and .dat content is reformatted by
 * prettyPrintJson.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.BrirotoSession;

/* package */ class PageResponses
{
    /**
     * An exact-match linear search; a null key list counts as not listed, so the gateway is then
     * not read.
     */
    private static boolean isListedFile(VectorList<String> aFiles, String url)
    {
        if( null == aFiles )
        {
            return false;
        }
        for (int i = 0; i < aFiles.count(); ++i)
        {
            if( url.equals(aFiles.elementAt(i)) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-indents JSON by scanning characters and tracking whether the scan is inside a string.
     * Outside strings, whitespace is dropped, newlines are added after {, [ and commas and before
     * } and ], colons get one trailing space, and each level indents four spaces. For example,
     * {"a":[1,2]} comes out as the lines "{", "    \"a\": [", "        1,", "        2", "    ]",
     * "}".
     */
    private static String prettyPrintJson(String source)
    {
        StringBuilder sb = new StringBuilder();
        String indentChar = StringUtil.literal("    ");
        char[] json = source.toCharArray();
        int jsonLen = source.length();
        int indentLevel = 0;
        boolean inSting = false;

        for (int i = 0; i < jsonLen; ++i)
        {
            char c = json[i];

            switch (c)
            {
                case '{':
                case '[':
                    sb.append(c);
                    if (!inSting)
                    {
                        sb.append('\n');
                        ++indentLevel;
                        for (int j = 0; j < indentLevel; ++j)
                        {
                            sb.append(indentChar);
                        }
                    }
                    break;

                case ']':
                case '}':
                    if (!inSting)
                    {
                        --indentLevel;
                        sb.append('\n');
                        for (int j = 0; j < indentLevel; ++j)
                        {
                            sb.append(indentChar);
                        }
                    }
                    sb.append(c);
                    break;

                case ',':
                    sb.append(c);
                    if (!inSting)
                    {
                        sb.append('\n');
                        for (int j = 0; j < indentLevel; ++j)
                        {
                            sb.append(indentChar);
                        }
                    }
                    break;

                case ':':
                    if (!inSting)
                    {
                        sb.append(": ");
                    }
                    else
                    {
                        sb.append(c);
                    }
                    break;

                // A quote toggles the in-string state unless the character before it is a
                // backslash, so an escaped quote inside a string keeps the string open.
                case '"':
                    if( (i > 0) && (json[i-1] != '\\') )
                    {
                        inSting = !inSting;
                    }
                    sb.append(c);
                    break;

                // Whitespace inside strings is kept; outside strings it is discarded, so the
                // input's own formatting does not add to the new indentation.
                case ' ':
                case '\t':
                case '\n':
                    if( inSting )
                    {
                        sb.append(c);
                    }
                    break;

                default:
                    sb.append(c);
            }
        }

        return sb.toString();
    }

    /**
     * The response echoes the request id; params are not read, and the tree is rebuilt from the
     * gateway on each call.
     */
    public static Node getFrameTree(Node hRequest, BrirotoSession page)
    {
        /* From Request:
        ** {
        **     id,
        **     method,
        **     params[]
        ** }
        */

        long requestId = hRequest.getLong(StringUtil.literal("id"));

        Node hResponse = Builder.create(2);
        hResponse.put(StringUtil.literal("id"), requestId);
        hResponse.putNull(StringUtil.literal("error"));
        Node hResult = Builder.create(2);

        Node hFrameTree = FrameTreeBuilder.buildFrameTree(page);
        hResult.put( StringUtil.literal("frameTree"), hFrameTree );
        hResponse.put( StringUtil.literal("result"), hResult );

        return hResponse;
    }

    public static Node getResourceContent(Node hRequest, BrirotoSession page)
    {
        /* From Request:
        ** {
        **     id,
        **     method,
        **     params{... url}
        ** }
        */

        // Debugger:
        //  <=== {"id":7,"method":"Page.getResourceContent","params":{"frameId":"1","url":"frame.html"}}
        //  ===> {"id":7,"result":{"content":"... file ...","base64Encoded":false}}

        long requestId = hRequest.getLong(StringUtil.literal("id"));

        Node hResponse = Builder.create(2);
        hResponse.put(StringUtil.literal("id"), requestId);
        hResponse.putNull(StringUtil.literal("error"));
        Node hResult = Builder.create(2);

        String url = hRequest.getNode(StringUtil.literal("params")).getString(StringUtil.literal("url"));
        String content;
        // An empty url is the root frame built by FrameTreeBuilder, which has no file behind it.
        if( StringUtil.isEmpty(url) )
        {
            content = StringUtil.literal("This isn't actually a file. It's a weird placeholder for the root frame.");
        }
        else
        {
            // Only files listed by the data gateway can be read.
            content = null;
            // The key list is checked first, so a url that isn't among the gateway keys gets the
            // missing-file text without any read.
            VectorList<String> aFiles = HalFactory.getDataGateway( page.getContextHolder().getContext(), null, true).getKeys();
            if( isListedFile(aFiles, url) )
            {
                // A listed key whose read returns null falls through to the same "no longer
                // exists" text as an unlisted url.
                content = HalFactory.getDataGateway( page.getContextHolder().getContext(), null, true).getString( url );
            }

            // See if file exists.
            if( null != content )
            {
                // See if we should prettify the response.
                if( url.endsWith(".dat") || url.startsWith(".dat") )
                {
                    // Print file content prettified.
                    content = prettyPrintJson(content);
                }
            }
            else
            {
                // Print error message.
                content = StringUtil.literal("This file no longer exists.");
            }
        }

        hResult.put( StringUtil.literal("content"), content );
        // Content is sent as plain text in every case, with base64Encoded set to false.
        hResult.put( StringUtil.literal("base64Encoded"), false );
        hResponse.put( StringUtil.literal("result"), hResult );

        return hResponse;
    }
}

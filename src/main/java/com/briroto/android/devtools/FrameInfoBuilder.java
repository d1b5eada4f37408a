/*
 * Creates and edits the frame descriptor objects used in the Page frame tree; each setter puts one
 * named field.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/* package */ class FrameInfoBuilder
{
    public static void setId(Node hFrameInfo, String frameId)
    {
        hFrameInfo.put( StringUtil.literal("id"), frameId );
    }

    public static void setLoaderId(Node hFrameInfo, String loaderId)
    {
        hFrameInfo.put( StringUtil.literal("loaderId"), loaderId );
    }

    public static void setMimeType(Node hFrameInfo, String mimeType)
    {
        hFrameInfo.put( StringUtil.literal("mimeType"), mimeType );
    }

    public static void setUrl(Node hFrameInfo, String url)
    {
        hFrameInfo.put( StringUtil.literal("url"), url );
    }

    public static void setParentId(Node hFrameInfo, String parentId)
    {
        hFrameInfo.put( StringUtil.literal("parentId"), parentId );
    }

    public static void setName(Node hFrameInfo, String name)
    {
        hFrameInfo.put( StringUtil.literal("name"), name );
    }

    public static void setSecurityOrigin(Node hFrameInfo, String securityOrigin)
    {
        hFrameInfo.put( StringUtil.literal("securityOrigin"), securityOrigin );
    }

    /**
     * A new frame gets an id from its hashCode, its name repeated as the url, loader id "0", an
     * empty mime type and a fixed security origin. Callers may override any of these afterwards,
     * as buildFrameTree does for the root's id and url.
     */
    public static Node createFrameInfo(String name)
    {
        Node hFrameInfo = Builder.create( 2 );

        setId(hFrameInfo, StringUtil.fromInt( hFrameInfo.hashCode() ));
        setName(hFrameInfo, name);
        setUrl(hFrameInfo, name);
        setLoaderId(hFrameInfo, StringUtil.literal("0"));
        setMimeType(hFrameInfo, StringUtil.empty());
        setSecurityOrigin(hFrameInfo, StringUtil.literal("com.briroto.clientapi.rdbg"));

        return hFrameInfo;
    }
}

/*
 * Builds the Page.getResourceTree payload: one root frame named app_root whose resources are the
 * data gateway's keys, each typed by its file name. createFrameNode pairs a frame descriptor with
 * an empty resources collection, and addResource appends to that collection. No childFrames are
 * set on the root.
 */
package com.briroto.android.devtools;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.HalFactory;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.BrirotoSession;

/* package */ class FrameTreeBuilder
{
    public static void setFrame(Node hFrameTree, Node frameInfo)
    {
        hFrameTree.put( StringUtil.literal("frame"), frameInfo );
    }

    public static void setChildFrames(Node hFrameTree, Node childFrames)
    {
        hFrameTree.put( StringUtil.literal("childFrames"), childFrames );
    }

    public static void setResources(Node hFrameTree, Node resources)
    {
        hFrameTree.put( StringUtil.literal("resources"), resources );
    }

    /**
     * Needs a node made by createFrameNode, since it looks up the existing resources collection
     * and appends to it.
     */
    public static void addResource(Node hFrameTree, Node resource)
    {
        hFrameTree.getNode( StringUtil.literal("resources") ).add( resource );
    }

    public static Node createFrameNode(Node hFrameInfo)
    {
        Node hFrameTree = Builder.create( 2 );

        setFrame(hFrameTree, hFrameInfo);
        setResources(hFrameTree, Builder.create( 1 ));

        return hFrameTree;
    }

    /**
     * The type follows from the name: settings.dat becomes a Document with application/json,
     * photo.jpg becomes an Image with image/jpeg, and anything else becomes a Document with
     * text/plain. The .dat test matches the one PageResponses uses to decide whether to
     * pretty-print content.
     */
    public static Node createResource(String resourceUrl)
    {
        Node hResource = Builder.create( 2 );

        hResource.put( StringUtil.literal("url"), resourceUrl);

        if( resourceUrl.endsWith(".dat") || resourceUrl.startsWith(".dat") )
        {
            // .dat file, flag as json.
            hResource.put( StringUtil.literal("type"), StringUtil.literal("Document") );
            hResource.put( StringUtil.literal("mimeType"), StringUtil.literal("application/json") );
        }
        else if( resourceUrl.endsWith(".jpg") )
        {
            // .jpg file, flag as jpg.
            hResource.put( StringUtil.literal("type"), StringUtil.literal("Image") );
            hResource.put( StringUtil.literal("mimeType"), StringUtil.literal("image/jpeg") );
        }
        else
        {
            hResource.put( StringUtil.literal("type"), StringUtil.literal("Document") );
            hResource.put( StringUtil.literal("mimeType"), StringUtil.literal("text/plain") );
        }

        return hResource;
    }

    public static Node buildFrameTree(BrirotoSession page)
    {
        // Root frame whose resources are the data gateway's files (except the image cache).
        Node hFrameRoot = FrameInfoBuilder.createFrameInfo( StringUtil.literal("app_root") );
        // The root gets id "0" and an empty url; an empty url is what
        // PageResponses.getResourceContent answers with placeholder text.
        FrameInfoBuilder.setId(hFrameRoot, StringUtil.literal("0"));
        FrameInfoBuilder.setUrl(hFrameRoot, StringUtil.empty());

        Node hFrameTree = createFrameNode(hFrameRoot);

        VectorList<String> aFiles = HalFactory.getDataGateway( page.getContextHolder().getContext(), null, true).getKeys();

        for(int i=0; i<aFiles.count(); ++i)
        {
            // The ImageCache key is left out; each other key becomes one resource, in the order
            // the gateway returns them.
            if( !aFiles.elementAt(i).equals("ImageCache") )
            {
                addResource(hFrameTree, createResource(aFiles.elementAt(i)));
            }
        }

        return hFrameTree;
    }
}

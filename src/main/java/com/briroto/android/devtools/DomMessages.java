package com.briroto.android.devtools;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;

/**
 * A static helper class to get common message responses for the DevTools
 * DOM interface.
 */
class DomMessages {
    /**
     * Creates an object that represents an updated document event.
     * @return The DOM.documentUpdated event object.
     */
    public static Node documentUpdatedEvent() {
        Node documentUpdated = Builder.create(2);
        documentUpdated.put(StringUtil.staticString("method"), StringUtil.staticString("DOM.documentUpdated"));
        // params is present but empty, as required by the event shape.
        documentUpdated.putNull(StringUtil.staticString("params"));
        return documentUpdated;
    }

    /**
     * Creates an object that represents a response to DOM.getDocument.
     * @param message The request message containing the id.
     * @param system The object that represents the briroto system.
     * @return The response object containing the document.
     */
    public static Node getDocumentResponse(Node message, BrirotoSession system) {
        // The message id needs to be passed on to the response.
        Node response = Builder.create(2);

        // The id value should be the id value sent from the
        // client.
        long messageId = message.getLong(StringUtil.staticString("id"));
        response.put(StringUtil.staticString("id"), messageId);
        response.putNull(StringUtil.staticString("error"));

        // The result object has an objectName of "root" to
        // contain the document.
        Node result = Builder.create(2);
        Node document = Builder.create(2);

        // Set up the root document node.
        DomNodeBuilder.setNodeName(document, StringUtil.staticString("#document"));
        // Type 9 is the DOM document node type, and id 0 is used for the document root.
        DomNodeBuilder.setNodeId(document, 0);
        DomNodeBuilder.setNodeType(document, 9);

        // Add the child nodes. These nodes are head, body, and
        // backbone.
        Node childNodes = Builder.create(1);

        // Get the head, body, and backbone.
        Node head       = DomNodeBuilder.buildPlatformProperties(system);
        Node body       = DomNodeBuilder.buildUsersList(system);
        // The children must be added in head, body, backbone order, since the client shows them in
        // that order.
        Node backbone   = DomNodeBuilder.buildRecentTickets(system, true, true);

        // Add them to childNodes
        childNodes.add(head);
        childNodes.add(body);
        childNodes.add(backbone);

        // Add the child nodes to the document.
        DomNodeBuilder.setChildren(document, childNodes);
        result.put(StringUtil.staticString("root"), document);

        // Add the result object.
        response.put(StringUtil.staticString("result"), result);
        return response;
    }
};

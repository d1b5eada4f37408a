package com.briroto.android.devtools;

import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;

/**
 * A helper class to create messages for console notifications.
 */
class ConsoleNotifications {
    /**
     * Creates a message notification that a console message was added.
     * @param consoleMessage The console message that was added.
     * @return The message notification object.
     */
    public static Node consoleMessageAdded(Node consoleMessage) {
        // Wraps a console message as a Console.messageAdded notification, with the message nested
        // in params.
        Node notification = Builder.create(2);
        notification.put(StringUtil.staticString("method"), StringUtil.staticString("Console.messageAdded"));
        Node params = Builder.create(2);
        params.put(StringUtil.staticString("message"), consoleMessage);
        notification.put(StringUtil.staticString("params"), params);
        return notification;
    }
};

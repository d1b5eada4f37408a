package com.briroto.android.devtools;

import com.briroto.android.api.Participant;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.request.BrirotoSession;
import com.briroto.android.request.MessageFormatter;
import com.briroto.android.b.json.JsonUtil;

/**
 * A helper class to create console messages.
 */
class ConsoleMessages {
    /**
     * Creates a console.log message.
     * @param message The message to add to the message notification.
     * @param level The log level to associate the message with.
     * @return The message notification object.
     */
    public static Node consoleLogMessage(String message, int level) {
        Node consoleMessage = Builder.create(2);
        consoleMessage.put(StringUtil.staticString("text"), message);
        consoleMessage.put(StringUtil.staticString("source"), StringUtil.staticString("console-api"));
        String severity;
        // Levels 3 to 6 map to debug, warning, error and error; any other level, including lower
        // ones, maps to "log".
        switch (level) {
            case 3:     severity = StringUtil.staticString("debug"); break;
            case 4:     severity = StringUtil.staticString("warning"); break;
            case 5:
            case 6:     severity = StringUtil.staticString("error"); break;
            default:    severity = StringUtil.staticString("log"); break;
        }
        consoleMessage.put(StringUtil.staticString("level"), severity);
        return consoleMessage;
    }

    /**
     * Creates a console message from a combination of a format identifier and
     * an attached parameter.
     * @param formatString The format identifier.
     * @param type The type of the attached object.
     * @param byteValue The attached object.
     * @return The console message object.
     */
    public static Node consoleFormattedMessage(int formatString, int type, Object byteValue) {
        Node consoleMessage = Builder.create(2);
        // The formatted message is always reported at "debug" level.
        String message = MessageFormatter.format(null, formatString, type, byteValue);
        consoleMessage.put(StringUtil.staticString("text"), message);
        consoleMessage.put(StringUtil.staticString("source"), StringUtil.staticString("console-api"));
        String severity = StringUtil.staticString("debug");
        consoleMessage.put(StringUtil.staticString("level"), severity);
        return consoleMessage;
    }

    /**
     * Creates a console.log message from a participant and ticket.
     * @param participant The participant object.
     * @param activeTicket Whether or not the ticket is active.
     * @return The message notification object.
     */
    public static Node consoleTicketMessage(Participant participant, boolean activeTicket, BrirotoSession system) {
        Node consoleMessage = Builder.create(2);
        Node child = Builder.create(2);
        // Both flags are passed as true, so the activeTicket argument is ignored and output always
        // uses array layout and the active-ticket fields.
        EntityJsonWriter.writeInvite(participant, child, true, true);
        String message = JsonUtil.toJson(child);
        consoleMessage.put(StringUtil.staticString("text"), message);
        consoleMessage.put(StringUtil.staticString("source"), StringUtil.staticString("console-api"));
        String severity = StringUtil.staticString("log");
        consoleMessage.put(StringUtil.staticString("level"), severity);
        return consoleMessage;
    }

    /**
     * Creates a console.log message from a participant and ticket.
     * @param participant The participant object.
     * @param activeTicket Whether or not the ticket is active.
     * @return The message notification object.
     */
    public static Node consoleRequestMessage(Participant participant, boolean activeTicket, BrirotoSession system) {
        Node consoleMessage = Builder.create(2);
        Node child = Builder.create(2);
        // Same as consoleTicketMessage, with request layout; activeTicket and system are ignored.
        EntityJsonWriter.writeRequest(participant, child, true, true);
        String message = JsonUtil.toJson(child);
        consoleMessage.put(StringUtil.staticString("text"), message);
        consoleMessage.put(StringUtil.staticString("source"), StringUtil.staticString("console-api"));
        String severity = StringUtil.staticString("log");
        consoleMessage.put(StringUtil.staticString("level"), severity);
        return consoleMessage;
    }
}

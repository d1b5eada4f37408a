package com.briroto.android.sync;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Common;

/**
 * A versioned registry of commands that dispatches sends and responses by command name. The send
 * and receive methods return false when no command with that name is handled.
 */
public interface CommandSet extends Common
{
    /**
     * Register a new command with the object
     *
     * @param command Command to register
     */
    public void registerCommand(Command command);

    /**
     * Query whether or not the protocol will support a given version
     *
     * @param version The version to check
     */
    public boolean isVersionSupported(double version);

    /**
     * For a given command, handle sending a request
     *
     * @param connection The message sender
     * @param sink The message context
     * @param name Name of the command to handle
     * @param args Any specific function arguments
     * @return True if handled
     */
    public boolean sendCommand(MessageSender connection, Message2 sink, String name, Collection2<Object> args);

    /**
     * For a given command, handle receiving a response
     *
     * @param connection The message sender
     * @param sink The message context
     * @param name Name of the command to handle
     * @param args Any specific function arguments
     * @return True if handled
     */
    public boolean receiveCommand(MessageSender connection, Message2 sink, String name, Collection2<Object> args);

    /**
     * Get the version of this command set
     *
     * @return The version of this command set
     */
    public double getVersion();
}

package com.briroto.android.sync;

/**
 * Creates the concrete implementations behind the sync interfaces.
 */
public class ObjectFactory
{
    /**
     * Create a message context
     *
     * @param id Id of the new context
     *
     * @param now Current time
     *
     * @return A new message context
     */
    public static Message2 createSession(String id, long now)
    {
        return new CommandContext(id, now);
    }

    /**
     * Create a command queue
     *
     * @return A new command queue
     */
    public static CommandChannel createCommandQueue()
    {
        return new GroupManager();
    }

    /**
     * Create a command sink
     *
     * @return A new command sink.
     */
    public static CommandChannel createCommandSink()
    {
        return new CommandSession();
    }
}

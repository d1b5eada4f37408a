package com.briroto.android.sync;

import com.briroto.android.core.Identity;

/**
 * Internal interface to sync message object.
 */
public interface Message2 extends Identity
{
    /**
     *  Fetches the sender of the message.
     * 
     * @return  Id of the sender of this message.
     */
    String getSenderId();

    /**
     *  Fetches the type of message.
     * 
     * @return  Type value.
     */
    String getType();

    /**
     *  Set the type for the current message.
     * 
     * @param type  New type value for message.
     */
    void setType(String type);

    /**
     *  Fetches creation time for this message.
     * 
     * @return  Creation time for this message.
     */
    long getTime();

    /**
     *  Set time for the current message.
     * 
     * @param time  Time to use for message.
     */
    void setTime(long time);

    /**
     *  Fetches payload for the message.
     * 
     * @return  Payload for the message.
     */
    CommandSet getPayload();

    /**
     *  Set payload for the current message.
     * 
     * @param payload  Payload to set.
     */
    void setPayload(CommandSet payload);

    /**
     *  Set id for the message.
     * 
     * @param id  Message id.
     */
    void setId(String id);
}

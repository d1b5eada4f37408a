/*
 * Holds one message's type, creation time, sender id and command-set payload behind the Message2
 * interface, as plain get/set pairs with no checks. The handlers read the payload to send
 * follow-up commands, and the session-init response writes the sender id through setId.
 */
package com.briroto.android.sync;

class CommandContext implements Message2 {

    /**
     * Leaves type, sender id and payload null; the time starts at 0.
     */
    public CommandContext() {
        m_createTime = 0;
    }

    public CommandContext(String type, long createTime) {
        m_type = type;
        m_createTime = createTime;
    }

    @Override
    public void setType(String type) {
        m_type = type;
    }

    @Override
    public String getType() {
        return m_type;
    }

    @Override
    public void setTime(long time) {
        m_createTime = time;
    }

    @Override
    public long getTime() {
        return m_createTime;
    }

    @Override
    public void setPayload(CommandSet payload) {
        m_payload = payload;
    }

    @Override
    public CommandSet getPayload() {
        return m_payload;
    }

    @Override
    public void setId(String sessionId) {
        m_senderId = sessionId;
    }

    @Override
    public String getSenderId() {
        return m_senderId;
    }

    private String m_type;
    private String m_senderId;
    private long m_createTime;
    private CommandSet m_payload;
}

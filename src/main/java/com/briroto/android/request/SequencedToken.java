/*
 * Pairs a ticket id with a sequence token that only moves forward.
 */
package com.briroto.android.request;

class SequencedToken implements ExpiryTimerSink
{
    public SequencedToken(
        String ticketId,
        long sequenceToken)
    {
        m_ticketId = ticketId;
        m_sequenceToken = sequenceToken;
    }

    @Override
    public String getTicketId()
    {
        return m_ticketId;
    }

    @Override
    public long getSequence()
    {
        return m_sequenceToken;
    }

    @Override
    public void updateSequence(long sequenceToken)
    {
        // Smaller or equal tokens are ignored. Holding 10, updateSequence(7) keeps 10 and
        // updateSequence(12) stores 12.
        if (sequenceToken > m_sequenceToken)
        {
            m_sequenceToken = sequenceToken;
        }
    }

    private String m_ticketId;
    private long m_sequenceToken;
}

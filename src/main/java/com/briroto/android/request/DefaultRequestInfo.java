/*
 * Supplies the handoff id and provider id for a forceable handoff from the ticket key and ticket
 * name held by ApiKeys, reading them on each call rather than storing them.
 */
package com.briroto.android.request;

class DefaultRequestInfo extends ForceableHandoffProvider
{
    //--------------------------------------------------------------------------------
    // Public Methods
    //--------------------------------------------------------------------------------

    public DefaultRequestInfo()
    {
    }

    //--------------------------------------------------------------------------------
    // Overrides (ForceableHandoffProvider)
    //--------------------------------------------------------------------------------

    @Override
    public String getHandoffId()
    {
        return ApiKeys.getTicketKey();
    }

    @Override
    public String getProviderId()
    {
        return ApiKeys.getTicketName();
    }
}

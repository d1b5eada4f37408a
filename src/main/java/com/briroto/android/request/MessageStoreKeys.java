package com.briroto.android.request;

/**
 * Both the handoff id and the provider id are the mojio key.
 */
class MessageStoreKeys extends ForceableHandoffProvider
{
    @Override
    public String getHandoffId()
    {
        return ApiKeys.getMojioKey();
    }

    @Override
    public String getProviderId()
    {
        return ApiKeys.getMojioAltKey();
    }
}

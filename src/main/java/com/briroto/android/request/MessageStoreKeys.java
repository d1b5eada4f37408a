package com.briroto.android.request;

/**
 * Both the handoff id and the label are the provider key.
 */
class MessageStoreKeys extends ForceableHandoffProvider
{
    @Override
    public String getHandoffId()
    {
        return ApiKeys.getProviderKey();
    }

    @Override
    public String getLabel()
    {
        return ApiKeys.getProviderKey();
    }
}

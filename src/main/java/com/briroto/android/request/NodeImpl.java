package com.briroto.android.request;

/**
 * A Variant node under the name the config and linked accounts stores create it by.
 */
class NodeImpl extends Variant
{
    public NodeImpl(int kind)
    {
        super(kind);
    }
}

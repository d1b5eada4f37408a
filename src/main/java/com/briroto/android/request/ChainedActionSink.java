/*
 * An ActionSink that can be linked to a following ActionSink through setNext, forming a chain.
 */
package com.briroto.android.request;

public interface ChainedActionSink extends ActionSink
{
    void setNext(ActionSink next);
}

package com.briroto.android.request;

import com.briroto.android.core.Node;

/**
 * A connection sink that can also store data by id.
 */
interface Handoff extends ConnectionSink  {
    //  Stores the requested data.
    void store(String id, Node node, boolean notify);
}

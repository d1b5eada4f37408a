package com.briroto.android.request;

import com.briroto.android.core.Node;

/**
 * A connection sink that is told when its flight service reports details.
 */
interface Handoff extends ConnectionSink  {
    //  Takes the details the flight service reported.
    void onFlightDetected(String id, Node node, boolean notify);
}

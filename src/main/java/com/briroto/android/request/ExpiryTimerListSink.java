/*
 * Mutable ExpiryTimerList backed by a Node and tied to a Briroto. addTimer and removeTimer change
 * one timer, and merge folds in another list under a notify flag.
 */
package com.briroto.android.request;

import com.briroto.android.api.ExpiryTimer;
import com.briroto.android.api.ExpiryTimerList;
import com.briroto.android.api.Briroto;
import com.briroto.android.core.Node;

public interface ExpiryTimerListSink extends ExpiryTimerList
{
    void setData(Node data);

    void setBriroto(Briroto briroto);

    void merge(Briroto briroto, ExpiryTimerList source, boolean notify);

    boolean addTimer(Briroto briroto, ExpiryTimer timer);

    void removeTimer(Briroto briroto, ExpiryTimer timer);

    Node getData();
}

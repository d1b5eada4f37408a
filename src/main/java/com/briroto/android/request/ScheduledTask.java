/*
 * Component and ItemList that takes a session listener and does its work in runTask.
 */
package com.briroto.android.request;

import com.briroto.android.api.ItemList;
import com.briroto.android.core.Component;

public interface ScheduledTask extends Component, ItemList {
    public void setListener(BrirotoSession session);

    public void runTask();
}

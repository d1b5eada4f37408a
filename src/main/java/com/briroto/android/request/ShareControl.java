/*
 * ShareList with a Briroto handler, remove and stop calls, and an isLoading flag.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.ShareList;

public interface ShareControl extends ShareList {
    public void setHandler(Briroto handler);

    public void remove();

    public void stop();

    public boolean isLoading();
}

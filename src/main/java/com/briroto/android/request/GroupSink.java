/*
 * A Binding that takes one ShareSink through setShare and accepts UserSink listeners.
 */
package com.briroto.android.request;

import com.briroto.android.api.Binding;

public interface GroupSink extends Binding
{
    void setShare(ShareSink sink);

    void addListener(UserSink listener);
}

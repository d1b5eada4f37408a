package com.briroto.android.request;

import com.briroto.android.api.MutableProfile;
import com.briroto.android.api.Share;

/**
 * A MutableProfile that can also take message fields and drop a share.
 */
public interface PlaceSink extends MutableProfile, MessageSink
{
    void removeShare(Share share);
}

/*
 * Identity-based keyed store: open it, give it an integer state and a Briroto handler, load from a
 * path in a ContextHolder, then remove, clear, test or list its string keys.
 */
package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;
import com.briroto.android.hal.ContextHolder;

public interface FriendStore extends Identity {
    public void open();

    public void setState(int state);

    public void setHandler(Briroto handler);

    public void loadFrom(ContextHolder context, String path);

    public void remove(String key);

    public void clear();

    public boolean contains(String value);

    public Collection2<String> keys();
}

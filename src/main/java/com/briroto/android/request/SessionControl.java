/*
 * Container for session settings: listener, mode, active flag, key and name pair, level and name,
 * with reset and isReady. It also manages EventListeners, dispatches events with a type, code and
 * extra object, and adds Container handlers or removes requests by long key.
 */
package com.briroto.android.request;

import com.briroto.android.api.Container;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.EventListener;

public interface SessionControl extends Container {
    public void setListener(BrirotoSession session);

    public void setMode(int mode);

    public void setActive(boolean active);

    public void setPair(String key, String name);

    public void setLevel(int level);

    public void setName(String name);

    public void reset();

    public boolean isReady();

    boolean addEventListener(EventListener listener);

    boolean removeEventListener(EventListener listener);

    void dispatchEvent(Briroto session, int type, int code, Object extra);

    void addHandler(Container source);

    void removeRequest(long key);
}

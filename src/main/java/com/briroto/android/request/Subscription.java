/*
 * Status that can be enabled, paused and resumed and reports connected and failing states.
 * submitRequest takes a Node and returns a boolean, remove returns an int, and the listener,
 * dispatch, handler and removeRequest members have the same signatures as SessionControl's.
 */
package com.briroto.android.request;

import com.briroto.android.api.Status;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.core.Node;

public interface Subscription extends Status {
    public void setListener(BrirotoSession session);

    public void setEnabled(boolean enabled);

    public void pause();

    public void resume();

    boolean isConnected();

    boolean isFailing();

    int remove();

    boolean submitRequest(Node gr_request_data);

    boolean addEventListener(EventListener listener);

    boolean removeEventListener(EventListener listener);

    void dispatchEvent(Briroto session, int type, int code, Object extra);

    void addHandler(Container source);

    void removeRequest(long key);
}

/*
 * IdentityListener given a HandoffTarget model and a session listener; it exposes its Provider
 * view and can be shown or hidden.
 */
package com.briroto.android.request;

import com.briroto.android.hal.IdentityListener;
import com.briroto.android.hal.Provider;

public interface Presenter extends IdentityListener {
    public void setModel(HandoffTarget model);

    public void setListener(BrirotoSession listener);

    public Provider getView();

    public void show();

    public void setVisible(boolean visible);
}

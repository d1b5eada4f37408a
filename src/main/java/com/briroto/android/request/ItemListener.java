/*
 * Identity that accepts a VectorList of Contact as its callback.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.VectorList;

public interface ItemListener extends Identity {
    public void setCallback(VectorList<Contact> callback);
}

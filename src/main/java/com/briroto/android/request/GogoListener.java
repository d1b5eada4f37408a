/*
 * Callback contract. Implementers receive a typed code, pairing data as code, URL and expiry
 * strings, an active flag with an error code, and a result node.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

public interface GogoListener extends Identity
{
    public void onCode(String type, String code);

    public void onPairing(String code, String url, String expires);

    public void onActiveChanged(boolean isActive, int errorCode);

    public void onResult(Node tags);
}

package com.briroto.android.request;

import com.briroto.android.api.EventListener;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

/**
 * The session's card types: one record per type id, and the stored copy of the types json.
 */
interface CardTypeRegistry extends EventListener
{
    Identity getType(String id);

    void storeJson(Node json);
}

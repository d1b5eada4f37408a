package com.briroto.android.request;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Token;
import com.briroto.android.api.TokenStore;
import com.briroto.android.core.Node;

/**
 * The viewers of an invite as a token store that can be changed: tokens are added, removed,
 * cleared or synced from another store, and the node received from the server is kept until it
 * is applied. AttachmentImpl implements it.
 */
interface RouteSink extends TokenStore
{
    void setNode(Node node);

    Node getNode();

    boolean addToken(Briroto briroto, Token token);

    void removeToken(Briroto briroto, Token token);

    void clearTokens(Briroto briroto);

    void syncTokens(Briroto briroto, TokenStore store, boolean clearExisting);
}

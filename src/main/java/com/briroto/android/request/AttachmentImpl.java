/*
 * Keeps a set of tokens keyed by their value string, held both in an ordered list and in a map.
 * Additions, removals and clears are reported as events of type 30, with status 1, 2 and 4, to
 * listeners kept by a CommonSink, which also stores id-keyed attributes. addToken and removeToken
 * keep the list and map in step, and syncTokens reconciles the set against a TokenStore by adding
 * new tokens and, when asked, removing the ones the store no longer has.
 */
package com.briroto.android.request;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Table;
import com.briroto.android.core.Node;
import com.briroto.android.api.Container;
import com.briroto.android.api.EventListener;
import com.briroto.android.api.Briroto;
import com.briroto.android.api.Token;
import com.briroto.android.api.TokenStore;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import java.util.Enumeration;

class AttachmentImpl implements RouteSink {
    private Node node;
    /**
     * The list and the map hold the same tokens; each mutator below updates both.
     */
    private VectorList<Token> tokens = new VectorList<>();
    private HashtableMap<String, Token> tokenMap = new HashtableMap<>();
    private CommonSink sink = new CommonSink(StringUtil.literal("InviteViewers"));

    //  Collection2<Token>: Returns the list of tokens.
    public Collection2<Token> getTokens() {
        return tokens;
    }

    //  Table<String, Token>: Returns the tokens keyed by token key.
    public Table<String, Token> getTokenMap() {
        return tokenMap;
    }

    public void setNode(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    /**
     * Returns true only when the key is new. A token whose value is already stored instead updates
     * the stored token's sequence with the new expire time and returns false, with no event.
     */
    public boolean addToken(Briroto briroto, Token token) {
        String key = token.getValue();
        // The cast assumes every stored token also implements ExpiryTimerSink.
        ExpiryTimerSink existingToken = (ExpiryTimerSink) tokenMap.get(key);
        if (existingToken != null) {
            existingToken.updateSequence(token.getExpireTime());
        } else {
            tokens.addElement(token);
            tokenMap.put(key, token);
            // A null briroto stores the token without raising an event.
            if (briroto != null) {
                onEvent(briroto, 30, 1, token);
            }
            return true;
        }
        return false;
    }

    public void removeToken(Briroto briroto, Token token) {
        String key = token.getValue();
        ExpiryTimerSink existingToken = (ExpiryTimerSink) tokenMap.get(key);
        // A removal takes effect only if its expire time is at least the stored sequence. With
        // stored sequence 500, a removal carrying 400 is ignored, so an older removal cannot drop
        // a token refreshed later.
        if ((existingToken != null) && (token.getExpireTime() >= existingToken.getSequence())) {
            // The stored instance is removed and reported, not the argument, which may be a
            // different object with the same key.
            tokens.removeElement(existingToken);
            tokenMap.remove(key);
            if (briroto != null) {
                onEvent(briroto, 30, 2, existingToken);
            }
        }
    }

    public void clearTokens(Briroto briroto) {
        tokens.removeAllElements();
        tokenMap.clear();
        if (briroto != null) {
            // The clear event carries no token as its extra.
            onEvent(briroto, 30, 4, null);
        }
    }
    
    public void syncTokens(Briroto briroto, TokenStore store, boolean clearExisting) {
        HashtableMap<String, Token> oldTokenMap = tokenMap;
        // With clearExisting, a separate snapshot of the current tokens is built so that adds
        // during the loop do not enter it; without it, oldTokenMap is never read and tokens
        // missing from the store stay.
        if (clearExisting) {
            oldTokenMap = new HashtableMap<>();
            int count = tokens.size();
            Token token;
            String key;
            for (int i = 0; i < count; ++i) {
                token = tokens.elementAt(i);
                key = token.getValue();
                oldTokenMap.put(key, token);
            }
        }

        Collection2<Token> newTokens = store.getTokens();
        int newCount = newTokens.length();
        Token token;
        boolean newTokenAdded;
        for (int j = 0; j < newCount; ++j) {
            token = newTokens.at(j);
            newTokenAdded = addToken(briroto, token);

            //  Remove the token from oldTokenMap
            if (clearExisting && !newTokenAdded) {
                // Tokens already held (addToken returned false) are struck from the snapshot;
                // newly added ones were never in it.
                oldTokenMap.remove(token.getValue());
            }
        }

        //  Remove tokens that are in oldTokenMap but were not matched up above, indicating they need removal
        if (clearExisting) {
            // Whatever remains was held before but is absent from the store. If A and B are held
            // and the store has B and C, then C is added, B is struck, and A is removed here.
            Enumeration<String> oldTokenEnum = oldTokenMap.keys();
            String tokenKey;
            while (oldTokenEnum.hasMoreElements()) {
                tokenKey = oldTokenEnum.nextElement();
                removeToken(briroto, oldTokenMap.get(tokenKey));
            }
        }
    }

    //
    //  Event sink methods
    //

    public boolean addListener(EventListener listener) {
        return sink.addListener(listener);
    }

    public boolean removeListener(EventListener listener) {
        return sink.removeListener(listener);
    }

    public Collection2<EventListener> getListeners() {
        return sink.getListeners();
    }

    public boolean containsListener(EventListener listener) {
        return sink.containsListener(listener);
    }

    public void onEvent(Briroto briroto, int typeId, int statusId, Object extra) {
        // Each event names this object, wrapped, as its source.
        sink.eventsOccurred(StringUtil.wrap(this), briroto, typeId, statusId, extra);
    }

    //
    //  PropertySet methods
    //

    public boolean containsKey(long id) {
        // Attribute access is delegated to the CommonSink's attribute store.
        return sink.hasAttribute(id);
    }

    public void put(long id, Object attr) {
        sink.setAttribute(id, attr);
    }

    public Object get(long id) {
        return sink.getAttribute(id);
    }

    public void remove(long id) {
        sink.removeAttribute(id);
    }

    public Enumeration<Long> keys() {
        return sink.getAttributeKeys();
    }

    public void putAll(Container container) {
        sink.copyAttributesFrom(container);
    }
}

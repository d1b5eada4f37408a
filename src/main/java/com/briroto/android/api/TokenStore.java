package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Dictionary;

/**
 * Tokens are available both as a collection and as a map keyed by String.
 */
public interface TokenStore extends Container
{
	Collection2<Token> getTokens();
	Dictionary<String, Token> getTokenMap();
}

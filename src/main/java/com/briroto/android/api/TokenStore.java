package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Table;

/**
 * Declares a container that exposes its Token objects both as a collection and as a table keyed by
 * String.
 */
public interface TokenStore extends Container
{
	Collection2<Token> getTokens();
	Table<String, Token> getTokenMap();
}

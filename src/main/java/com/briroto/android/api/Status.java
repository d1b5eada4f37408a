/*
 * Declares a container that reports ready and busy state, an int code, and whether it supports a
 * given Node.
 */
package com.briroto.android.api;

import com.briroto.android.core.Node;

public interface Status extends Container
{
	boolean isReady();
	boolean supports(Node node);
	boolean isBusy();
	int getCode();
}

/*
 * Declares a message carrying an int code, text, a sender string and untyped data.
 */
package com.briroto.android.api;

import com.briroto.android.core.Identity;

public interface Message2 extends Identity
{
	int getCode();
	String getText();
	Object getData();
	String getSender();
}

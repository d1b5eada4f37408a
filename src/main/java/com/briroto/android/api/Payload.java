/*
 * Declares a record that reports its validity, tests whether it contains a long id, and is written
 * to a Node.
 */
package com.briroto.android.api;

import com.briroto.android.core.Record;

public interface Payload extends Record
{
	boolean isValid();
	boolean contains(long id);
	void writeTo(com.briroto.android.core.Node output, int contextId);
}

/*
 * Declares an entity and record that exposes a level, two Node values and an identity check, and
 * is written to or read from a Node.
 */
package com.briroto.android.api;

import com.briroto.android.core.Entity;
import com.briroto.android.core.Node;
import com.briroto.android.core.Record;
import com.briroto.android.core.Identity;

public interface Alert extends Entity, Record
{
	int getLevel();
	Node getNode();

    Node getSettings();

    boolean isSame(Identity other);

    void writeTo(Node destination, int mask);

    void readFrom(Node source);
}

/*
 * Extends Item with an icon, a position, a Region, a transport code and a Payload from getTmc, and
 * is written to or read from a Node message.
 */
package com.briroto.android.api;

import com.briroto.android.core.Icon;
import com.briroto.android.core.Node;
import com.briroto.android.core.Region;

public interface Header extends Item
{
	Icon getIcon();
	int getPosition();

    String getId();

    String getName();

    Payload getTmc();

    Region getRegion();

    int getTransport();

    void writeTo(Node msg, int options);

    void readFrom(Node msg);
}

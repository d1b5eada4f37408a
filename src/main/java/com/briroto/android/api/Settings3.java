/*
 * An Identity with keyed access to Node places, a collection of option Nodes, and locale, zone,
 * region and currency strings.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;

public interface Settings3 extends com.briroto.android.core.Identity {
	Node getPlaceAt(String key);

	String getLocale();

	String getZone();

	String getRegion();

	String getCurrency();

	Collection2<Node> getOptions();
}

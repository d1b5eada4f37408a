/*
 * An Identity carrying a Node place plus title, subtitle, icon URL, note and color strings.
 */
package com.briroto.android.api;

import com.briroto.android.core.Node;

public interface Profile2 extends com.briroto.android.core.Identity {
	Node getPlace();

	String getTitle();

	String getSubtitle();

	String getIconUrl();

	String getNote();

	String getColor();
}

/*
 * A sortable entity carrying a label, a summary and a Sender kind. It writes itself to a core
 * Node, with an int level argument, and reads itself back from one.
 */
package com.briroto.android.api;

import com.briroto.android.core.EntityBase;
import com.briroto.android.core.Sortable;

public interface NamedItem extends EntityBase, Sortable {
	String getLabel();

	String getSummary();

	Sender getKind();

	void writeTo(com.briroto.android.core.Node inout, int lod);

	void readFrom(com.briroto.android.core.Node source);
}

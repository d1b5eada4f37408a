/*
 * A Profile2 whose Share state can be read and replaced; ApiFactory.newStatusFrom builds one from
 * a Share.
 */
package com.briroto.android.api;

public interface MutableProfile extends Profile2 {
	void setState(Share driver);

	Share getState();
}

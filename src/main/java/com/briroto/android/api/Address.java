package com.briroto.android.api;

import com.briroto.android.core.Identity;

/**
 * A postal address: two lines, city, state, zip code and country.
 */
public interface Address extends Identity
{
	String getLine1();
	String getLine2();
	String getCity();
	String getState();
	String getZip();
	String getCountry();
}

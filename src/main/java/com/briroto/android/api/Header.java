package com.briroto.android.api;

import com.briroto.android.core.Icon;

/**
 * A header is an Item with an icon and an int position.
 */
public interface Header extends Item
{
	Icon getIcon();
	int getPosition();
}

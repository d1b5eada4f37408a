/*
 * An Identity with three string accessors: address, display name and avatar URL.
 */
package com.briroto.android.api;

public interface Peer extends com.briroto.android.core.Identity {
	String getAddress();

	String getDisplayName();

	String getAvatarUrl();
}

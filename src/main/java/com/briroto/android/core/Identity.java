package com.briroto.android.core;

/**
 * Root of the SDK's model and API types; it declares no members.
 */
public interface Identity {
}

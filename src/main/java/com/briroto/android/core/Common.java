package com.briroto.android.core;

/**
 * Root of the platform-layer (hal) and sync command types; it declares no members.
 */
public interface Common {
}

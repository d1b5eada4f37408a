/*
 * Checks a BooleanListener and returns a boolean; ApiFactory.newValidator creates one from a
 * signature.
 */
package com.briroto.android.api;

/**
     * @see BooleanListener
     */
public interface Validator extends com.briroto.android.core.Identity {
	boolean matches(BooleanListener null_notifier);
}

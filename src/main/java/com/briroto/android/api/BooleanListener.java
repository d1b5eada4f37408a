/*
 * A callback that receives a single boolean result through notifyResult.
 */
package com.briroto.android.api;

/**
     * @see Validator
     */
public interface BooleanListener extends com.briroto.android.core.Identity {
	void notifyResult(boolean installed);
}

/*
 * A Container with an enabled switch, running and ready flags, a check against two ints, removal
 * and reset.
 */
package com.briroto.android.api;

public interface StateController extends Container {
	void setEnabled(boolean enabled);

	boolean isEnabled();

	boolean isInRange(int from, int into);

	boolean isRunning();

	boolean remove();

	void reset();

	boolean isReady();
}

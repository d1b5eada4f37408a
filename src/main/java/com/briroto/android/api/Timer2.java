package com.briroto.android.api;

public interface Timer2 extends Callbacks {
	/**
	 * A Callbacks object that also reports a long delay.
	 */
	long getTime();
}

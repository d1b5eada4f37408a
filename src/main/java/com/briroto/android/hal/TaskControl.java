package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Pause and resume are meant to be called in pairs.
 */
public interface TaskControl extends Common
{
	void pause();
	void resume();
}

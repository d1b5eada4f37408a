/*
 * Operations of a lock overlay: showing and hiding, message text, progress, and a reset to a blank
 * state.
 */
package com.renrovel.libs.HWPages.Core.UILockView;

/**
 * Lock screen overlay interface.
 */

public interface LockOverlay {

	void showWithMessage(String message);

	boolean isShowing();

    void show();

	void setMessage(String message);

	String getMessage();

	void setProgress(float progress, float max);

	void reset();

	void hide();
}

package com.renrovel.libs.HWPages.Core.UITransiteView;

/**
 * Transite screen control interface.
 */

public interface TransiteControl {

	/**
	 * True only while the visibility is VISIBLE.
	 */
	boolean isShowing();

	void show();

	void hide();

}

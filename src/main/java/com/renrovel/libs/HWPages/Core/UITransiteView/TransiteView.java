/*
 * Overlay inflated from its layout whose only state is its visibility. show sets it VISIBLE, hide
 * sets it GONE, and isShowing reports whether it is VISIBLE.
 */
package com.renrovel.libs.HWPages.Core.UITransiteView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.renrovel.libs.HWPages.Core.HWPageActivity;
import com.renrovel.libs.R;

/**
 * View to display on transite state
 *
 */


public class TransiteView extends RelativeLayout implements TransiteControl {

	public TransiteView(HWPageActivity activity) {
		super(activity);

		LayoutInflater inflater = (LayoutInflater)activity.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.transite_layout, this, true);

		// Starts hidden, so adding it to a screen shows nothing until show is called.
		this.hide();
	}

	@Override
	public boolean isShowing() {
		return getVisibility()==View.VISIBLE;
	}

	@Override
	public void show() {
		this.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
		this.setVisibility(View.GONE);
	}
}

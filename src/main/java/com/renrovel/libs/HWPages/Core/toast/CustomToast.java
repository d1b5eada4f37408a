/*
 * Toast subclass that only passes the context to Toast and adds nothing of its own.
 */
package com.renrovel.libs.HWPages.Core.toast;

import android.content.Context;
import android.widget.Toast;

public class CustomToast extends Toast {

	public CustomToast(Context context) {
		super(context);

	}
}

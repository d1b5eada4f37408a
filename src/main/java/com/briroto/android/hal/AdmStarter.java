package com.briroto.android.hal;

import android.content.Context;

//	Starts Amazon Device Messaging registration
public class AdmStarter
{
	/**
	 * Only registers when ADMMessageHandler's own conditions are met.
	 */
	public void start(Context context)
	{
		ADMMessageHandler.register(context);
	}
}

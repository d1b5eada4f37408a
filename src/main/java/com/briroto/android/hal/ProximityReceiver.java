package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.briroto.android.api.Briroto;
import com.briroto.android.api.Settings2;
import com.briroto.android.hal.gms.common.PlayServicesHelper;
import com.briroto.android.hal.services.location.GeofenceClient;
import com.briroto.android.hal.services.location.LocationItem;

import java.util.List;

////////////////////////////////////////////////////////////////////////

public class ProximityReceiver extends BroadcastReceiver
{
	//	Constructor
	public ProximityReceiver()
	{
		// The receiver can be created by the system before any session exists, so the Play
		// Services helper is set up here, before any region event is parsed.
		PlayServicesHelper.init();
	}

	//	BroadcastReceiver
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any failure is swallowed, so a malformed broadcast never crashes the receiving process.
		try
		{
			String action = intent.getAction();
			if (ACTION_REGION.equals(action))
			{
				// Region events are handled here only while no in-process session exists.
				// Otherwise they are ignored by this receiver.
				if (BrirotoService.session == null)
				{
					handleRegionEvent(context, intent);
				}
			}
		}
		catch (Throwable ignored)
		{
		}
	}

	/**
	 * Turns a raw geofence intent into one app-level broadcast per region. A null or unreadable event
	 * sends nothing.
	 */
	private void handleRegionEvent(Context context, Intent intent)
	{
		//	Extract transition and active regions
		GeofenceClient.GeofencingEvent regionEvent = PlayServicesHelper.createGeofenceEvent(context, intent);
		if ((regionEvent != null) && !regionEvent.hasError())
		{
			// Only bits 1 and 2 are tested, so a value of 4 alone is dropped while 3 or 5 pass.
			int transition = regionEvent.getGeofenceTransition();
			//	Only transitions with bit 1 or 2 set are forwarded
			if (0 != (transition & 3))
			{
				List<LocationItem> regions = regionEvent.getTriggeringGeofences();
				for (int index = 0; index < regions.size(); ++index)
				{
					//	Broadcast to the app
					String regionId = regions.get(index).getRegionId();
					// Only an exact 1 stays 1; every other passing value becomes 2. For example, 3
					// maps to 2 and 5 maps to 2.
					broadcastRegion(context, regionId, (1 == transition) ? 1 : 2);
				}
			}
		}
	}

	/**
	 * The intent is limited to this app's own package, so only this app's receivers get the region
	 * id and transition.
	 */
	private void broadcastRegion(Context context, String key, int transition)
	{
		Intent intent = new Intent(ACTION_APP_REGION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_REGION_ID, key);
		intent.putExtra(EXTRA_TRANSITION, transition);
		context.sendBroadcast(intent);
	}

	/**
	 * Delivers an app-level region broadcast to the session's settings object. The transition
	 * defaults to -1 when the extra is absent, and errors are swallowed.
	 */
	public static void dispatchRegion(Intent intent, Briroto session)
	{
		try
		{
			String action = intent.getAction();
			if (ACTION_APP_REGION.equals(action))
			{
				String regionId = intent.getStringExtra(EXTRA_REGION_ID);
				int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
				// A null settings object means the event is dropped.
				Settings2 settings = session.getContacts();
				if (null != settings)
				{
					settings.onRegion(regionId, transition);
				}
			}
		}
		catch (Throwable ignored)
		{
		}
	}

	public static final String ACTION_REGION = "com.briroto.android.hal.proximity.REGION";
	public static final String ACTION_APP_REGION = "com.briroto.android.app.proximity.REGION";

	public static final String EXTRA_REGION_ID = "region_id";
	public static final String EXTRA_TRANSITION = "transition";
}

////////////////////////////////////////////////////////////////////////

package com.briroto.android.hal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class AndroidIntentLauncher implements IntentLauncher
{
	/**
	 * Sets bit 0x20 so the broadcast also reaches stopped packages.
	 */
	public static final int FLAG_INCLUDE_STOPPED = 0x00000020;

	/**
	 * True if at least one default activity handles the action.
	 */
	public static boolean hasActivity(Context context, String action)
	{
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(action);
		List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return (activities.size() > 0);
	}

	public AndroidIntentLauncher(Context context)
	{
		m_context = context;
	}

	// IntentLauncher
	@Override
	public boolean isInstalled(IntentSpec intent)
	{
		// With a package set, the app counts as installed if the package manager has it. With no
		// package, it counts as installed if the data string resolves as an action.
		boolean add_on = false;
		try
		{
			String pkg = intent.getPackage();
			if (!StringUtil.isEmpty(pkg))
			{
				//	Check if addon is installed
				PackageManager pm = m_context.getPackageManager();
				// This throws if the package is missing, which leaves add_on false.
				pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
				add_on = true;
			}
			else
			{
				String data = intent.getData();
				if (!StringUtil.isEmpty(data))
				{
					add_on = hasActivity(m_context, data);
				}
			}
		}
		catch (Throwable e)
		{
		}
		return add_on;
	}

	// IntentLauncher
	@Override
	public boolean openMarket(IntentSpec intent)
	{
		boolean launched = false;
		try
		{
			// The market search uses the package name as its query.
			Uri uri = Uri.parse("market://search?q=" + intent.getPackage());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			m_context.startActivity(marketIntent);
			launched = true;
		}
		catch (Throwable e)
		{
		}
		return launched;
	}

	// IntentLauncher
	@Override
	public boolean startActivity(IntentSpec intent)
	{
		boolean launched = false;
		try
		{
			// Only AndroidIntent instances work here; any other type makes the call return false.
			AndroidIntent androidIntent = (AndroidIntent)intent;
			m_context.startActivity(androidIntent.getIntent());
			launched = true;
		}
		catch (Throwable e)
		{
		}
		return launched;
	}

	// IntentLauncher
	@Override
	public boolean sendBroadcast(IntentSpec intent)
	{
		boolean sent = false;
		try
		{
			Intent broadcastIntent = ((AndroidIntent)intent).getIntent();
			// The flag is ORed in, so existing flags are kept.
			broadcastIntent.setFlags(broadcastIntent.getFlags() | FLAG_INCLUDE_STOPPED);
			m_context.sendBroadcast(broadcastIntent);
			sent = true;
		}
		catch (Throwable e)
		{
		}
		return sent;
	}

	private Context m_context;
}

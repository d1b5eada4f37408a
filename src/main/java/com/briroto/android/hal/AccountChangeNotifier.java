package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.briroto.android.request.BrirotoSession;

class AccountChangeNotifier extends ProviderBase 
{
	public static final String ACTION_CHANGED = "com.briroto.android.hal.acc.CHANGED";
	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_FLAGS = "flags";
	public static final String EXTRA_PACKAGE = "package";
	
    private Context context; 
	private BrirotoSession session;
    private AccountChangeReceiver receiver;

	@Override
	public void onAttached()
	{
		session = (BrirotoSession)core;
		context = session.getContextHolder().getContext();
        receiver = new AccountChangeReceiver();
        context.registerReceiver(receiver, new IntentFilter(ACTION_CHANGED));
	}

	@Override
	public void onDetached()
	{
        context.unregisterReceiver(receiver);
		receiver = null;
		context = null;
		session = null;
	}
	
	private void onAccountChanged(Intent intent)
	{
		try {
			if (null != core) {
				String source = intent.getStringExtra(EXTRA_PACKAGE);
				String current = context.getPackageName();
				if (!current.equals(source)) {
					String account = intent.getStringExtra(EXTRA_ACCOUNT);
					if (getAccountHash().equals(account)) {
						int newFlags = intent.getIntExtra(EXTRA_FLAGS, 0);
						if (0 != newFlags) {
							session.getApiTrackerImpl().updateState();
						}
					}
				}
			}
		} catch (Throwable ex) {
		}
	}
	
	@Override
	public void onStateChanged(int flags)
	{
		try {
			Intent intent = new Intent(ACTION_CHANGED);
			intent.putExtra(EXTRA_FLAGS, flags);
			intent.putExtra(EXTRA_ACCOUNT, getAccountHash());
			intent.putExtra(EXTRA_PACKAGE, context.getPackageName());
			context.sendBroadcast(intent);
		} catch (Throwable ex) {
		}
	}
	
	private String getAccountHash() throws Exception 
	{
		String dataToHash = DeviceInfo.getId() + "@" + session.getUserId();
		byte[] dataBytes = dataToHash.getBytes("UTF-8");
		return HashUtil.hash(dataBytes);
	}
	
    private class AccountChangeReceiver extends BroadcastReceiver
    {
    	@Override
    	public void onReceive(Context context, Intent intent)
    	{
    		onAccountChanged(intent);
    	}
    }
}

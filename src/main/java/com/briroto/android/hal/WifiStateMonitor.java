package com.briroto.android.hal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

class WifiStateMonitor implements Provider
{
    private Context context;
    private IdentityListener listener;
    private WifiStateReceiver receiver;
	
	public WifiStateMonitor(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void setListener(IdentityListener listener)
	{
		this.listener = listener;
		receiver = new WifiStateReceiver();
		context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}
	
	@Override
	public void stop()
	{
		context.unregisterReceiver(receiver);
		context = null;
		receiver = null;
		listener = null;
	}
	
	@Override
	public void setState(boolean enabled, int flags)
	{
	}
	
	@Override
	public WifiNetwork getNetwork()
	{
    	try {
			android.net.wifi.WifiManager manager = (android.net.wifi.WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			if (null != info) {
				return toNetwork(info);
			}
    	}
    	catch (Throwable t) {
    	}
		
		return null;
	}
	
	private class WifiStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try {
				if ((null == listener) || !WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
					return;
				}
				
				NetworkInfo networkInfo = (NetworkInfo)intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.State networkState = networkInfo.getState();
				if (NetworkInfo.State.CONNECTED == networkState) {
					WifiInfo wifiInfo = (WifiInfo)intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
					listener.onConnected(toNetwork(wifiInfo));
				} else if (NetworkInfo.State.DISCONNECTED == networkState) {
					listener.onDisconnected(null);
				}
			} catch (Throwable ex) {
			}
		}
   };
   
   public static WifiNetwork toNetwork(WifiInfo info)
   {
   	   return new WifiNetwork(info.getSSID(), info.getBSSID());
   }
}

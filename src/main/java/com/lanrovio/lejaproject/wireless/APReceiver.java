/*
 * Watches hotspot state broadcasts and, once the hotspot is enabled, asks the shared project
 * manager to start the wireless link unless the manager is stopped or already connected. init and
 * destory attach the receiver to, and detach it from, a single stored context.
 */
package com.lanrovio.lejaproject.wireless;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanrovio.lejaproject.LPLog;
import com.lanrovio.lejaproject.LejaProjectManager;
import com.lanrovio.lejaproject.WifiApHelper;

/**
 * Listens for hotspot state changes and starts the wireless connection once the hotspot is enabled.
 */
public class APReceiver extends BroadcastReceiver {
	private static final String TAG = APReceiver.class.getSimpleName();
	
	private Context mContext = null;
	
	public void init(Context context){
		// Passing the same context again does nothing, while a different one first unregisters
		// from the old context.
		if(context != null && !context.equals(mContext)){
			destory();
			
			mContext = context;
            IntentFilter intentFilter = new IntentFilter(); 
            intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED"); 
            mContext.registerReceiver(this, intentFilter);        
		}
	}
	
	public void destory(){
		// The null check makes a repeated call do nothing.
		if(mContext != null){
			mContext.unregisterReceiver(this);
			mContext = null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		LPLog.d(TAG, "onReceive: action = " + action);

		// The delivering context replaces the stored one, so destory later unregisters from it.
		mContext = context;
		
		if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
			// A missing extra gives -1, which falls to the default branch and is ignored.
			int nState = intent.getIntExtra("wifi_state", -1);
			
			LPLog.i(TAG, "onReceive: nState = " + WifiApHelper.stateDes(nState));
			
			switch(nState){
			// 13: hotspot enabled
			case WifiApHelper.WIFI_AP_STATE_ENABLED: {
					LejaProjectManager manager = LejaProjectManager.getInstance();
					
					if(!manager.isStop() && !manager.isConnected()){
						manager.startWifi();
					}
				}
				break;
			default:
				break;
			}
		}
	}
}

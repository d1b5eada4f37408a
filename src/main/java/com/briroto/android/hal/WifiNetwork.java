package com.briroto.android.hal;

import com.briroto.android.core.Entity;

public class WifiNetwork implements Identity
{
	private String ssid;
	private String bssid;
	
	public WifiNetwork(String ssid, String bssid)
	{
		this.ssid = ssid;
		this.bssid = bssid;
	}
	
	@Override
	public String getName()
	{
		return ssid;
	}
	
	@Override
	public String getId()
	{
		return bssid;
	}

	@Override
	public Entity duplicate()
	{
		return new WifiNetwork(ssid, bssid);
	}

	@Override
	public boolean isSameAs(Identity other)
	{
		WifiNetwork otherNetwork = (other instanceof WifiNetwork) ? (WifiNetwork)other : null;
		return ((null != otherNetwork) && StringUtil.isEqual(ssid, otherNetwork.ssid) && StringUtil.isEqual(bssid, otherNetwork.bssid));
	}
}

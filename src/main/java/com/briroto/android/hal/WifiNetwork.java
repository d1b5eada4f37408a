package com.briroto.android.hal;

import com.briroto.android.api.Matchable;

class WifiNetwork implements Identity
{
	private String ssid;
	private String bssid;
	
	public WifiNetwork(String ssid, String bssid)
	{
		this.ssid = ssid;
		this.bssid = bssid;
	}
	
	@Override
	public String getSsid()
	{
		return ssid;
	}
	
	@Override
	public String getBssid()
	{
		return bssid;
	}

	@Override
	public boolean matches(Matchable other)
	{
		WifiNetwork otherNetwork = (WifiNetwork)other;
		return ((null != otherNetwork) && StringUtil.equal(ssid, otherNetwork.ssid) && StringUtil.equal(bssid, otherNetwork.bssid));
	}
}

/*
 * Holds a log tag and named HTTP status codes 200 to 203 and 403 for network responses.
 */
package com.renrovel.libs.speedlimits;

public class NetCommon {
	// --- TAG
	public static final String TAG = "NetHelper";
	
	// - Error handling
	public static class NetError	{
		public static int OK = 200;
		public static int CREATED = 201;
		public static int ACCEPTED = 202;
		public static int NON_AUTHORITATIVE = 203;
		public static int FORBIDDEN = 403;
	}
}

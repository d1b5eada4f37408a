package com.briroto.android.hal;

import com.briroto.android.core.Common;

/**
 * Property store contract: one HTTP request and its response.
 */
public interface PropertyStore extends Common
{
	void open(String url);
	String getUrl();
	void setConnectTimeout(int timeout);
	void setReadTimeout(int timeout);
	void setFollowRedirects(boolean doFollow);
	void setMethod(int method);
	void setHeader(String key, String value);
	void addHeader(String name, String value);
	void setBody(String body);
	void setBodyBytes(byte[] data, int length);
	int getMethod();
	void send();
	int getResponseCode();
	String getHeader(String key);
	String getHeaderValue(String parameter);
	String getResponseText();
	byte[] getResponseBytes();
	int getContentLength();
	void close();
}

package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;

/**
 * Base filter that accepts only actions whose key equals the key set by the subclass; a null key
 * matches only a null action key.
 */
abstract class KeyedFilter implements ActionSink
{
	private String _key;

	@Override
	public void reset()
	{
		// Nothing to do	
	}

	@Override
	public boolean isAvailable(ActionTarget request)
	{
		// Match on the key only
		return StringUtil.isEqual(_key, request.getScheme());
	}

	protected void setKey(String key)
	{
		_key = key;
	}
}

package com.briroto.android.request;

import com.briroto.android.api.Address;
import com.briroto.android.api.Share;
import com.briroto.android.api.ShareEditor;
import com.briroto.android.core.Payload;

/**
 * Allows building a share locally.
 */
public class ProfileBuilder implements ShareEditor
{
	private InviteBuilder _target;

	/**
	 * Creates an editor for a new share, or for a copy of an existing one.
	 * 
	 * @param share Existing share to copy from, or null
	 */
	public ProfileBuilder(Share share)
	{
		// A null share starts a fresh PoiData. Any other share is cast and copied, so edits never
		// reach the original. A share that is not an InviteBuilder throws ClassCastException.
		if (null == share) {
			_target = new PoiData();
		} else {
			_target = ((InviteBuilder)share).copy();
		}
	}

	//! ShareEditor implementation
	public void setPayload(Payload val)
	{
    	_target.setPayload(val);
	}
	public void setSender(Address val)
	{
    	_target.setSender(val);
	}
	public void setMessage(String val)
	{
    	_target.setMessage(val);
	}
	public void setFrom(String val)
	{
    	_target.setFrom(val);
	}
	public void setTo(String val)
	{
    	_target.setTo(val);
	}
	public void setBody(String val)
	{
    	_target.setBody(val);
	}
	public Share build()
	{
		// Returns the edited object itself, not a copy, and returns null until body, to and
		// message are all set. Payload, sender and from are optional.
		return ((null != _target.getType()) && (null != _target.getLabel()) && (null != _target.getUrl()) ? _target : null);
	}
}

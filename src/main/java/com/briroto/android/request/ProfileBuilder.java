package com.briroto.android.request;

import com.briroto.android.api.Address;
import com.briroto.android.api.Share;
import com.briroto.android.api.ShareEditor;
import com.briroto.android.core.Location;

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
	public void setOwner(Location val)
	{
    	_target.setPayload(val);
	}
	public void setSender(Address val)
	{
    	_target.setSender(val);
	}
	public void setUrl(String val)
	{
    	_target.setMessage(val);
	}
	public void setCode(String val)
	{
    	_target.setFrom(val);
	}
	public void setLabel(String val)
	{
    	_target.setTo(val);
	}
	public void setKind(String val)
	{
    	_target.setBody(val);
	}
	public void setId(String val)
	{
    	_target.setTitle(val);
	}
	public Share getShare()
	{
		// Returns the edited object itself, not a copy, and returns null until kind, label and
		// url are all set. Owner, sender, code and id are optional.
		return ((null != _target.getType()) && (null != _target.getLabel()) && (null != _target.getUrl()) ? _target : null);
	}
}

/*
 * Keeps an ordered list of ActionSink filters. The first filter whose isAvailable accepts a
 * request is the one that supplies its Identity.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.VectorList;

class HandlerChain implements ChainedActionSink
{
	private VectorList<ActionSink> _filters;
	
	public HandlerChain()
	{
		_filters = new VectorList<ActionSink>();
	}

	@Override
	public void reset()
	{
		VectorList<ActionSink> filters = _filters;
		int filterCount = filters.size();
		for (int ii=0; ii<filterCount; ++ii)
		{
			// Reset is passed to every filter in the order they were added.
			filters.elementAt(ii).reset();
		}
	}

	@Override
	public void setNext(ActionSink filter)
	{
		// Filters are tried in the order setNext was called; adding the same filter twice is
		// allowed.
		_filters.addElement(filter);
	}

	@Override
	public Identity getIdentity(ActionTarget request)
	{
		VectorList<ActionSink> filters = _filters;
		int filterCount = filters.size();
		for (int ii=0; ii<filterCount; ++ii)
		{
			ActionSink filter = filters.elementAt(ii);
			if (filter.isAvailable(request))
			{
				try {
					return filter.getIdentity(request);
				} catch (Exception ex) {
					// An exception from the chosen filter is logged and the loop stops, so null is
					// returned and later filters are never tried.
					Logger2.logException(ex,false);
				}
				break;
			}
		}

		return null;
	}

	@Override
	public boolean isAvailable(ActionTarget request)
	{
		// The chain never accepts a request itself.
		return false;
	}
}

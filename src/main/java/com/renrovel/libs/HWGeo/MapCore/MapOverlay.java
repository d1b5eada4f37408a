/*
 * Base overlay with a key for lookup in the engine's overlay map, plus caller-owned value and tag
 * objects.
 */
package com.renrovel.libs.HWGeo.MapCore;

public abstract class MapOverlay
{
	protected String key;
	protected Object value;
	protected Object tag;

	public String getKey()
    {
        return key;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Object getTag()
    {
        return tag;
	}
}

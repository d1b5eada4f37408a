/*
 * Accepts every parse event and does nothing with it, returning true from each callback so parsing
 * is never stopped by this handler; a subclass can override just the events it needs and inherit
 * the rest.
 */
package com.briroto.android.b.json;

public class DefaultJsonHandler implements JsonHandler
{
    @Override
    public boolean onStartObject(int rootId)
    {
        return true;
    }

    @Override
    public boolean onStart(int rootId)
    {
        return true;
    }

    @Override
    public boolean onKey(int rootId, String key)
    {
        return true;
    }

    @Override
    public boolean onEndArray(int rootId)
    {
        return true;
    }

    @Override
    public boolean onStartArray(int rootId)
    {
        return true;
    }

    @Override
    public boolean onEndObject(int rootId)
    {
        return true;
    }

    @Override
    public boolean onValue(int rootId, JsonStringReader reader)
    {
        return true;
    }

	@Override
	public boolean onString(String value) {
		return true;
	}
}

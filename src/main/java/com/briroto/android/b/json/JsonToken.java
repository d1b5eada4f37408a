package com.briroto.android.b.json;

/**
 * One token from JsonParser2: its type and its start and end offsets in buf.
 */
public class JsonToken
{
    public int type;
    public int start;
    public int end;
    public char[] buf;
}

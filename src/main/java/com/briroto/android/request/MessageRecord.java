package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;
import com.briroto.android.b.json.DefaultJsonHandler;
import com.briroto.android.b.json.JsonStateStack;

/**
 * JSON handler whose fields start empty rather than null.
 */
class MessageRecord extends DefaultJsonHandler
{
    public MessageRecord()
    {
        text        = StringUtil.empty();
        author      = StringUtil.empty();
        sender      = StringUtil.empty();
        tag         = StringUtil.empty();
        timestamp   = 0;
    }
    @Override
    public boolean onKey(int pos, String key_name)
    {
        // Each key seen overwrites text, so only the last key is kept.
        text = key_name;
        return true;
    }
    @Override
    public boolean onEndArray(int pos)
    {
        // Closing an array sets text to null, not empty.
        text = null;
        return true;
    }
    public String text;
    public String author;
    public String sender;
    public String tag;
    public long timestamp;
    public JsonStateStack payload;
}

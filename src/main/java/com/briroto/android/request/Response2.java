package com.briroto.android.request;

import com.briroto.android.b.json.JsonStateStack;

/**
 * Base of the JSON response parsers: a message record that says whether the response body and
 * its metadata are wanted, keeps the key being read and the common result fields.
 */
class Response2 extends MessageRecord
{
    @Override
    public boolean onKey(int depth, String key)
    {
        currentKey = key;
        return super.onKey(depth, key);
    }

    public boolean wantResponse;
    public boolean wantMeta;
    // Starts empty like MessageRecord's fields, so handlers may compare it before the first key.
    public String currentKey = com.briroto.android.hal.StringUtil.empty();
    public JsonStateStack stack;
    public String result;
    public String error;
    public String errorDetail;
    public long time;
}

/*
 * Collects a server reply into a result string, timing and error fields, and, when asked, the
 * subtrees under the top-level response and meta keys. The parser drives onKey, onValue and
 * onStart while walking the reply. onKey stores each key in the inherited currentKey, which
 * onValue then tests, so a key must arrive before its value. A top-level response or meta key gets
 * a JsonTreeBuilder pushed on the shared stack only when the matching want flag is set.
 * getResponse and readMeta read those builders' roots once parsing is done.
 */
package com.briroto.android.request;

import com.briroto.android.core.Node;
import com.briroto.android.b.json.JsonStringReader;
import com.briroto.android.b.json.JsonUtil.JsonTreeBuilder;
import com.briroto.android.hal.StringUtil;

class ResponseHolder extends Response2
{
    /**
     * The default holder keeps neither subtree, so getResponse and readMeta fall back to a fresh
     * Variant(2).
     */
    public ResponseHolder()
    {
        wantResponse = false;
        wantMeta = false;
    }

    public ResponseHolder(boolean wantResponse, boolean wantMeta)
    {
        this.wantResponse = wantResponse;
        this.wantMeta = wantMeta;
    }

    public Node getResponse()
    {
        Node response = null;
        if (null != responseTree)
        {
            response = responseTree.getRoot();
        }
        // A missing builder (flag off or key absent) and a builder with a null root both end here,
        // so callers get a new Variant(2) rather than null.
        if (null == response)
        {
            response = new Variant(2);
        }
        return response;
    }

    public Node readMeta()
    {
        Node meta = null;
        if (null != metaTree)
        {
            meta = metaTree.getRoot();
        }
        if (null == meta)
        {
            meta = new Variant(2);
        }
        // Overwrites time, error and errorDetail from the meta node, replacing what onValue stored
        // during parsing; with no meta tree these are read from the fallback Variant(2).
        time = meta.getLong(StringUtil.literal("time"));
        error = meta.getString(StringUtil.literal("error"));
        errorDetail = meta.getString(StringUtil.literal("error_detail"));
        return meta;
    }

    @Override
    public boolean onKey(int depth, String value)
    {
        currentKey = value;
        switch (depth)
        {
            case 1:
            {
                // Keys are only checked at depth 1, the top-level object; a response or meta key
                // nested deeper is ignored here.
                if (currentKey.equals("response"))
                {
                    if (wantResponse)
                    {
                        responseTree = new JsonTreeBuilder(stack, depth);
                        stack.push(responseTree);
                    }
                }
                else if (currentKey.equals("meta"))
                {
                    if (wantMeta)
                    {
                        metaTree = new JsonTreeBuilder(stack, depth);
                        stack.push(metaTree);
                    }
                }

                break;
            }
        }
        return true;
    }

    @Override
    public boolean onValue(int depth, JsonStringReader reader)
    {
        switch (depth)
        {
            case 1:
            {
                // Depth 1 only takes result, while depth 2 takes time, error and error_detail from
                // whichever top-level object holds those keys.
                if (currentKey.equals("result"))
                {
                    result = reader.readStringCopy(true);
                }
                break;
            }

            case 2:
            {
                if (currentKey.equals("time"))
                {
                    time = reader.getLongValue();
                }
                else if (currentKey.equals("error"))
                {
                    error = reader.readStringCopy(true);
                }
                else if (currentKey.equals("error_detail"))
                {
                    errorDetail = reader.readStringCopy(true);
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onStart(int type)
    {
        switch (type)
        {
            case 1:
            {
                // Type 1 pops the top of the shared stack; no other type changes the stack.
                stack.pop();
                break;
            }
        }
        return true;
    }

    private JsonTreeBuilder responseTree;
    private JsonTreeBuilder metaTree;
    private boolean wantResponse;
    private boolean wantMeta;
}

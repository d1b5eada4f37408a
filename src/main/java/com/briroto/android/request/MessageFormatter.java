package com.briroto.android.request;

import com.briroto.android.api.Briroto;

/**
 * Formats a session event (type, code and attached object) as one line of console text.
 */
public class MessageFormatter
{
    public static String format(Briroto briroto, int type, int code, Object data)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("event ").append(type).append(", code ").append(code);
        if (null != data)
        {
            sb.append(": ").append(data);
        }
        return sb.toString();
    }
}

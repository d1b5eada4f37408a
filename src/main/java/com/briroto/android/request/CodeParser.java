package com.briroto.android.request;

import com.briroto.android.hal.StringUtil;

/**
 * Invite codes: a run of digits, optionally written after a '!' or '#' prefix and with spaces or
 * dashes between its groups. The digits are the code's numeric id, whose leading digit is the
 * code's type.
 */
public final class CodeParser
{
    /**
     * The code's digits, or null when the text is not a code.
     */
    public static String normalize(String code)
    {
        if (StringUtil.isEmpty(code))
        {
            return null;
        }
        String text = code.trim();
        if ((text.length() > 0) && Invitation.isPrefixChar(text.charAt(0)))
        {
            text = text.substring(1);
        }
        StringBuilder digits = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);
            if (Character.isDigit(c))
            {
                digits.append(c);
            }
            else if ((' ' != c) && ('-' != c))
            {
                return null;
            }
        }
        return (digits.length() > 0) ? digits.toString() : null;
    }

    public static String parse(String code)
    {
        return normalize(code);
    }

    public static String c(String code)
    {
        return normalize(code);
    }

    /**
     * A ticket id given as a code or as an id with a prefix, or null when empty.
     */
    public static String parseId(String id)
    {
        String code = normalize(id);
        if (null != code)
        {
            return code;
        }
        String text = StringUtil.normalize(id);
        return (0 == text.length()) ? null : text;
    }

    /**
     * The code at the end of a URL, path or token, or null when there is none.
     */
    public static String extractCode(String token)
    {
        if (StringUtil.isEmpty(token))
        {
            return null;
        }
        return normalize(token.substring(token.lastIndexOf('/') + 1));
    }

    public static String parseCode(String address)
    {
        return extractCode(address);
    }

    /**
     * The code's id, or 0 when it is not a code or does not fit.
     */
    public static long toId(String code)
    {
        String digits = normalize(code);
        if ((null == digits) || (digits.length() > 18))
        {
            return 0L;
        }
        return Long.parseLong(digits);
    }

    public static long decode(String code)
    {
        return toId(code);
    }

    /**
     * The type held in an id: its leading digit, 0 for no id.
     */
    public static int getType(long id)
    {
        while (id >= 10L)
        {
            id /= 10L;
        }
        return (int) id;
    }
}

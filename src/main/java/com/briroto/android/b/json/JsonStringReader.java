package com.briroto.android.b.json;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.StringUtil;

/**
 * Provides the value of the JSON node that was just parsed. It is given as
 * an argument in the JsonHandler.onValue function. The buffer is shared with
 * the parser, so do not keep references to the reader between callbacks.
 */
public class JsonStringReader implements Identity 
{    
    /** Type of the current JSON node: 1 boolean, 2 integer, 3 floating point, 4 string, 5 null. */
	public int type = -1;

    /** Boolean value of the current node, if item type was boolean. */	
    public boolean booleanValue;

    /** Start position of the last parsed text value. */
    public int start = 0;
    
    /** End position of the last parsed text value. */
    public int end = 0;
    
    /** Buffer on tokenizer's memory where the string value is located. */
    public char[] buffer;
    
    /**
     * The three cached fields are filled lazily and hold one parsed value until valueParsed is
     * cleared.
     */
    private double doubleValue;
    
    private long longValue;
    
    private String stringValue;

    /** Set to true as soon as a value is parsed by any of the methods. */
    public boolean valueParsed = false;

    /** Set to false if value is invalid and can't be parsed. */
    public boolean valid = true;

    /**
     * Returns the type of the last parsed value.
     * @return Type of the current JSON value.
     */
    public int getType()
    {
        return type;
    }
    
    // Methods for convenient value parsing and conversion
    //=====================================================

    public boolean getBooleanValue()
    {
        return booleanValue;
    }


    /**
     * Returns current value represented as a 64-bit integer.
     * 
     * @return 64-bit integer that represents the original JSON value.
     */
    public long getLongValue()
    {
        // A cached result is returned even when the earlier parse was for getDoubleValue; a string
        // node is parsed again, since readString caches only its text.
        if (valueParsed && 4 != type)
            return longValue;

        switch (type)
        {
            case 3:
                valueParsed = true;
                valid = parseDoubleValue();
                break;
                
            case 2:
                valueParsed = true;
                valid = parseLongValue();
                break;
                
            // String values are parsed as numbers with their surrounding quotes removed.
            case 4:
                valueParsed = true;
                valid = parseIntegerValue();
                break;

            default:
                // other types are not converted
                break;
        }

        // Booleans and nulls leave longValue at whatever the previous value set.
        return longValue;
    }

    /**
     * Returns current value represented as a 64-bit floating point number (double).
     * Values that are not numbers give NaN.
     * 
     * @return 64-bit floating point number that represents the original JSON value.
     */
    public double getDoubleValue()
    {
        if (valueParsed)
            return doubleValue;

        switch (type)
        {
            case 3:
                valueParsed = true;
                valid = parseDoubleValue();
                break;
                
            case 2:
                valueParsed = true;
                valid = parseLongValue();
                break;
                
            // A non-number still counts as a valid parse, with NaN as the result.
            default:
                valueParsed = true;
                valid = true;
                doubleValue = Double.NaN;
                break;
        }

        return doubleValue;
    }

    // Methods for reading string data
    //=================================

    /**
     * Returns current value of a string, or null if the value is not a string
     * or contains an invalid escape sequence. Escape sequences are resolved in
     * place in the buffer.
     * 
     * @param clearPreviousResult true to return the content without resolving escape sequences.
     */
    public String readString(boolean clearPreviousResult)
    {
        if (4 == type)
        {
            if (valueParsed)
                return stringValue;

            valueParsed = true;
            valid = true;
            doubleValue = Double.NaN;
            
            // Skip the opening and closing quotes: for the text "ab" with start 0 and end 4, pos
            // is 1 and end is 3.
            int pos = start + 1;
            int dst = pos;
            int end = this.end - 1;

            // In this branch escapes are not resolved and the text is returned raw; only the
            // closing quote is overwritten.
            if (clearPreviousResult)
            {
                buffer[end] = '\0';
            }
            else
            {
                // Decoding writes into the same buffer, which is safe because dst never passes
                // pos, since each escape shrinks.
                stringValue = null;
                while (pos != end)
                {
                    char c = buffer[pos++];
                    switch (c)
                    {
                        case '\\':
                            // A backslash as the last char has nothing to escape.
                            if (pos == end)
                            {
                                valid = false;
                                return null;
                            }

                            switch (buffer[pos++])
                            {
                                case 'b':
                                    buffer[dst++] = '\b';
                                    break;

                                case 'f':
                                    buffer[dst++] = '\f';
                                    break;

                                case 'n':
                                    buffer[dst++] = '\n';
                                    break;

                                case 'r':
                                    buffer[dst++] = '\r';
                                    break;

                                case 't':
                                    buffer[dst++] = '\t';
                                    break;

                                case '"':
                                    buffer[dst++] = '"';
                                    break;

                                case '/':
                                    buffer[dst++] = '/';
                                    break;

                                case '\\':
                                    buffer[dst++] = '\\';
                                    break;

                                case 'u':
                                    // pos advances past the four hex digits even when they are
                                    // invalid; the failure return makes that harmless.
                                    int c1 = readHex4(pos, end);
                                    pos += 4;
                                    if (-1 == c1)
                                    {
                                        valid = false;
                                        return null;
                                    }

                                    if ((c1 >= 0xd800) && (c1 <= 0xdbff))
                                    {
                                        if ((end - pos) < 6)
                                        {
                                            valid = false;
                                            return null;
                                        }

                                        if (buffer[pos] != '\\')
                                        {
                                            valid = false;
                                            return null;
                                        }

                                        if (buffer[pos + 1] != 'u')
                                        {
                                            valid = false;
                                            return null;
                                        }

                                        int c2 = readHex4(pos + 2, end);
                                        pos += 6;

                                        if (-1 == c2)
                                        {
                                            valid = false;
                                            return null;
                                        }

                                        c1 = 0x10000 + (((c1 & 0x03ff) << 10) | (c2 & 0x03ff));
                                    }

                                    // Code points above 0xffff go back into two UTF-16 chars.
                                    if (c1 > 0xffff)
                                    {
                                        // a surrogate pair takes two chars
                                        char[] pair = Character.toChars(c1);
                                        buffer[dst++] = pair[0];
                                        buffer[dst++] = pair[1];
                                    }
                                    else
                                    {
                                        buffer[dst++] = (char)c1;
                                    }
                                    break;

                                default:
                                    valid = false;
                                    return null;
                            }
                            break;

                        default:
                            buffer[dst++] = c;
                            break;
                    }
                }

                // Ends the decoded text; end then marks the new length for the String built below.
                buffer[dst] = 0;
                end = dst;
            }

            // On an invalid escape, stringValue stays null, because the early returns happen
            // before this point.
            if (valid)
                stringValue = new String(buffer, start + 1, end - (start + 1));

            return stringValue;
        }

        return null;
    }

    /**
     * Returns a String that does not share the parser buffer.
     */
    public String readStringCopy(boolean clearPreviousResult)
    {
        String original = readString(clearPreviousResult);

        return ((null != original)? new String(original.toCharArray()) : null);
    }

    /**
     * Reads four hex digits starting at the given position, or returns -1 if they are not valid.
     */
    private int readHex4(int start, int end)
    {
        // Needs four chars before end, otherwise the escape is cut short.
        if ((end - start) < 4)
            return -1;

        int value = 0;
        for (int i = 0; i < 4; i++)
        {
            char c = buffer[start++];
            value <<= 4;

            if ((c >= '0') && (c <= '9'))
                value += (c - '0');
            else if ((c >= 'a') && (c <= 'f'))
                value += (c + 10 - 'a');
            else if ((c >= 'A') && (c <= 'F'))
                value += (c + 10 - 'A');
            else
                return -1;
        }

        return value;
    }

    /**
     * Writes the UTF-8 bytes of a code point and returns their count.
     */
    private static int encodeUtf8Char(int unicodeChar, int position, char[] buffer)
    {
        // Writes bytes as chars into a char buffer; returns 0 for code points above 0x10ffff.
        if (unicodeChar <= 0x7f)
        {
            buffer[position] = (char)unicodeChar;
            return 1;
        }

        if (unicodeChar <= 0x7ff)
        {
            buffer[position + 1] = (char)(0x80 | (unicodeChar & 0x3f));
            buffer[position + 0] = (char)(0xc0 | ((unicodeChar >> 6) & 0x1f));
            return 2;
        }

        if (unicodeChar <= 0xffff)
        {
            buffer[position + 2] = (char)(0x80 | (unicodeChar & 0x3f));
            buffer[position + 1] = (char)(0x80 | ((unicodeChar >> 6) & 0x3f));
            buffer[position + 0] = (char)(0xe0 | ((unicodeChar >> 12) & 0x0f));
            return 3;
        }

        if (unicodeChar <= 0x10ffff)
        {
            buffer[position + 3] = (char)(0x80 | (unicodeChar & 0x3f));
            buffer[position + 2] = (char)(0x80 | ((unicodeChar >> 6) & 0x3f));
            buffer[position + 1] = (char)(0x80 | ((unicodeChar >> 12) & 0x3f));
            buffer[position + 0] = (char)(0xf0 | ((unicodeChar >> 18) & 0x07));
            return 4;
        }

        return 0;
    }

    private boolean parseLongValue()
    {
        // Temporarily overwrites the char at end and then restores it, so the shared buffer is
        // left unchanged.
        char endChar = buffer[end];
        buffer[end] = '\0';
        String text = new String(buffer, start, end - start);        
        longValue = StringUtil.parseLong(text);
        doubleValue = longValue;
        buffer[end] = endChar;
        return true;
    }  
    
    private boolean parseDoubleValue()
    {
        char endChar = buffer[end];
        buffer[end] = '\0';
        String text = new String(buffer, start, end - start);
        doubleValue = StringUtil.parseDouble(text);
        // The cast truncates toward zero: 2.9 gives 2, and -2.9 gives -2.
        longValue = (long)doubleValue;
        buffer[end] = endChar;
        return true;
    }  
    
    private boolean parseIntegerValue()
    {
        // Unlike the other parsers, this one overwrites the closing quote and does not restore it.
        int end = this.end - 1; 
        buffer[end] = '\0';
        String text = new String(buffer, start + 1, end - (start + 1));
        longValue = StringUtil.parseLong(text);
        doubleValue = longValue;
        stringValue = text;
        return true;
    }
}

package com.briroto.android.b.json;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.StringUtil;

public class JsonParser2 implements Identity {

    // Construction

    public JsonParser2()
    {
        // Initialize
        _token = new JsonToken();
    }


    // Management

    public void setInput(char[] buf, int position, int length)
    {
        // Initialize
        _buf = buf; _pos = position; _end = length;
        // The token shares the input buffer, so its start and end indexes point into the caller's
        // array.
        _token.buf = buf;
    }

    /**
     * Returns false and sets token type 15 when the text is malformed. End of input gives type 1
     * and returns true.
     */
    public boolean parseNext()
    {
        // Initialize
        boolean result = true;

        // Skip insignificant whitespace
        skipWhitespace();

        // Check character
        _token.start = _pos;
        switch (nextChar())
        {
        // nextChar returns 0 at the end of the buffer, so a literal NUL in the input also reads as
        // end of input.
        case 0:
            _token.type = 1;
            break;

        case '{':
            _token.type = 2;
            break;

        case '}':
            _token.type = 3;
            break;

        case '[':
            _token.type = 4;
            break;

        case ']':
            _token.type = 5;
            break;

        case ',':
            _token.type = 12;
            break;

        case ':':
            _token.type = 13;
            break;

        case '"':
            _token.type = 6;
            // The token range includes both quotes, and escapes stay in their raw form.
            result = readString();
            break;

        case 't':
            _token.type = 9;
            // The first letter has already been consumed, so only the rest is compared: "rue" is 3
            // characters and "alse" is 4.
            result = matchLiteral(_trueLiteral, 3);
            break;

        case 'f':
            _token.type = 10;
            result = matchLiteral(_falseLiteral, 4);
            break;

        case 'n':
            _token.type = 11;
            result = matchLiteral(_nullLiteral, 3);
            break;

        case '0': case '1': case '2': case '3': case '4':
        case '5': case '6': case '7': case '8': case '9':
        case '-':
            _token.type = 7;
            // Number syntax is not validated; the token ends at the first character that cannot be
            // part of a number.
            readNumber();
            break;

        case '/':
            _token.type = 14;
            result = readSlashComment();
            break;

        default:
            result = false;
            break;
        }

        // Check for error
        if (!result)
        {
            _token.type = 15;
        }

        // Set end index
        _token.end = _pos;
        return result;
    }

    public JsonToken getToken()
    {
        return _token;
    }

    public char peekChar()
    {
        // No bounds check: calling this when _pos equals _end reads past the live input or throws.
        return _buf[_pos];
    }

    public void skipWhitespace()
    {
        // Loop through contents to look for first non-whitespace character
        while (_pos != _end)
        {
            // Check character
            char c = _buf[_pos];

            // Determine if it's whitespace character
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n')
            {
                break;
            }

            // Update position
            _pos += 1;
        }
    }


    // Private Management

    private char nextChar()
    {
        // Return next character
        return (_pos != _end) ? _buf[_pos++] : 0;
    }

    /**
     * A backslash skips the next character, so \" does not end the string. The result is false if
     * input runs out first.
     */
    private boolean readString()
    {
        // Loop through rest of contents to look for end of string
        char c = 0;
        while (_pos != _end)
        {
            // Check character
            c = nextChar();
            // A backslash as the very last character consumes the end, and nextChar then returns
            // 0.
            if (c == '\\')
            {
                // Skip next character
                nextChar();
            }
            else if (c == '"')
            {
                // We've reached end
                break;
            }
        }

        // If we reached end, then we are good
        return (c == '"');
    }

    private boolean readSlashComment()
    {
        boolean result = false;

        // Check for /* or //
        char c = nextChar();
        // A lone '/' followed by anything else fails the token.
        if (c == '*')
        {
            // Read to end of block comment
            result = readBlockComment();
        }
        else if (c == '/')
        {
            // Read to end of line comment
            result = readLineComment();
        }

        return result;
    }

    private boolean readBlockComment()
    {
        // Loop through rest of contents until a '*' followed by '/' is read
        while (_pos != _end && (nextChar() != '*' || _pos == _end || _buf[_pos] != '/'))
        {
        }

        // Consume the closing slash; fails if the input ended first
        return (nextChar() == '/');
    }

    /**
     * A line comment ending at end of input is still reported as a success.
     */
    private boolean readLineComment()
    {
        // Loop through rest of contents to look for end of line
        while (_pos != _end)
        {
            // Check character
            char c = nextChar();
            if (c == '\r' || c == '\n')
            {
                // We've reached end
                break;
            }
        }

        // Report success
        return true;
    }

    public static boolean matchesAnyOf4(char c, char c1, char c2, char c3, char c4)
    {
        // Return true if any one of the characters matches
        return c == c1 || c == c2 || c == c3 || c == c4;
    }

    public static boolean matchesAnyOf5(char c, char c1, char c2, char c3, char c4, char c5)
    {
        // Return true if any one of the characters matches
        return c == c1 || c == c2 || c == c3 || c == c4 || c == c5;
    }

    private void readNumber()
    {
        // Loop through rest of contents to look for end of number
        while (_pos != _end)
        {
            // Check character
            // We are not checking for too many 'e' or '-' or '+'.
            char c = _buf[_pos];
            if (c >= '0' && c <= '9')
            {
                // Skip character
                _pos++;
            }
            else if (matchesAnyOf5(c, '.', 'e', 'E', '+', '-'))
            {
                // Change token's type to a real number
                _token.type = 8;
                _pos++;
            }
            else
            {
                // Stop at the first character that is not part of a number
                break;
            }
        }
    }

    /**
     * Compares from the last character backwards after checking enough input remains, so no index
     * goes past _end. _pos moves only on a full match.
     */
    private boolean matchLiteral(String match, int offset)
    {
        // Assume invalid
        boolean result = false;

        // Initialize
        int n;
        char[] buf = match.toCharArray();

        // Make sure we have enough
        if ((_end - _pos) >= offset)
        {
            // Loop through remaining characters
            result = true;
            for (n = offset; n > 0;)
            {
                // Check character
                n -= 1;
                if (_buf[_pos + n] != buf[n])
                {
                    // We cannot match
                    result = false;
                    break;
                }
            }
        }

        // Check for success
        if (result)
        {
            // Update position
            _pos += offset;
        }

        // Return result back to caller
        return result;
    }

    private char[] _buf;
    private int _pos;
    private int _end;
    private JsonToken _token;
    private String _trueLiteral = StringUtil.staticString("rue");
    private String _falseLiteral = StringUtil.staticString("alse");
    private String _nullLiteral = StringUtil.staticString("ull");
}

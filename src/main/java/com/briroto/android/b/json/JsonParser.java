/*
 * Parses one JSON value from a string by recursive descent over tokens from JsonParser2, reporting
 * events to the handler on top of its own handler stack. The stub methods wrap each handler
 * callback, raising depth before a container starts and lowering it after it ends, and throw
 * ParseAbortException when a callback returns false, which onKeyName catches. Syntax errors are
 * reported to the handler's onString and make the parse return false, with containers skipping
 * ahead first. Parsing {"a":[1]} from depth 0 calls onStartObject(1), onKey(1, key),
 * onStartArray(2), onValue(2), onEndObject(2), onEndArray(1) and onStart(1), in that order.
 */
package com.briroto.android.b.json;

import com.briroto.android.core.Identity;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

/**
 * JSON parser that reports the parsed content to the handler on top
 * of its stack.
 */
public class JsonParser implements JsonKeyHandler
{
	private static class ParseAbortException extends Exception {}
	/**
	 * Top of handlerStack, kept in step by the push, pop and clearAll methods; it is null once the
	 * stack is empty.
	 */
	private JsonHandler handler;
	private VectorList<JsonHandler> handlerStack;
	/**
	 * keyStack holds the depth in effect before each push and valueStack the depth that push set;
	 * pop uses the pair to undo the push.
	 */
	private VectorList<Long> keyStack;
	private VectorList<Long> valueStack;
	private int depth;
	/**
	 * Used only by the result methods; parsing never reads or writes it.
	 */
	private VectorList<Identity> results;
	private JsonParser2 tokenizer;
	private JsonToken token;
	private JsonStringReader reader;
	
	public JsonParser()
	{
		handlerStack = new VectorList<JsonHandler>(4);
		keyStack = new VectorList<Long>(4);
		valueStack = new VectorList<Long>(4);
		depth = 0;
		results = new VectorList<Identity>(4);
		tokenizer = new JsonParser2();
		token = tokenizer.getToken();
		reader = new JsonStringReader();
	}

	//////////////////////////////////////////////////////////////////////////////////
	//
	// Public members
	//

	@Override
	public boolean onKeyName(String keyName) 
	{
		boolean handled = false;
		if ((null != keyName) && (0 != keyName.length()))
		{
			handled = true;
			char[] text = keyName.toCharArray();
			// Tokenizer and reader share this array, so token offsets index the reader's buffer
			// directly and readString writes into this copy, never into keyName.
			tokenizer.setInput(text, 0, text.length);
			reader.buffer = text;
			int startDepth = depth;
			try
			{
				handled = parseValue();
			}
			catch (ParseAbortException e)
			{
				// A handler abort leaves handled true; depth is reset because the stubs that
				// raised it never reached their matching decrement.
				depth = startDepth;
			}
			catch (Exception e)
			{
				// Other exceptions, such as a stub meeting a null handler, make the result false.
				depth = startDepth;
				handled = false;
			}
		}
		return handled;
	}
	
	@Override
	public void push(JsonHandler handler)
	{
		handlerStack.addElement(handler);
		keyStack.addElement(Long.valueOf(depth));
		valueStack.addElement(Long.valueOf(depth));
		this.handler = handler;
	}

	@Override
	public void pushWithDepth(JsonHandler handler, int rootId)
	{
		handlerStack.addElement(handler);
		keyStack.addElement(Long.valueOf(depth));
		// Example: at depth 2, pushWithDepth(h, 5) saves 2 and 5 and sets depth to 5; if depth is
		// 5 again when pop runs, it becomes 5 - 5 + 2 = 2.
		valueStack.addElement(Long.valueOf(rootId));
		depth = rootId;
		this.handler = handler;
	}

	@Override
	public void pop()
	{
		// Expects a non-empty stack; all three stacks share this top index because every push adds
		// to each of them.
		int i = (handlerStack.size() - 1);
		
		handlerStack.removeElementAt(i);
		Long key = keyStack.elementAt(i);
		Long value = valueStack.elementAt(i);
		keyStack.removeElementAt(i);
		valueStack.removeElementAt(i);
		handler = ((i > 0)? handlerStack.lastElement() : null);
		depth = depth - value.intValue() + key.intValue();
	}

	@Override
	public void pushResult(Identity result)
	{
		results.addElement(result);
	}

	@Override
	public void popResult()
	{
		results.removeElementAt(results.size() - 1);
	}

	@Override
	public Identity peekResult()
	{
		return results.lastElement();
	}

	@Override
	public void clearAll()
	{
		// Clears the handlers and their saved depths but leaves depth as it is.
		handlerStack.removeAllElements();
		keyStack.removeAllElements();
		valueStack.removeAllElements();
		results.removeAllElements();
		handler = null;
	}

	//////////////////////////////////////////////////////////////////////////////////
	//
	// Private members
	//
	
	private boolean parseValue() throws Exception
	{
		boolean handled = true;
		skipWhitespace();
		// Strings and numbers go through beginToken so the reader converts them lazily from the
		// token offsets, while booleans and null set the reader fields directly.
		switch (token.type)
		{
		case 2: // '{'
			handled = parseObject();
			break;
		case 4: // '['
			handled = parseArray();
			break;
		case 6: // string
			beginToken(4);
			onValue(reader);
			break;
		case 7: // integer
			beginToken(2);
			onValue(reader);
			break;
		case 8: // floating point
			beginToken(3);  
			onValue(reader);
			break;
		case 9: // true
			reader.type = 1;
			reader.booleanValue = true;
			onValue(reader);
			break;
		case 10: // false
			reader.type = 1;
			reader.booleanValue = false;
			onValue(reader);
			break;
		case 11: // null
			reader.type = 5;
			onValue(reader);
			break;
		default:
			handled = reportError("Syntax error: value, object or array expected.", token);
			break;
		}
		return handled;
	}
	
	// reads the next token, skipping comment tokens (type 14)
	private void skipWhitespace() throws Exception
	{
		do
		{
			tokenizer.parseNext();
		}
		while(token.type == 14); 
	}

	private boolean parseObject() throws Exception
	{
		boolean handled = true;
		beginObject();
		// Each pass reads the token after '{' or after a ',', so "{}" ends on the first pass and a
		// ',' directly before '}' is accepted.
		while (tokenizer.parseNext())
		{
			boolean tokenAvailable = true;
			while(token.type == 14 && tokenAvailable == true)
			{
				tokenAvailable = tokenizer.parseNext();
			}
			if(tokenAvailable == false) 
			{
				endObject();
				break;
			}
			if(token.type == 3) // '}'
			{
				endObject();
				return handled;
			}
			else if(token.type == 6) // key
			{
				beginToken(4);
				onKey(reader.readString(true));
				if (tokenizer.parseNext() && token.type == 13) { // ':'
					if (!parseValue()) {
						// Error paths call endMember and endObject first so the handler still sees
						// matching end events and depth returns to its value before beginObject.
						endMember();
						endObject();
						return skipToEnd(3);
					}
					if (tokenizer.parseNext() && ((token.type == 3) || (token.type == 12) || ((token.type == 14))))
					{
						boolean tokenAvailable2 = true;
						while(token.type == 14 && tokenAvailable2 == true)
						{
							tokenAvailable2 = tokenizer.parseNext();
						}
						if(token.type == 3)
						{
							endMember();
							endObject();
							return handled;
						}
						endMember();
						continue;
					}
					endMember();
					endObject();
					return reportErrorAndSkip("Missing ',' or '}' in object declaration", tokenizer.getToken(), 3);	
				}
				endMember();
				endObject();
				return reportErrorAndSkip("Missing ':' after object member name", tokenizer.getToken(), 3);
			}
			else
			{
				endObject();
				break;
			}
		}
		handled = reportErrorAndSkip("Missing '}' or object member name", tokenizer.getToken(), 3);
		return handled;
		
	}
	
	private boolean parseArray() throws Exception
	{ 
	    boolean handled = true;
	    beginArray();
	    // Peeking detects an empty array, because parseValue would report ']' as a syntax error,
	    // which is also why "[1,]" fails; the else branch then consumes the ']' token.
	    tokenizer.skipWhitespace();
	    if(tokenizer.peekChar() != ']')
	    {
	    	do
	        { 
	            if (!parseValue())
	            {
	                endArray();
	                return skipToEnd(5);
	            }
	    
	            boolean tokenAvailable = tokenizer.parseNext();
	            while(token.type == 14 && tokenAvailable == true)
	            {
	            	tokenAvailable = tokenizer.parseNext();
	            }
	            boolean failed = false;
	            if((token.type != 12) && (token.type != 5)) // neither ',' nor ']'
	            {
	            	failed = true;
	            }
	            if(tokenAvailable == false || (failed == true))
	            {
	                endArray();
	                return reportErrorAndSkip("Missing ',' or ']' in array declaration", tokenizer.getToken(), 5);
	            }
	
	        }
	        while (token.type != 5);
	    }
	    else
	    {
	    	tokenizer.parseNext(); //Skip the closing bracket
	    }
	    endArray();
	    return handled;
	}
	
	/**
	 * Clearing valueParsed stops the reader from returning a value cached for the previous node.
	 */
	private void beginToken(int type)
	{
		reader.valueParsed = false;
		reader.start = token.start;
        reader.end = token.end;
		reader.type = type;
	}
	
	private boolean reportError(String message, JsonToken token) throws Exception
    {
		onString(StringUtil.staticString(message));
        return false;
    }
	
	private boolean reportErrorAndSkip(String message, JsonToken token, int skipto) throws Exception
	{
		reportError(message, token);
		return skipToEnd(skipto);
	}

	/**
	 * Always returns false, so every caller that returns its result reports a failed parse.
	 */
	private boolean skipToEnd(int skipto)
    {
		// advances until a token of type 1 is reached
		do
        {
			tokenizer.parseNext();
        } while(token.type != 1 && token.type != 1);
        return false;
    }
    
	/*
	 * Handler Stubs
	 */
    public void throwParseError() throws Exception
    {
    	throw new ParseAbortException();
    }
    
    public boolean beginObject() throws Exception
    {
    	// Depth rises before the start callback and endObject lowers it after the end callback, so
    	// both callbacks of one container receive the same depth.
    	depth++;
		if(!handler.onStartObject(depth))
		{
			throwParseError();
		}
    	return true;
    }
    
    public boolean endObject() throws Exception
    {
		if(!handler.onStart(depth))
		{
			throwParseError();
		}
    	depth--;
    	return true;
    }
    
    public boolean onKey(String key) throws Exception
    {
		if(!handler.onKey(depth, key))
		{
			throwParseError();
		}
    	return true;
    }
    
    public boolean endMember() throws Exception
    {
		if(!handler.onEndArray(depth))
		{
			throwParseError();
		}
    	return true;
    }
    
    public boolean beginArray() throws Exception
    {
		depth++;
		if(!handler.onStartArray(depth))
		{
			throwParseError();
		}
    	return true;
    }
    
    public boolean endArray() throws Exception
    {
		if(!handler.onEndObject(depth))
		{
			throwParseError();
		}
    	depth--;
    	return true;
    }
    
    public boolean onValue(JsonStringReader reader) throws Exception
    {
		if(!handler.onValue(depth, reader))
		{
			throwParseError();
		}
    	return true;
    }
    
    public boolean onString(String value) throws Exception
    {
		// Unlike the other stubs this one tolerates a null handler, dropping the message instead
		// of failing.
		if(handler != null)
		{
			if(!handler.onString(value))
			{
				throwParseError();
			}
		}
    	return true;
    }
	
}

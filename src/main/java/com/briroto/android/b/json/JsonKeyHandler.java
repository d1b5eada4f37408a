package com.briroto.android.b.json;

/**
 * Combines the handler stack with a single entry point that parses a whole text.
 */
public interface JsonKeyHandler extends JsonStateStack 
{
    /**
     * Parses the given JSON text, reporting its content to the handler on
     * top of the stack.
     * 
     * @param keyName JSON text.
     * @return false if the text is null or empty, or parsing failed.
     */   
    boolean onKeyName(String keyName);
}

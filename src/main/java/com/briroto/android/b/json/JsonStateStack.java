package com.briroto.android.b.json;

import com.briroto.android.core.Identity;

/**
 * State stack for JSON protocol.
 */
public interface JsonStateStack extends Identity
{
    /**
     * Pushes a new handler onto the internal stack.
     *
     * @param output Handler to add to the stack.
     */
    void push(JsonHandler output);

    /**
     * Pushes a new parser handler on top of the stack together with a depth.
     *
     * @param output Handler to add to the stack.
     * @param rootId depth used while the handler is on top.
     */
    void pushWithDepth(JsonHandler output, int rootId);

    /**
     * Pops the latest handler from the stack.
     */
    void pop();

    /**
     * Pushes result of JSON parsing.
     * 
     * @param result Result to add to the stack.
     */
    void pushResult(Identity result);

    /**
     * Pops latest result from the stack.
     */
    void popResult();

    /**
     * Returns the latest result.
     *
     * @return Value of resulting object.
     */
    Identity peekResult();

    /**
     * Clears the handlers and results.
     */
    void clearAll();
}

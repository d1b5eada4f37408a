package com.briroto.android.b.json;

import com.briroto.android.core.Identity;

/**
 * Handler class for JSON parser. Implement in order to receive
 * the parsed data.
 */
public interface JsonHandler extends Identity
{
    /**
     * Called when a JSON object ends.
     *
     * @param tokenId current nesting depth.
     * @return false if the callback function failed and further parsing should be aborted.
     */
    boolean onStart(int tokenId);

    /**
     * Indicates start of a new JSON array.
     *
     * @param rootId current nesting depth.
     * @return false if the callback function failed and further parsing should be aborted.
     */
    boolean onStartArray(int rootId);

    /**
     * Called after each member of a JSON object.
     *
     * @param rootId current nesting depth.
     * @return false if the callback function failed and further parsing should be aborted.
     */
    boolean onEndArray(int rootId);

    /**
     * Indicates a key definition within a JSON object.
     *
     * @param rootId current nesting depth.
     * @param key    key defined within a JSON object.
     * @return false if the callback function failed and further parsing should be aborted.
     */
    boolean onKey(int rootId, String key);

    /**
     * Indicates start of a new JSON object.
     *
     * @param rootId current nesting depth.
     * @return false if the callback function failed and further parsing should be aborted.
     */
    boolean onStartObject(int rootId);

    /**
     * Called when a JSON array ends.
     *
     * @param rootId current nesting depth.
     * @return false if the callback function failed and further parsing should be aborted.
     */
    boolean onEndObject(int rootId);

    /**
     * Called when a JSON value was parsed and its value is ready to
     * be fetched from the reader.
     *
     * @param rootId current nesting depth.
     * @param reader provides the value. It is valid only while this method runs.
     *               Do not keep a reference to this object after the method returns.
     * @return false if the callback function failed and further parsing should be aborted.
     */
    boolean onValue(int rootId, JsonStringReader reader);

    /**
     * Called with the message of a syntax error.
     * @param value
     * @return false if further parsing should be aborted.
     */
    boolean onString(String value);

}

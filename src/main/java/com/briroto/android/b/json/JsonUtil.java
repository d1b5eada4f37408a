/*
 * Converts between Node trees and JSON text. Serialization goes through the private JsonWriter,
 * which switches on each node's type code and recurses into arrays and objects, appending
 * everything to one StringBuilder. Parsing connects a JsonParser to a JsonTreeBuilder, which
 * receives start, key, value and end callbacks and builds Variant nodes from them. The builder
 * keeps a stack of open containers plus parallel lists of pending keys and flags. A finished
 * container is added to an array parent as soon as it closes, but goes into an object parent only
 * in onEndArray, under the latest key.
 */
package com.briroto.android.b.json;

import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.Variant;

import java.util.Enumeration;

public class JsonUtil {
    /**
     * Uses a starting capacity of 1024 characters; the StringBuilder grows past it, so this only
     * affects allocation, not output.
     */
    public static String toJson(Node obj) {
        return toJsonWithCapacity(obj, 1024);
    }

    public static String toJsonWithCapacity(Node obj, int capacity) {
        StringBuilder builder = new StringBuilder(capacity);
        JsonWriter.write(builder, obj);
        return builder.toString();
    }

    /**
     * The builder is pushed onto the parser before the input is handed over, and its root is read
     * after clearAll. The result is null if no start or value callback ever set the root.
     */
    public static Node parse(String input) {
        JsonKeyHandler parser = new JsonParser();
        JsonTreeBuilder handler = new JsonTreeBuilder(parser, 1);
        parser.push(handler);
        parser.onKeyName(input);
        parser.clearAll();
        return handler.getRoot();
    }

    public static class JsonTreeBuilder extends DefaultJsonHandler {
        /**
         * targetDepth is the depth at which closing callbacks call _callback.pop(); parse passes
         * 1, so pop happens when a depth-1 container closes.
         */
        public JsonTreeBuilder(JsonStateStack callback, int targetDepth) {
            _callback = callback;
            _targetDepth = targetDepth;
            _stack = new VectorList<Node>();
            _root = null;
            _current = null;
            _previous = null;
            _keys = new VectorList<String>();
            _keyFlags = new VectorList<Node>();
        }

        public Node getRoot() {
            return _root;
        }

        /**
         * The first container opened becomes the root, so the outermost container is always the
         * root. A container is attached to its parent only when it closes, not here.
         */
        @Override
        public boolean onStartObject(int depth) {
            // Node type 2 is an object
            _current = new Variant(2);
            _stack.addElement(_current);

            if (_root == null) {
                _root = _current;
            }

            return true;
        }

        @Override
        public boolean onStartArray(int depth) {
            // Node type 1 is an array
            _current = new Variant(1);
            _stack.addElement(_current);

            if (_root == null) {
                _root = _current;
            }

            return true;
        }

        /**
         * Pops the finished container and makes the new top of the stack current, or null once the
         * outermost container has closed.
         */
        @Override
        public boolean onEndObject(int depth) {
            // The finished container is kept in _previous so that onEndArray can store it under
            // its key when the parent is an object.
            _previous = _current;
            _stack.removeElementAt(_stack.size() - 1);

            if (_stack.size() > 0) {
                _current = _stack.lastElement();
            } else {
                _current = null;
            }

            // Only array parents take the child here; object parents get it later in onEndArray,
            // once the key is known.
            if ((null != _current) && (1 == _current.getType())) {
                _current.add(_previous);
            }

            if (_targetDepth == depth) {
                _callback.pop();
            }

            return true;
        }

        /**
         * Performs the same steps as onEndObject: pop, restore the parent as current, attach to an
         * array parent, and pop the callback at the target depth.
         */
        @Override
        public boolean onStart(int depth) {
            _previous = _current;
            _stack.removeElementAt(_stack.size() - 1);

            if (_stack.size() > 0) {
                _current = _stack.lastElement();
            } else {
                _current = null;
            }

            if ((null != _current) && (1 == _current.getType())) {
                _current.add(_previous);
            }

            if (_targetDepth == depth) {
                _callback.pop();
            }

            return true;
        }

        /**
         * Closes the value for the latest key. If no key is pending, the callback is popped
         * instead. Each key and its flag are removed together here, so _keys and _keyFlags stay
         * the same length.
         */
        @Override
        public boolean onEndArray(int depth) {
            if (_root == null) {
                _root = _current;
                _callback.pop();
            }
            else {
                int size = _keyFlags.size();

                if (size == 0) {
                    _callback.pop();
                }
                else {
                    Node flag = _keyFlags.lastElement();
                    // A false flag means onValue stored no scalar under this key, so the container
                    // finished last (_previous) is the key's value. For example, after onKey("a"),
                    // onValue(5) sets the flag to true, and this branch skips the put.
                    if (!flag.getBool()) {
                        // Store previous value under the current key
                        String key = _keys.lastElement();
                        _current.put(key, _previous);
                    }

                    _keys.removeElementAt(_keys.size() - 1);
                    _keyFlags.removeElementAt(size - 1);
                }
            }
            return true;
        }

        /**
         * Pushes the key together with a false flag; onValue flips the flag, and onEndArray pops
         * both.
         */
        @Override
        public boolean onKey(int depth, String keyName) {
            // Copy the key string
            String k = new String(keyName.toCharArray());

            _keys.addElement(k);
            _keyFlags.addElement(new Variant(false));

            return true;
        }

        /**
         * A value that arrives while _current is neither type 1 nor type 2 is not stored anywhere.
         */
        @Override
        public boolean onValue(int depth, JsonStringReader data) {
            // convert incoming value to Node
            Node value = toNode(data);

            // When no root exists yet, a scalar is held in _current so that onEndArray can
            // promote it to root.
            if (_root == null) {
                // value at top level
                _current = value;
            }
            else if(1 == _current.getType()) {
                // add value to current array
                _current.add(value);
            }
            else if(2 == _current.getType()) {
                // add value to current object
                String key = _keys.lastElement();
                _current.put(key, value);
                // Marks that this key already holds its value, so onEndArray will not overwrite it
                // with _previous.
                _keyFlags.lastElement().setBoolean(true);
            }

            return true;
        }

        /**
         * Maps the reader's type: 1 to boolean, 2 to long, 3 to double and 4 to a string copy. Any
         * other type becomes a default Variant.
         */
        private Node toNode(JsonStringReader value) {
            Node n = null;

            switch (value.getType()) {
                case 1:
                    n = new Variant(value.getBooleanValue());
                    break;
                case 2:
                    n = new Variant(value.getLongValue());
                    break;
                case 3:
                    n = new Variant(value.getDoubleValue());
                    break;
                case 4:
                    n = new Variant(value.readStringCopy(false));
                    break;
                default:
                    n = new Variant();
                    break;
            }

            return n;
        }

        /**
         * _stack holds the open containers with the innermost last. _keys and _keyFlags are
         * parallel lists with one entry per pending key.
         */
        private JsonStateStack _callback;
        private int _targetDepth;
        private VectorList<Node> _stack;
        private Node _root;
        private Node _current;
        private Node _previous;
        private VectorList<String> _keys;
        private VectorList<Node> _keyFlags;
    }

    private static class JsonWriter {
        public static void write(StringBuilder builder, Node node) {
            // A null node is written as the JSON literal null, not skipped, so arrays keep their
            // positions.
            if (null == node)  {
                builder.append("null");
                return;
            }

            // A type code not listed below appends nothing.
            switch (node.getType())  {
                case 2:
                    writeObject(builder, node);
                    break;

                case 1:
                    writeArray(builder, node);
                    break;

                case 32: {
                    // Retrieve the string
                    String value = node.getString();
                    // An empty string, or one whose escaped form is empty, is written as a pair of
                    // quotes.
                    if (StringUtil.isEmpty(value)) {
                        builder.append("\"\"");
                    } else {
                        String result = StringUtil.escape(value);
                        if (StringUtil.isEmpty(result)) {
                            builder.append("\"\"");
                        } else {
                            builder.append('"');
                            builder.append(result);
                            builder.append('"');
                        }
                    }

                    break;
                }

                case 8:
                    builder.append(node.getLong());
                    break;

                case 4:
                    double dbl = node.getDouble();
                    // NaN is written as null because JSON has no NaN literal.
                    if (Double.isNaN(dbl))  {
                        builder.append("null");
                    }
                    else {
                        builder.append(dbl);
                    }
                    break;

                case 16:
                    if (node.getBool()) {
                        builder.append("true");
                    }
                    else {
                        builder.append("false");
                    }
                    break;

                case 64:
                    builder.append("null");
                    break;
            }
        }

        private static void writeArray(StringBuilder builder, Node node) {
            builder.append('[');

            // For three elements, iMax is 2, so commas follow indices 0 and 1. For an empty array,
            // iMax is -1, the loop never runs, and the output is [].
            int iMax = node.size() - 1;
            for (int i = 0 ; i <= iMax ; ++i)
            {
                JsonWriter.write(builder, node.get(i));
                if (i < iMax) {
                    builder.append(',');
                }
            }

            builder.append(']');
        }

        private static void writeObject(StringBuilder builder, Node node) {
            builder.append('{');
            Enumeration<String> keys = node.getKeys();
            String key;

            // hasMoreElements is checked again after each pair, so a comma is written only when
            // another key follows; an empty object yields {}.
            for (boolean hasMoreElements = keys.hasMoreElements() ; hasMoreElements ; ) {
                key = keys.nextElement();
                builder.append('"');
                // Keys are escaped but, unlike string values, not checked for an empty result.
                builder.append(StringUtil.escape(key));
                builder.append("\":");
                JsonWriter.write(builder, node.get(key));

                hasMoreElements = keys.hasMoreElements();
                if (hasMoreElements) {
                    builder.append(',');
                }
            }
            builder.append('}');
        }
    }
}

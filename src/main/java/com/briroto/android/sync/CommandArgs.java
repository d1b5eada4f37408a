package com.briroto.android.sync;

import com.briroto.android.api.Container;
import com.briroto.android.core.Builder;
import com.briroto.android.core.Collection2;
import com.briroto.android.core.Node;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;
import com.briroto.android.request.BrirotoSession;

/**
 * Helpers for JSON-RPC wrappers and positional argument lists.
 */
public class CommandArgs
{
    public static final int MODE_NONE = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;

    /**
     * Create a JSON-RPC method call wrapper
     *
     * @param name Name of the method to call
     *
     * @return A new JSON-RPC wrapper node
     */
    public static Node createMethodCall(String name)
    {
        // Build basic JSON representation. Map containing one entry - the name of the method
        Node root = Builder.createNode(2);
        root.putString(StringUtil.staticString("method"), name);
        return root;
    }

    /**
     * Create a list with a single element
     *
     * @param arg1 First list item
     *
     * @return A new list containing the one item
     */
    public static Collection2<Object> listOf(Object arg1)
    {
        VectorList<Object> list = new VectorList<Object>(1);
        list.addElement(arg1);
        return list;
    }

    /**
     * Create a list with two elements
     *
     * @param arg1 First list item
     * @param arg2 Second list item
     *
     * @return A new list containing the two items
     */
    public static Collection2<Object> listOf(Object arg1, Object arg2)
    {
        // The initial capacity of 1 only sizes the list to start with, and the list grows as more
        // items are added.
        VectorList<Object> list = new VectorList<Object>(1);
        list.addElement(arg1);
        list.addElement(arg2);
        return list;
    }

    /**
     * Create a list with three elements
     *
     * @param arg1 First list item
     * @param arg2 Second list item
     * @param arg3 Third list item
     *
     * @return A new list containing the three items
     */
    public static Collection2<Object> listOf(Object arg1, Object arg2, Object arg3)
    {
        VectorList<Object> list = new VectorList<Object>(1);
        list.addElement(arg1);
        list.addElement(arg2);
        list.addElement(arg3);
        return list;
    }

    /**
     * Create a list with four elements
     *
     * @param arg1 First list item
     * @param arg2 Second list item
     * @param arg3 Third list item
     * @param arg4 Fourth list item
     *
     * @return A new list containing the four items
     */
    public static Collection2<Object> listOf(Object arg1, Object arg2, Object arg3, Object arg4)
    {
        VectorList<Object> list = new VectorList<Object>(1);
        list.addElement(arg1);
        list.addElement(arg2);
        list.addElement(arg3);
        list.addElement(arg4);
        return list;
    }

    /**
     * Get the session from the first argument
     *
     * @param args An arguments list
     *
     * @return The session
     */
    public static BrirotoSession getTicket(Collection2<Object> args)
    {
        return (BrirotoSession) args.at(0);
    }

    /**
     * Get the update target
     *
     * @param args An arguments list
     *
     * @return The update target object
     */
    public static Container getUpdateTarget(Collection2<Object> args)
    {
        // The update target is at index 1, so the list must hold at least two items.
        return (Container)args.at(1);
    }

    /**
     * Get the command target
     *
     * @param args An arguments list
     *
     * @return The command target object
     */
    public static Container getTarget(Collection2<Object> args)
    {
        // This reads index 0, the same slot as getTicket, so a single list cannot serve both
        // purposes.
        return (Container)args.at(0);
    }

}

package com.briroto.android.request;

import com.briroto.android.core.Identity;

//! @cond INTERNAL
interface LinkedTicketList<T> extends Identity  {
    //  Returns the first node.
    ListNode<T> first();

    //  Adds a new node as the first element in the list.
    ListNode<T> addFirst(T ticket);

    //  Removes this node.
    void removeNode(ListNode<T> node);

    //  Retrieve the last node.
    ListNode<T> last();

    //  Adds this value as a last node.
    ListNode<T> addLast(T ticket);

    //  Remove all nodes.
    void clear();

    //  See if this value exists inside the list.
    boolean contains(T value);

    //  Resets the list traversal.
    void reset();

    //  Normalizes the list.
    void normalize();

    //  Retrieves the current size.
    int size();

    ListNode<T> getFirst();

    ListNode<T> getLast();

    void remove(ListNode<T> node);

    void removeFirst();

    void removeLast();

    boolean removeElement(T value);
}
//! @endcond

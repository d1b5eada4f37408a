package com.briroto.android.request;

import com.briroto.android.core.Identity;

//! @cond INTERNAL
interface LinkedTicketList<T> extends Identity  {
    //  Adds a new node as the first element in the list.
    ListNode<T> addFirst(T ticket);

    //  Adds this value as a last node.
    ListNode<T> addLast(T ticket);

    //  Remove all nodes.
    void clear();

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

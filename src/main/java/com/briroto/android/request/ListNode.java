package com.briroto.android.request;

import com.briroto.android.core.Identity;

//! @cond INTERNAL
interface ListNode<T> extends Identity  {
    //  Gets the value held within this node.
    T getValue();

    //  Sets the previous node.
    void setPrevious(ListNode<T> node);

    //  Sets the value belonging to this node.
    void setValue(T value);

    //  Gets the next node.
    ListNode<T> getNext();

    //  Sets the next node.
    void setNext(ListNode<T> next);

    //  Gets the previous node.
    ListNode<T> getPrevious();
}
//! @endcond

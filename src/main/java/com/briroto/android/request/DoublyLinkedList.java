package com.briroto.android.request;

/**
 * Doubly linked list whose add methods return the node, so callers can later remove it directly in
 * constant time.
 */
class DoublyLinkedList<T> implements LinkedTicketList<T>
{
    public DoublyLinkedList()
    {
        _first = null;
        _last = null;
        _size = 0;
    }

    @Override
    public ListNode<T> addFirst(T value)
    {
        return insertFirst(value);
    }

    @Override
    public ListNode<T> addLast(T value)
    {
        return insertLast(value);
    }

    @Override
    public ListNode<T> getFirst()
    {
        return _first;
    }

    @Override
    public ListNode<T> getLast()
    {
        return _last;
    }

    @Override
    public void remove(ListNode<T> node)
    {
        // The node must belong to this list; unlink trusts its links and lowers the size without
        // checking.
        unlink(node);
    }

    @Override
    public void removeFirst()
    {
        if (null != _first) {
            unlinkFirst(_first);
        }
    }

    @Override
    public void removeLast()
    {
        if (null != _last) {
            unlinkLast(_last);
        }
    }

    @Override
    public boolean removeElement(T value)
    {
        // Null is matched by identity since equals cannot be called on it; only the first match is
        // removed.
        if (null == value) {
            for (ListNode<T> curNode = _first; null != curNode; curNode = curNode.getNext()) {
                if (null == curNode.getValue()) {
                    unlink(curNode);
                    return true;
                }
            }
        }
        else {
            for (ListNode<T> curNode = _first; null != curNode; curNode = curNode.getNext()) {
                if (value.equals(curNode.getValue())) {
                    unlink(curNode);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void clear()
    {
        // Every node is fully cut loose so that nodes still held by callers keep nothing else
        // alive.
        for (ListNode<T> curNode = _first; null != curNode;) {
            ListNode<T> next = curNode.getNext();
            curNode.setValue(null);
            curNode.setNext(null);
            curNode.setPrevious(null);
            curNode = next;
        }
        _first = null;
        _last = null;
        _size = 0;
    }

    @Override
    public int size()
    {
        return _size;
    }

    private ListNode<T> insertFirst(T value)
    {
        final ListNode<T> head = _first;
        // The new head has no previous node; an empty list makes it the tail too.
        final ListNode<T> newNode = new Entry<>(null, value, head);
        _first = newNode;
        if (null == head) {
            _last = newNode;
        }
        else {
            head.setPrevious(newNode);
        }
        ++_size;
        return newNode;
    }

    private ListNode<T> insertLast(T value)
    {
        final ListNode<T> tail = _last;
        // The new tail has no next node; an empty list makes it the head too.
        final ListNode<T> newNode = new Entry<>(tail, value, null);
        _last = newNode;
        if (null == tail) {
            _first = newNode;
        }
        else {
            tail.setNext(newNode);
        }
        ++_size;
        return newNode;
    }

    /**
     * Assumes the node is the head; its prev is already null.
     */
    private T unlinkFirst(ListNode<T> node)
    {
        T value = node.getValue();
        ListNode<T> next = node.getNext();
        node.setValue(null);
        node.setNext(null);
        _first = next;
        if (null == next) {
            _last = null;
        }
        else {
            next.setPrevious(null);
        }
        --_size;
        return value;
    }

    /**
     * Assumes the node is the tail; its next is already null.
     */
    private T unlinkLast(ListNode<T> node)
    {
        T value = node.getValue();
        ListNode<T> prev = node.getPrevious();
        node.setValue(null);
        node.setPrevious(null);
        _last = prev;
        if (null == prev) {
            _first = null;
        }
        else {
            prev.setNext(null);
        }
        --_size;
        return value;
    }

    private T unlink(ListNode<T> node)
    {
        T value = node.getValue();
        ListNode<T> next = node.getNext();
        ListNode<T> prev = node.getPrevious();

        // A missing neighbour means the node was at that end, so the list's own end pointer moves
        // instead.
        if (null == prev) {
            _first = next;
        }
        else {
            prev.setNext(next);
            node.setPrevious(null);
        }

        if (null == next) {
            _last = prev;
        }
        else {
            next.setPrevious(prev);
            node.setNext(null);
        }

        // The value is cleared after the links so the removed node holds nothing.
        node.setValue(null);
        --_size;
        return value;
    }

    private static class Entry<Y> implements ListNode<Y>
    {
        public Entry(ListNode<Y> prev, Y element, ListNode<Y> next)
        {
            _value = element;
            _next = next;
            _prev = prev;
        }

        @Override
        public Y getValue()
        {
            return _value;
        }

        @Override
        public ListNode<Y> getNext()
        {
            return _next;
        }

        @Override
        public ListNode<Y> getPrevious()
        {
            return _prev;
        }

        @Override
        public void setValue(Y value)
        {
            _value = value;
        }

        @Override
        public void setNext(ListNode<Y> next)
        {
            _next = next;
        }

        @Override
        public void setPrevious(ListNode<Y> prev)
        {
            _prev = prev;
        }

        private Y _value;
        private ListNode<Y> _next;
        private ListNode<Y> _prev;
    }

    private ListNode<T> _first;
    private ListNode<T> _last;
    private int _size;
}

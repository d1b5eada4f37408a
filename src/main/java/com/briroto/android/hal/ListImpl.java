package com.briroto.android.hal;

import com.briroto.android.core.ItemList;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A linked list exposed as an ItemList, with forward and reverse enumeration.
 */
public class ListImpl<T> extends LinkedList<T> implements ItemList<T>, com.briroto.android.core.Collection2<T>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Cloning returns a new ListImpl holding the same element references; the elements themselves
	 * are not copied.
	 */
	@Override
	public Object clone()
	{
		return copyList();
	}

	public ListImpl()
	{
	}

	public ListImpl(ListImpl<T> that)
	{
		super(that);
	}

	@Override
	public int length()
	{
		return super.size();
	}

	@Override
	public Enumeration<T> elements()
	{
		return new ForwardEnumeration<T>(super.iterator());
	}

	@Override
	public Enumeration<T> reverseElements()
	{
		// The iterator starts past the last element, so the first previous() call returns the
		// tail.
		return new ReverseEnumeration<T>(super.listIterator(super.size()));
	}

	@Override
	public ItemList<T> copyList()
	{
		return new ListImpl<T>(this);
	}

	@Override
	public Iterator<T> iterator()
	{
		// The wrapper passes iterator-based removal through to the list.
		return new ListIteratorWrapper<T>(super.iterator());
	}

	private static class ForwardEnumeration<T> implements Enumeration<T>
	{
		public ForwardEnumeration(Iterator<T> iterator)
		{
			m_delegate = iterator;
		}

		@Override
		public boolean hasMoreElements()
		{
			return m_delegate.hasNext();
		}

		@Override
		public T nextElement()
		{
			return m_delegate.next();
		}

		private Iterator<T> m_delegate;
	}

	private static class ReverseEnumeration<T> implements Enumeration<T>
	{
		public ReverseEnumeration(ListIterator<T> iterator)
		{
			m_delegate = iterator;
		}

		@Override
		public boolean hasMoreElements()
		{
			return m_delegate.hasPrevious();
		}

		@Override
		public T nextElement()
		{
			// Walks from the tail toward the head.
			return m_delegate.previous();
		}

		private ListIterator<T> m_delegate;
	}

	private static class ListIteratorWrapper<T> implements Iterator<T>
	{
		public ListIteratorWrapper(Iterator<T> iterator)
		{
			m_delegate = iterator;
		}

		@Override
		public boolean hasNext()
		{
			return m_delegate.hasNext();
		}

		@Override
		public T next()
		{
			return m_delegate.next();
		}

		/**
		 * Removal through this iterator removes the last returned element from the list.
		 */
		@Override
		public void remove()
		{
			m_delegate.remove();
		}

		private Iterator<T> m_delegate;
	}

	@Override
	public T at(int index)
	{
		return super.get(index);
	}

	@Override
	public com.briroto.android.core.Collection2<T> copy()
	{
		return new ListImpl<T>(this);
	}
}

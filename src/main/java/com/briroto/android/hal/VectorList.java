package com.briroto.android.hal;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.ItemList;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/**
 * A Vector exposed as a Collection2, using raw element storage with casts on read.
 */
public class VectorList<T> extends Vector<T> implements Collection2<T>, ItemList<T>, com.briroto.android.core.Identity
{
	private static final long serialVersionUID = 1L;

	@Override
	public Object clone()
	{
		return copy();
	}

	public VectorList()
	{
	}

	public VectorList(VectorList<T> that)
	{
		super(that);
	}

	public VectorList(int initialCapacity)
	{
		super(initialCapacity);
	}

	/**
	 * Sorts a snapshot array, then writes the results back in order, so the size is unchanged. For
	 * example, [c, a, b] becomes [a, b, c].
	 */
	@Override
	public void sort(Comparator comparator)
	{
		Object[] array = toArray();
		Arrays.sort(array, comparator);

		ListIterator<T> iter = listIterator();
		for (Object current : array)
		{
			iter.next();
			iter.set((T) current);
		}
	}

	@Override
	public int length()
	{
		return super.size();
	}

	@Override
	public T at(int index)
	{
		// Throws if index is outside 0 to length()-1.
		return super.elementAt(index);
	}

	@Override
	public Collection2<T> copy()
	{
		return new VectorList<T>(this);
	}

	/**
	 * This widens the protected Vector method to public. fromIndex is inclusive and toExclusive is
	 * not.
	 */
	@Override
	public void removeRange(int fromIndex, int toExclusive)
	{
		super.removeRange(fromIndex, toExclusive);
	}

	@Override
	public Iterator<T> iterator()
	{
		return new VectorIterator<T>(super.iterator());
	}

	private static class VectorIterator<T> implements Iterator<T>
	{
		public VectorIterator(Iterator<T> iterator)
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
		 * Removal through this iterator removes the element from the underlying vector.
		 */
		@Override
		public void remove()
		{
			m_delegate.remove();
		}

		private Iterator<T> m_delegate;
	}

	@Override
	public Enumeration<T> reverseElements()
	{
		// The iterator starts past the last element, so the first previous() call returns the
		// tail.
		final ListIterator<T> iterator = super.listIterator(super.size());
		return new Enumeration<T>()
		{
			@Override
			public boolean hasMoreElements()
			{
				return iterator.hasPrevious();
			}

			@Override
			public T nextElement()
			{
				return iterator.previous();
			}
		};
	}

	@Override
	public ItemList<T> copyList()
	{
		return new VectorList<T>(this);
	}
}

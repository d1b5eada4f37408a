package com.briroto.android.hal;

import java.util.Comparator;

//	struct-like holder for simple key/value pairs
public class NamePair
{
	/**
	 * A shared comparator that holds no state.
	 */
	public static final NameComparator EMPTY_COMPARATOR = new NameComparator();

	public String name;
	public String value;

	public NamePair()
	{
	}

	public NamePair(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public static class NameComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			return compareEntries((NamePair)o1, (NamePair)o2);
		}

		/**
		 * Compares normalized names first and uses normalized values only to break a tie. For
		 * example, (a, 2) sorts before (a, 3).
		 */
		public int compareEntries(NamePair a, NamePair b)
		{
			String l = StringUtil.normalize(a.name);
			String r = StringUtil.normalize(b.name);
			int result = l.compareTo(r);
			if (0 == result)
			{
				//	Match names - defer to values
				l = StringUtil.normalize(a.value);
				r = StringUtil.normalize(b.value);
				result = l.compareTo(r);
			}
			return result;
		}
	}
}

package com.briroto.android.core;

import java.util.Enumeration;

/**
 * A list that enumerates both ways and copies itself.
 */
public interface ItemList<T> extends Iterable<T> {
  int length();

  T get(int index);

  Enumeration<T> elements();

  Enumeration<T> reverseElements();

  ItemList<T> copyList();

  default T at(int index) {
    return get(index);
  }
}

package com.briroto.android.core;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * The SDK's read-only list shape: indexed access, enumeration, iteration and copy.
 */
public interface Collection2<T> extends Iterable<T> {
  int length();

  T at(int index);

  Enumeration<T> elements();

  Collection2<T> copy();

  Iterator<T> iterator();

  default int size() {
    return length();
  }

  default T get(int index) {
    return at(index);
  }
  default int count() {
    return length();
  }
}

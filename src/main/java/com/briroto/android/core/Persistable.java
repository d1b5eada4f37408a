package com.briroto.android.core;

/**
 * An object that reads itself from a Node and writes itself into one.
 */
public interface Persistable {
  void readFrom(Node node);

  void writeTo(Node node, int fields);
}

package com.briroto.android.core;

import java.util.Enumeration;

/**
 * A JSON-like value tree (request.Variant implements it). Kinds: 1 array, 2 object, 4 double,
 * 8 long, 16 boolean, 32 string, 64 null. The default methods are the other names callers use.
 */
public interface Node extends Identity {
  int getKind();

  boolean isObject();

  boolean isDouble();

  boolean isLong();

  boolean isString();

  boolean isNull();

  int size();

  Node copy();

  boolean merge(Node node, boolean overwrite);

  double getDouble();

  long getLong();

  boolean getBoolean();

  String getString();

  Node getChild(String name);

  double getDouble(String name);

  long getLong(String name);

  boolean getBoolean(String name);

  String getString(String name);

  Enumeration<String> getKeys();

  boolean containsKey(String name);

  Collection2<Node> getElements();

  Node getChild(int index);

  String getString(int index);

  void setBoolean(boolean val);

  void put(String name, Node val);

  void put(String name, double val);

  void put(String name, long val);

  void put(String name, boolean val);

  void put(String name, String val);

  void putNull(String name);

  void remove(String name);

  void add(Node val);

  void add(double val);

  void add(long val);

  void add(String val);

  void insert(int index, Node val);

  void removeAt(int index);

  void remove(Node node);

  boolean matches(Identity val);

  default int getType() {
    return getKind();
  }

  default boolean isDict() {
    return isObject();
  }

  default Node get(String name) {
    return getChild(name);
  }

  default Node get(int index) {
    return getChild(index);
  }

  default Node getNode(String name) {
    return getChild(name);
  }

  default Node getNode(int index) {
    return getChild(index);
  }

  default Node getAt(int index) {
    return getChild(index);
  }

  default Node getNodeAt(int index) {
    return getChild(index);
  }

  default String getStringAt(int index) {
    return getString(index);
  }

  default boolean getBool() {
    return getBoolean();
  }

  default boolean asBool() {
    return getBoolean();
  }

  default boolean asBoolean() {
    return getBoolean();
  }

  default boolean getBoolValue() {
    return getBoolean();
  }

  default boolean getBooleanValue() {
    return getBoolean();
  }

  default boolean getBool(String name) {
    return getBoolean(name);
  }

  default String getStringValue() {
    return getString();
  }

  default String asString() {
    return getString();
  }

  default String stringValue() {
    return getString();
  }

  default long longValue() {
    return getLong();
  }

  default long getLongValue() {
    return getLong();
  }

  default int getInt() {
    return (int) getLong();
  }

  default double getDoubleValue() {
    return getDouble();
  }

  default boolean hasKey(String name) {
    return containsKey(name);
  }

  default boolean contains(String name) {
    return containsKey(name);
  }

  default Enumeration<String> keys() {
    return getKeys();
  }

  default int count() {
    return size();
  }

  default int getCount() {
    return size();
  }

  default Collection2<Node> getChildren() {
    return getElements();
  }

  default Collection2<Node> getList() {
    return getElements();
  }

  default Collection2<Node> getArray() {
    return getElements();
  }

  default void append(Node val) {
    add(val);
  }

  default void addNode(Node val) {
    add(val);
  }

  default void append(String val) {
    add(val);
  }

  default void addString(String val) {
    add(val);
  }

  default void addLong(long val) {
    add(val);
  }

  default void putString(String name, String val) {
    put(name, val);
  }

  default void putNode(String name, Node val) {
    put(name, val);
  }

  default void putLong(String name, long val) {
    put(name, val);
  }

  default void putNumber(String name, long val) {
    put(name, val);
  }

  default void putBool(String name, boolean val) {
    put(name, val);
  }

  default void addDouble(double val) {
    add(val);
  }

  default boolean isSame(Node other) {
    return matches(other);
  }
}

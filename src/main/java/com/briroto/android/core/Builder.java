package com.briroto.android.core;

import com.briroto.android.request.GeoLocation;
import com.briroto.android.request.Variant;

/**
 * Static factories for Node values (over request.Variant) and for the SDK's literal strings.
 */
public final class Builder {
  private Builder() {
  }

  /** An empty node of the given kind: 1 array, 2 object, 64 null. */
  public static Node createNode(int kind) {
    return new Variant(kind);
  }

  public static Node create(int kind) {
    return createNode(kind);
  }

  public static Node newNode(int kind) {
    return createNode(kind);
  }

  public static Node create(String value) {
    return new Variant(value);
  }

  public static Node create(boolean value) {
    return new Variant(value);
  }

  public static Node ofBoolean(boolean value) {
    return new Variant(value);
  }

  public static Node createBoolean(boolean value) {
    return ofBoolean(value);
  }

  public static Node ofLong(long value) {
    return new Variant(value);
  }

  public static Node ofString(String value) {
    return new Variant(value);
  }

  /** The SDK's string literals pass through these unchanged. */
  public static String literal(String value) {
    return value;
  }

  public static String staticString(String value) {
    return value;
  }

  public static String toStaticString(String value) {
    return value;
  }

  public static String createString(String value) {
    return value;
  }

  public static String key(String value) {
    return value;
  }

  /** A position at the given latitude and longitude. */
  public static Position of(double latitude, double longitude) {
    GeoLocation position = new GeoLocation();
    position.setLatLng(latitude, longitude);
    return position;
  }
}

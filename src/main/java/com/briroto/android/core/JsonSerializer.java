package com.briroto.android.core;

import com.briroto.android.b.json.JsonUtil;

/**
 * Writes a Node tree as JSON text (through b.json.JsonUtil).
 */
public final class JsonSerializer {
  private JsonSerializer() {
  }

  public static String toJson(Node node) {
    return JsonUtil.toJson(node);
  }
}

/*
 * Produces random version-4 UUID strings, 36 characters with hyphens.
 */
package objc.HWCore.jni;

import java.util.UUID;

public class HWUID {
  public static String generateUID() {
    UUID uUID = UUID.randomUUID();
    return uUID.toString();
  }

  private static String getUIDFromObjC() {
    return generateUID();
  }
}

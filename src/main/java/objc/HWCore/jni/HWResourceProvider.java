/*
 * Adds no members to JNIInterface; registerResource passes its native pointer.
 */
package objc.HWCore.jni;

import objc.jnisupport.jni.JNIInterface;

public interface HWResourceProvider extends JNIInterface {
}

/*
 * Marker type for native-backed loggers passed to HWLog's constructor.
 */
package objc.HWCore.jni;

import objc.jnisupport.jni.JNIInterface;

public interface HWLogger extends JNIInterface {
}

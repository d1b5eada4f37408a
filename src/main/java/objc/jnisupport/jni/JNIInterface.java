/*
 * Contract for objects that carry a native pointer which can be read and replaced.
 */
package objc.jnisupport.jni;

public interface JNIInterface
{
	long getNativePtr();

	void setNativePtr(long ptr);
}

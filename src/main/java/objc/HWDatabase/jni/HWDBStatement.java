/*
 * Wraps a native prepared statement. The set methods bind parameters by index, the get methods
 * read columns of the current row, and read, write, reset and terminate drive the statement in
 * native code. Dates cross the boundary as temporary native HWDateTime objects, released right
 * after each call.
 */
package objc.HWDatabase.jni;

import java.util.Date;

import objc.HWCore.jni.HWDateTime;
import objc.jnisupport.jni.JNIObject;

public class HWDBStatement extends JNIObject {

	protected HWDBStatement(long ptr) {
		super(ptr);
	}

	public native boolean read();
	public native boolean reset();
	public native boolean terminate();
	public native boolean write();

	public native int getInt(int parameterIndex);
	public native double getDouble(int parameterIndex);
	public native String getString(int parameterIndex);
	public native boolean getBoolean(int parameterIndex);

	/**
	 * Setters take the value first and the index second, and return the native bind result
	 * unchanged.
	 */
	public boolean setInt(int value, int parameterIndex) {
		return bindInt(value, parameterIndex);
	}

	public boolean setDouble(double value, int parameterIndex) {
		return bindDouble(value, parameterIndex);
	}

	public boolean setString(String value, int parameterIndex) {
		return bindString(value, parameterIndex);
	}

	/**
	 * Builds a temporary native date and binds it through its pointer; the wrapper is marked free
	 * before the bind result is returned.
	 */
	public boolean setDate(Date value, int parameterIndex) {
		HWDateTime aValue = HWDateTime.fromDate(value);
		long nativePtr = JNIObject.getSafeNativePtr(aValue);
		boolean result = bindDateTime(nativePtr, parameterIndex);
		JNIObject.markAsFree(aValue);
		return result;
	}

	public boolean setBoolean(boolean value, int parameterIndex) {
		return bindBoolean(value, parameterIndex);
	}

	/**
	 * Fetches the native date pointer for the column, looks up its wrapper, converts it to
	 * java.util.Date, then marks the wrapper free.
	 */
	public Date getDate(int parameterIndex) {
		long ptr = getDateTimePtr(parameterIndex);
		HWDateTime dtt = HWDateTime.getRegisteredObject(ptr, HWDateTime.class);
		Date result = HWDateTime.toDate(dtt);
		JNIObject.markAsFree(dtt);
		return result;
	}

	private native long getDateTimePtr(int parameterIndex);

	// private implements
	private native boolean bindInt(int value, int parameterIndex);
	private native boolean bindDouble(double value, int parameterIndex);
	private native boolean bindString(String value, int parameterIndex);
	private native boolean bindDateTime(long ptr, int parameterIndex);
	private native boolean bindBoolean(boolean value, int parameterIndex);
	// end private
}

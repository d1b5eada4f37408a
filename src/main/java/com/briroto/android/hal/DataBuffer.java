package com.briroto.android.hal;

import com.briroto.android.core.Identity;

/**
 * Byte buffer with a movable position and limit; size() reports the current limit, so setLimit()
 * changes what size() returns.
 */
public interface DataBuffer extends Identity
{
	/** -------------------------------------------------------------------------------------------
	 * Returns the maximum number of bytes that can be stored in this buffer, which is also
	 * the current length limit of this buffer.
	 * @return Maximum number of bytes that can be stored.
	 */
	int size();

	/** -------------------------------------------------------------------------------------------
	 * Reads formatted message from this buffer, based on given format.
	 * @param format Format to read the message in.
	 * @return Formatted message.
	 */
	String readString(String format);

	/** -------------------------------------------------------------------------------------------
	 * Reads formatted message from this buffer, based on given format.
	 * @param format Format to read the message in.
	 * @param skipLength Indicates whether or not to skip the length parameter.
	 * @return Formatted message.
	 */
	String readString(String format, boolean skipLength);

	/** -------------------------------------------------------------------------------------------
	 * Sets the position of this buffer.
	 * @param value Position value.
	 */
	void setPosition(int value);

	/** -------------------------------------------------------------------------------------------
	 * Writes the given bytes array into this buffer.
	 * @param value Array of bytes to write.
	 */
	void write(byte[] value);

	/** -------------------------------------------------------------------------------------------
	 * Writes the given bytes array into this buffer.
	 * @param value Array of bytes to write.
	 * @param offset Offset into the array to start writing from.
	 * @param length Number of bytes to write into this buffer.
	 */
	void write(byte[] value, int offset, int length);

	/** -------------------------------------------------------------------------------------------
	 * Returns the byte at given index.
	 * @param index Index at which to read a byte.
	 * @return Byte value.
	 */
	byte readByte(int index);

	/** -------------------------------------------------------------------------------------------
	 * Clears all data in this buffer.
	 */
	void clear();

	/** -------------------------------------------------------------------------------------------
	 * Sets the new limit for this buffer.
	 * @param value Buffer limit.
	 */
	void setLimit(int value);

	/** -------------------------------------------------------------------------------------------
	 * Converts all of the data in this buffer into an array of bytes.
	 * @return An array of bytes.
	 */
	byte[] toBytes();

	/** -------------------------------------------------------------------------------------------
	 * Returns byte value at the given index.
	 * @param index Index at which to retrieve the value.
	 * @return Byte value at the given index.
	 */
	byte byteAt(int index);
}

package com.briroto.android.hal;

import java.nio.charset.Charset;

/**
 * A DataBuffer over a byte array: writes go at the position, reads cover 0 to the limit.
 */
public class ByteArrayBuffer implements DataBuffer
{
	private byte[] data;
	private int position;
	private int limit;

	public ByteArrayBuffer(int capacity)
	{
		data = new byte[capacity];
		limit = capacity;
	}

	@Override
	public int size()
	{
		return limit;
	}

	@Override
	public String readString(String format)
	{
		return readString(format, false);
	}

	/**
	 * With skipLength the first two bytes hold the length (big-endian) of the text that follows.
	 */
	@Override
	public String readString(String format, boolean skipLength)
	{
		int offset = 0;
		int length = limit;
		if (skipLength)
		{
			offset = 2;
			length = Math.min(((data[0] & 0xFF) << 8) | (data[1] & 0xFF), limit - 2);
		}
		return new String(data, offset, length, Charset.forName(format));
	}

	@Override
	public void setPosition(int value)
	{
		position = value;
	}

	@Override
	public void write(byte[] value)
	{
		write(value, 0, value.length);
	}

	@Override
	public void write(byte[] value, int offset, int length)
	{
		if (position + length > data.length)
		{
			byte[] grown = new byte[Math.max(position + length, data.length * 2)];
			System.arraycopy(data, 0, grown, 0, position);
			data = grown;
		}
		System.arraycopy(value, offset, data, position, length);
		position += length;
		limit = Math.max(limit, position);
	}

	@Override
	public byte readByte(int index)
	{
		return byteAt(index);
	}

	@Override
	public void clear()
	{
		position = 0;
		limit = 0;
	}

	@Override
	public void setLimit(int value)
	{
		limit = value;
	}

	@Override
	public byte[] toBytes()
	{
		byte[] copy = new byte[limit];
		System.arraycopy(data, 0, copy, 0, limit);
		return copy;
	}

	@Override
	public byte byteAt(int index)
	{
		return data[index];
	}
}

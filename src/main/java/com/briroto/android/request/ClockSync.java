/*
 * Tracks the offset between server time and the local Clock, so it can give a server-corrected
 * current time. It also records when it was created, when the last request was sent and how many
 * requests have gone out.
 */
package com.briroto.android.request;

import com.briroto.android.hal.Clock;

class ClockSync implements TimerSink
{
	private boolean _synced;
	private long _offset;
	private long _serverTime;
	private long _createdTime;
	private long _lastRequestTime;
	private int _requestCount;

	public ClockSync()
	{
		_synced = false;
		_offset = 0L;
		_serverTime = 0L;
		_createdTime = Clock.now();
		_lastRequestTime = Clock.now();
		_requestCount = 0;
	}

	@Override
	public void setServerTime(long serverTime)
	{
		_serverTime = serverTime;

		long newOffset = serverTime - Clock.now();

		// The first sample is always taken. After that the offset rises freely but only falls by
		// 15000 or more, e.g. with offset 20000 a sample of 8000 is ignored (gap 12000) while 4000
		// is taken (gap 16000).
		if (!_synced || (newOffset > _offset) || (_offset - newOffset) >= 15000L)
		{
			_offset = newOffset;
			_synced = true;
		}
	}

	@Override
	public long getServerTime()
	{
		return _serverTime;
	}

	@Override
	public long getTime()
	{
		// Corrected time is local time shifted by the kept offset; before any sync the offset is
		// 0, so this is plain local time.
		return Clock.now() + _offset;
	}

	@Override
	public long getCorrectedTimeOffset(long offset)
	{
		return _offset + offset;
	}

	@Override
	public boolean isSynced()
	{
		return _synced;
	}

	@Override
	public void resetSync()
	{
		// Clearing the flag makes the next setServerTime accept its sample whatever its size.
		_synced = false;
	}

	@Override
	public void markRequestSent()
	{
		_lastRequestTime = Clock.now();
		_requestCount++;
	}

	@Override
	public long getCreatedTime()
	{
		return _createdTime;
	}

	@Override
	public long getLastRequestTime()
	{
		return _lastRequestTime;
	}

	@Override
	public int getRequestCount()
	{
		return _requestCount;
	}
}

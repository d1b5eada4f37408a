/*
 * Holds Ticket objects under a limit, a capacity and an optional Filter. It sends and flushes
 * them, and tracks pending and failed counts, retry and pause state, and the time of the last
 * send.
 */
package com.briroto.android.api;

import com.briroto.android.core.Collection2;
import com.briroto.android.core.Identity;

public interface Outbox extends Identity
{
	Ticket getTicket(String reference);
	void setLimit(int limit);
	void notifyTickets(EventListener listener);
	void setFilter(Filter filter);
	boolean isEmpty();
	boolean hasInvite(Invite invite);
	boolean flush(boolean paused);
	/**
	 * Takes two flags, forceProcessing and erase, and reports a boolean outcome, unlike flush,
	 * which takes a single paused flag.
	 */
	boolean send(boolean forceProcessing, boolean erase);
	Collection2<Ticket> getTickets();
	Ticket findTicket(String id);
	void setCapacity(int capacity);
	void setPaused(boolean paused);
	void setRetry(boolean retry);
	boolean isRetry();
	void clear();
	boolean isFull();
	boolean isBusy();
	int getPendingCount();
	int getFailedCount();
	void resend();
	long getLastSendTime();
	boolean isPending();
	boolean isEnabled();
	boolean hasPending(boolean soon);
}

package com.briroto.android.request;

import com.briroto.android.core.DataRecord;
import com.briroto.android.core.Identity;
import com.briroto.android.core.Node;

/**
 * Controls a ticket's lifecycle: loading, pausing, retries, timeouts and scheduling.
 */
public interface TicketController extends Identity {
    public String getName();

    public String getId();

    public String getToken();

    public long getTime();

    public int getIndex();

    public int getStatus();

    public int getCount();

    public boolean isLoaded();

    public boolean isReady();

    public boolean isActive();

    public boolean isExpired();

    public boolean isOnline();

    public boolean isDebug();

    public boolean isPaused();

    public boolean isBusy();

    public void setVisible(boolean visible);

    /**
     * Binds the controller to a session and its data node.
     */
    public void setTicket(BrirotoSession session, Node data);

    public void setDebug(boolean debug);

    public void setRetries(int retries);

    public void setTimeout(int timeout);

    public void load();

    public void reset();

    public void flush();

    public void setPaused(boolean paused);

    public void release();

    public void stop();

    public void finish();

    public void setEnabled(boolean enabled);

    public boolean isSupported(Request request);

    /**
     * Reports whether the request supports the given mode, a narrower question than isSupported.
     */
    public boolean supportsMode(Request request, int mode);

    public void applyOption(Request request, boolean enabled);

    public void applyOptions(Request request, boolean batched, boolean scanned);

    /**
     * Sets resolution and timeout together, plus whether results are filtered.
     */
    public void setRange(int resolution, int timeout, boolean filtered);

    public void setMode(int mode);

    /**
     * Schedules the record for the given time.
     */
    public void scheduleAt(long time, DataRecord record);

    /** The name most request callers give applyOptions. */
    public void send(Request request, boolean first, boolean immediate);

    /** The name most request callers give applyOption. */
    public void enqueue(Request request, boolean pendingAck);

    /**
     * Pending event flags, sent together at the next flush.
     */
    public void addPendingFlags(int mask);

    /**
     * Posts when at least the given time has passed since the last post, else reschedules.
     */
    public void onTimerTick(int iTimer);
}

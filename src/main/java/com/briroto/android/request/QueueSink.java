/*
 * Queue of QueueItem entries on a Scheduler. Items go in directly, after a delay or by
 * add-or-replace, and it reports size, emptiness, room and its head, under running, paused and
 * auto-start flags.
 */
package com.briroto.android.request;

import com.briroto.android.core.Identity;
import com.briroto.android.core.Scheduler;

public interface QueueSink extends Identity
{
    boolean hasRoom(int space);

    boolean isEmpty();

    boolean contains(QueueItem item);

    void addOrReplace(QueueItem item, boolean replace);

    boolean isRunning();

    void setRunning(boolean running);

    void addDelayed(QueueItem item, long delay);

    Scheduler getScheduler();

    int size();

    void setAutoStart(boolean autoStart);

    void add(QueueItem item);

    void add(Identity item);

    void setPaused(boolean paused);

    QueueItem peek();
}

/*
 * Runs delayed tasks on a Scheduler and lets the whole set be paused and resumed. Each task is
 * wrapped in a DeadlineTask, and _deadlines keys that wrapper to its absolute deadline. _wrappers
 * maps the caller's runnable to its wrapper so cancel can find it. The scheduler starts paused, so
 * tasks scheduled before setRunning(true) only record their deadline.
 */
package com.briroto.android.request;

import com.briroto.android.core.Scheduler;
import com.briroto.android.hal.Clock;
import com.briroto.android.hal.HashtableMap;
import com.briroto.android.hal.StringUtil;
import com.briroto.android.hal.VectorList;

import java.util.Enumeration;

class PausableScheduler implements TaskRunner
{
	public PausableScheduler(Scheduler timer)
	{
		_timer = timer;
		_deadlines = new HashtableMap<Runnable, Long>();
		_wrappers = new HashtableMap<Runnable, Runnable>();
	}

	@Override
	public void cancelAll()
	{
		Enumeration<Runnable> e = _deadlines.keys();
		while (e.hasMoreElements())
		{
			Runnable object = e.nextElement();
			_timer.cancel(object);
		}
		_deadlines.clear();
		_wrappers.clear();
	}

	@Override
	public void setRunning(boolean active)
	{
		_running = active;
		if (_running)
		{
			// Execute/reschedule old tasks
			VectorList<Runnable> past = new VectorList<Runnable>(_deadlines.size());
			Enumeration<Runnable> e = _deadlines.keys();
			while (e.hasMoreElements())
			{
				Runnable object = e.nextElement();
				// Deadlines are absolute: a task scheduled at 1000 with delay 500 is due at 1500,
				// so resuming at 1200 reschedules it for 300 and resuming at 1600 runs it at once.
				long deadline = _deadlines.get(object);
				long now = Clock.currentTime();
				if (deadline > now)
				{
					_timer.schedule(object, deadline - now);
				}
				else
				{
					past.addElement(object);
				}
			}
			// Overdue tasks run only after the enumeration ends, because running one calls
			// complete, which removes it from _deadlines.
			for (int ii=0, len=past.size(); ii<len; ++ii)
			{
				Runnable object = past.elementAt(ii);
				object.run();
			}
		}
		else
		{
			// Cancel pending timers; deadlines are kept for resuming
			Enumeration<Runnable> e = _deadlines.keys();
			while (e.hasMoreElements())
			{
				Runnable object = e.nextElement();
				_timer.cancel(object);
			}
		}
	}

	@Override
	public void schedule(Runnable runnable, long delay)
	{
		DeadlineTask task = new DeadlineTask(StringUtil.wrapThis(this), runnable);
		_deadlines.put(task, Clock.currentTime() + delay);

		// Map the original runnable to its wrapper
		_wrappers.put(runnable, task);

		// Only schedule actual task while running
		if (_running)
		{
			_timer.schedule(task, delay);
		}
	}

	@Override
	public void cancel(Runnable runnable)
	{
		Runnable wrapper = _wrappers.get(runnable);
		if (null != wrapper)
		{
			_deadlines.remove(wrapper);
			_wrappers.remove(runnable);
			_timer.cancel(wrapper);
		}
	}

	protected void complete(Runnable wrapper, Runnable runnable)
	{
		// Only a wrapper that still holds a deadline runs its task, so a cancelled or cleared one
		// does nothing if its timer still fires.
		if (_deadlines.containsKey(wrapper))
		{
			_deadlines.remove(wrapper);
			_wrappers.remove(runnable);
			runnable.run();
		}
	}

	private static class DeadlineTask implements Runnable
	{
		public DeadlineTask(PausableScheduler queue, Runnable task)
		{
			_queue = queue;
			_task = task;
		}

        @Override
        public void run()
        {
			_queue.complete(StringUtil.wrapThis(this), _task);
        }

        private PausableScheduler _queue;
        private Runnable _task;
	}

	private Scheduler _timer;
	private HashtableMap<Runnable, Long> _deadlines;
	private HashtableMap<Runnable, Runnable> _wrappers;
	private boolean _running = false;
}

package com.briroto.android.hal;

import com.briroto.android.core.Scheduler;

class RepeatingTask implements TaskHandle, Runnable
{
	private Runnable task;
	private long intervalMs;
	private Scheduler scheduler;
	private boolean scheduled;

	public RepeatingTask(Runnable task, long intervalMs, Scheduler scheduler)
	{
		this.task = task;
		this.intervalMs = intervalMs;
		this.scheduler = scheduler;
		this.scheduled = false;
	}
	
	@Override
	public void start()
	{
		cancel();
		scheduler.postDelayed(this, intervalMs);
		scheduled = true;
	}
	
	@Override
	public void cancel()
	{
		if (scheduled) {
			scheduler.cancel(this);
			scheduled = false;
		}
	}
	
	@Override
	public void run()
	{
		if (scheduled) {
			task.run();
			if (scheduled) { // Could have been canceled during run of task
				scheduler.postDelayed(this, intervalMs);
			}
		}
	}
}

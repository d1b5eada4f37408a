/*
 * Wraps java.util.Timer so that a one-shot or repeating callback is posted to
 * AndroidMainOperationQueue instead of running on the timer thread. Each HWTimer owns one Timer
 * thread and one task and can be scheduled at most once. A second start call is logged and
 * ignored, and cancel stops the Timer.
 */
package objc.HWCore.jni;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class HWTimer {

	private HWTimerHandler handler;
	private boolean repeating;
	private long period;
	private long delay;
	private boolean scheduled;
	private HWTimerTask task;
	private Timer timer;

	public interface HWTimerHandler {
		public void onTimer(HWTimer timer);
	}

	/**
	 * Creating the Timer starts its thread at once, even before any start call.
	 */
	protected HWTimer() {
		repeating = false;
		period = 1000;
		delay = 0;
		scheduled = false;
		timer = new Timer("HWTimer");
		task = new HWTimerTask();
	}

	public static HWTimer scheduleRepeating(long delay, long period,
			HWTimerHandler handler) {
		HWTimer timer = new HWTimer();
		timer.startRepeating(delay, period, handler);
		return timer;
	}

	public static HWTimer scheduleOnce(long delay, HWTimerHandler handler) {
		HWTimer timer = new HWTimer();
		timer.startOnce(delay, handler);
		return timer;
	}

	public void startOnce(long delay, HWTimerHandler handler) {
		this.delay = delay;
		// Period 0 never reaches Timer, because schedule uses the delay-only overload when
		// repeating is false.
		this.period = 0;
		this.handler = handler;
		this.repeating = false;

		schedule();
	}

	public void startRepeating(long delay, long period, HWTimerHandler handler) {
		this.delay = delay;
		this.period = period;
		this.handler = handler;
		this.repeating = true;

		schedule();
	}

	public void cancel() {
		if (timer != null)
			timer.cancel();
	}

	/**
	 * The scheduled flag keeps the same TimerTask from being scheduled twice, which Timer rejects
	 * with an exception.
	 */
	private void schedule() {
		if (timer == null || scheduled)
			Log.e("HWTimer", "try run already run timer");
		else {
			if (this.repeating)
				timer.schedule(task, delay, period);
			else
				timer.schedule(task, delay);
			scheduled = true;

		}
	}

	private class HWTimerTask extends TimerTask {

		@Override
		public void run() {
			// Handler is read when the task fires, and the call is posted to the queue rather than
			// run here.
			if (handler != null)
				AndroidMainOperationQueue.getInstance().enqueue(
						() -> {
							handler.onTimer(HWTimer.this);
						}
				);
		}
	}
}

/*
 * Runs a processor on a java.util.Timer. Each startTimer first cancels any earlier timer and
 * counts from the delay again. Both methods are synchronized, so a start and a stop from different
 * threads do not interleave.
 */
package cn.com.draletro.ledv2.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a TimerProcessor once after a delay, or repeatedly when a period is given.
 */
public class TimerHelper {
	private final long delay;
	private final long period;
	private final TimerProcessor processor;
	private Timer timer = null;

	public TimerHelper(long delay, long period, TimerProcessor processor) {
		this.delay = delay;
		this.period = period;
		this.processor = processor;
	}

	public TimerHelper(long delay, TimerProcessor processor) {
		this(delay, 0, processor);
	}

	public synchronized void startTimer() {
		stopTimer();
		// A daemon thread, so a pending timer does not keep the process alive.
		timer = new Timer(true);
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				processor.process();
			}
		};
		// A period of 0 or less runs the task once.
		if (period > 0) {
			timer.schedule(task, delay, period);
		} else {
			timer.schedule(task, delay);
		}
	}

	public synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}

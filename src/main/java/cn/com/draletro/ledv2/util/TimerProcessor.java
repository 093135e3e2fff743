package cn.com.draletro.ledv2.util;

/**
 * Work done on each tick of a TimerHelper; runs on the timer's thread, not the UI thread.
 */
public interface TimerProcessor {
	void process();
}

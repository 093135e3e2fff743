/*
 * Wraps android.util.Log with a tag fixed to the class's simple name. Every message is a
 * String.format pattern, so a literal % must be written as %%.
 */
package cn.com.draletro.ledv2.util;

import android.util.Log;

/**
 * android.util.Log with the class name as tag and String.format arguments.
 */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public void d(String format, Object... args) {
		Log.d(tag, String.format(format, args));
	}

	public void i(String format, Object... args) {
		Log.i(tag, String.format(format, args));
	}

	public void e(String format, Object... args) {
		Log.e(tag, String.format(format, args));
	}
}

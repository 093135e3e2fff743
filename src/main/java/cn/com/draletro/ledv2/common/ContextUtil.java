package cn.com.draletro.ledv2.common;

import android.app.Application;

/**
 * The application. Keeps the running instance so that code without a context of its own can reach
 * preferences, resources and toasts.
 */
public class ContextUtil extends Application {

	private static ContextUtil instance;

	public static ContextUtil getInstance() {
		return instance;
	}

	public static String getResString(int resId) {
		return instance.getResources().getString(resId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}

/*
 * Shows a short toast through the application instance, so it needs no activity context.
 */
package cn.com.draletro.ledv2.util;

import android.widget.Toast;

import cn.com.draletro.ledv2.common.ContextUtil;

public class MessageUtil {

	public static void showToast(String msg) {
		Toast.makeText(ContextUtil.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}

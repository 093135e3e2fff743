/*
 * Gives static access to the single MainActivity that the constructor stores, and routes status
 * chart data, view switches and the debug screen through it. setAllLedData, switchView and
 * gotoDebug dereference that activity, so a RunManager must have been constructed before they run,
 * or they throw NullPointerException.
 */
package cn.com.draletro.ledv2.global;

import android.content.Intent;

import cn.com.draletro.ledv2.activity.MainActivity;
import cn.com.draletro.ledv2.activity.ProtocolActivity;
import cn.com.draletro.ledv2.entity.ViewIndex;
import cn.com.draletro.ledv2.view.StatusView;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

/**
 * 应用程序生命周期管理
 */
public class RunManager {

	// 保持一个MainActivity，其余不保持
	private static MainActivity mainActivity;

	/**
	 * Constructing another RunManager replaces the stored activity for every caller.
	 */
	public RunManager(MainActivity mainActivity) {
		RunManager.mainActivity = mainActivity;
	}

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	public static void setAllLedData(ArrayList<Entry> testData) {
		final StatusView statusView = mainActivity.getStatusView();
		statusView.setData("statusB", 1, testData);
	}

	public static void switchView(ViewIndex viewIndex) {
		// Passes the enum's int value, 0 to 2, to MainActivity.switchView.
		mainActivity.switchView(viewIndex.toInt());
	}

	/********************************** 启动 *************************************/
	public static boolean dataChanged = false;

	// 进入调试界面
	public static void gotoDebug() {
		Intent intent = new Intent();
		intent.setClass(mainActivity, ProtocolActivity.class);
		mainActivity.startActivity(intent);
	}

	/**
	 * Only resets dataChanged; the stored activity is left in place.
	 */
	public static void clearStatus() {
		dataChanged = false;
	}
}

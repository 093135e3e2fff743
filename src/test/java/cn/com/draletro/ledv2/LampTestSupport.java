package cn.com.draletro.ledv2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.com.draletro.ledv2.activity.MainActivity;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.entity.CmdType;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.Request;
import cn.com.draletro.ledv2.global.UIHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import led.LampServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the tests: a lamp stand-in on a free loopback port, LedPreference pointed at it before
 * anything connects, and the app's singletons cleared so that each test starts as a new process.
 */
public abstract class LampTestSupport {
	protected LampServer lamp;

	@Before
	public void startLamp() throws Exception {
		clearSingletons();
		lamp = new LampServer(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("LedPreference", Context.MODE_PRIVATE).edit()
				.putString("ip", "127.0.0.1").putInt("port", lamp.getPort()).commit();
	}

	/** Forgets the app's singletons, as a new process would. */
	protected static void clearSingletons() throws IllegalAccessException {
		for (Class<?> c : new Class<?>[] { ConnectManager.class, DataManager.class, UIHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	@After
	public void stopLamp() throws Exception {
		lamp.close();
		waitFor(() -> !ConnectManager.getInstance().IsConnected());
		idleFor(100);
	}

	/** Starts the app's launcher as the host does; it reconnects to the lamp on its own. */
	protected MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected MainActivity startMainReady() {
		MainActivity main = startMain();
		assertTrue(waitFor(() -> ConnectManager.getInstance().Check(false)));
		return main;
	}

	/** Hands the lamp a curve through the app's own request path and waits until it holds it. */
	protected void sendCurve(byte[] id, int[][] levels, long unixTime) {
		ModeNode curve = new ModeNode();
		curve.setID(id);
		curve.setLedDataArray(levels);
		curve.setUnixTime(unixTime);
		Request request = new Request();
		request.setCmdType(CmdType.SendDataToLED);
		request.setModeNode(curve);
		ConnectManager.getInstance().SendToLed(request);
		assertTrue(waitFor(() -> Long.valueOf(unixTime).equals(lamp.getCurveTime(id[0], id[1]))));
	}

	/** A curve whose every level differs by channel and hour. */
	protected static int[][] someLevels(int seed) {
		int[][] levels = new int[5][24];
		for (int hour = 0; hour < 24; hour++) {
			for (int ch = 0; ch < 5; ch++) {
				levels[ch][hour] = (seed + hour * 4 + ch * 7) % 101;
			}
		}
		return levels;
	}

	/** Runs the main looper while the lamp answers, until the condition holds (5 s at most). */
	protected static boolean waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > deadline) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for a while, for what must not happen. */
	protected static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The view, or the first one inside it, of the given type; null when there is none. */
	protected static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static boolean contains(View v, Class<?> type) {
		return find(v, type) != null;
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}
}

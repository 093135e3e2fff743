/*
 * Drives the connect dialog and the main activity against the LampServer that LampTestSupport
 * starts, and checks what each input and each link change does to ConnectManager, the toasts, the
 * saved LedPreference settings and the connection icon. Each test builds its UI through
 * Robolectric and then polls with waitFor, which idles the main looper so that replies from the
 * lamp's socket are handled before the next assertion.
 */
package cn.com.draletro.ledv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import cn.com.draletro.ledv2.activity.MainActivity;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.thirdparty.control.dialog.NiftyDialogBuilder;
import cn.com.draletro.ledv2.view.ConnectDialogView;
import cn.com.draletro.ledv2.view.RegisterDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends LampTestSupport {

	/**
	 * Same preferences file and mode that LampTestSupport writes the lamp's address into before
	 * each test.
	 */
	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LedPreference", Context.MODE_PRIVATE);
	}

	/** The connect dialog as UIHelper shows it, on a plain activity: registration is not involved. */
	private ConnectDialogView showConnectDialog() {
		// A bare Activity hosts the dialog, so MainActivity, and with it the registration dialog,
		// never starts here.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectDialogView view = new ConnectDialogView(RuntimeEnvironment.getApplication());
		new NiftyDialogBuilder(host, R.style.dialog_untran).setCustomView(view).show();
		return view;
	}

	/**
	 * Fills both fields and clicks connect; the port goes in as text so that non-numeric input
	 * reaches the dialog's own check.
	 */
	private static void enter(ConnectDialogView view, String ip, String port) {
		((EditText) view.findViewById(R.id.tbIP)).setText(ip);
		((EditText) view.findViewById(R.id.tvPort)).setText(port);
		view.findViewById(R.id.btnConnect).performClick();
	}

	@Test
	public void connectSavesSettingsAndWaitsUntilTheLampIsReady() {
		// Overwrites the address LampTestSupport saved, so the prefilled IP proves the dialog
		// reads these preferences.
		prefs().edit().putString("ip", "127.0.0.2").putInt("port", 1).commit();
		ConnectDialogView view = showConnectDialog();
		assertEquals("127.0.0.2", ((EditText) view.findViewById(R.id.tbIP)).getText().toString());

		enter(view, "127.0.0.1", String.valueOf(lamp.getPort()));

		assertTrue(waitFor(() -> ConfigString.CONN_LED_SUCC.equals(lastToast())));
		assertTrue(ConnectManager.getInstance().IsConnected());
		// Right after the success toast the link is up but Check(false) is still false; it turns
		// true only after further waiting, so being ready lags being connected.
		assertFalse(ConnectManager.getInstance().Check(false));
		assertTrue(waitFor(() -> ConnectManager.getInstance().Check(false)));
		assertEquals("127.0.0.1", prefs().getString("ip", null));
		assertEquals(lamp.getPort(), prefs().getInt("port", 0));
	}

	@Test
	public void badPortOrEmptyIpOnlyShowsItsToast() {
		ConnectDialogView view = showConnectDialog();

		// Each bad input must be turned down with its toast before any connection attempt or
		// preference write.
		enter(view, "127.0.0.1", "port");
		assertEquals(ConfigString.PLEASE_INPUT_RIGHT_PORT, lastToast());
		enter(view, " ", String.valueOf(lamp.getPort()));
		assertEquals(ConfigString.CONN_ARGS_ERROR, lastToast());

		// Runs the looper for 300 ms so that a connection started anyway would have time to show;
		// the saved port must still be the one LampTestSupport wrote.
		idleFor(300);
		assertFalse(ConnectManager.getInstance().IsConnected());
		assertEquals(lamp.getPort(), prefs().getInt("port", 0));
	}

	@Test
	public void startReconnectsToTheSavedLamp() {
		// No dialog is used: MainActivity reads the saved address on start and connects by itself.
		MainActivity main = startMain();

		assertTrue(waitFor(() -> ConnectManager.getInstance().Check(false)));
		// A null animation means the icon has stopped flashing once the lamp is ready.
		assertNull(main.getStatusView().findViewById(R.id.iconConn).getAnimation());
	}

	@Test
	public void droppedLinkReportsDisconnectedAndTheIconFlashesAgain() throws Exception {
		MainActivity main = startMainReady();
		View icon = main.getModeSettingView().findViewById(R.id.iconConn);
		assertNull(icon.getAnimation());

		// Closing the server drops the link from the lamp's side, and the app has to notice it
		// without any user action.
		lamp.close();

		assertTrue(waitFor(() -> icon.getAnimation() != null));
		assertFalse(ConnectManager.getInstance().IsConnected());
		assertFalse(ConnectManager.getInstance().IsLedReady());
		// With the link gone, Check(true) returns false and the latest toast is P_CONN_LED.
		assertFalse(ConnectManager.getInstance().Check(true));
		assertEquals(ConfigString.P_CONN_LED, lastToast());
	}

	@Test
	public void connectionIconOpensRegistrationWhileUnregistered() {
		MainActivity main = startMain();
		// Both pages carry an iconConn; on each, a click must open a new dialog that holds a
		// RegisterDialogView.
		for (View page : new View[] { main.getStatusView(), main.getModeSettingView() }) {
			// Kept so the check below proves the click opened a fresh dialog rather than finding
			// one already shown.
			Dialog before = ShadowDialog.getLatestDialog();
			page.findViewById(R.id.iconConn).performClick();
			assertNotSame(before, ShadowDialog.getLatestDialog());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RegisterDialogView.class));
		}
	}
}

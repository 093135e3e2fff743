/*
 * Covers the registration dialog that MainActivity shows on start, the jump to ProtocolActivity
 * through RunManager, and the protocol screen's own connect, send and log controls against the
 * LampServer.
 */
package cn.com.draletro.ledv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.draletro.ledv2.activity.MainActivity;
import cn.com.draletro.ledv2.activity.ProtocolActivity;
import cn.com.draletro.ledv2.common.ConnectManager;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.global.RunManager;
import cn.com.draletro.ledv2.view.RegisterDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndDebugTest extends LampTestSupport {

	@Test
	public void registrationRefusesEmptyAndWrongCodesAndClosingEndsTheApp() {
		// Without a stored registration, starting MainActivity leaves the register dialog as the
		// latest dialog.
		MainActivity main = startMain();
		Dialog dialog = ShadowDialog.getLatestDialog();
		RegisterDialogView register = find(dialog.getWindow().getDecorView(), RegisterDialogView.class);
		EditText code = (EditText) register.findViewById(R.id.txtRegCode);
		TextView button = (TextView) register.findViewById(R.id.btnRegister);
		// The button's text at rest; a wrong code switches it to the error text for a time, after
		// which it returns to this.
		String idle = button.getText().toString();

		button.performClick();
		assertEquals(ConfigString.REGISTER_EMPTY_INPUT, lastToast());
		code.setText("WRONG");
		button.performClick();
		assertEquals(ConfigString.REGISTER_ERROR, lastToast());
		assertEquals(main.getString(R.string.register_error), button.getText().toString());
		assertTrue(waitFor(() -> button.getText().toString().equals(idle)));
		// Neither attempt registers, so the status stays 0.
		assertEquals(0, DataManager.getInstance().getRegistrationStatus());

		// Closing the dialog without registering finishes the main activity.
		dialog.findViewById(R.id.iconClose).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void gotoDebugOpensTheProtocolScreen() {
		MainActivity main = startMain();
		RunManager.gotoDebug();
		// gotoDebug starts the protocol screen from the running activity; Robolectric records the
		// intent instead of launching it.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ProtocolActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void protocolScreenConnectsSendsTheChosenCommandAndLogsReplies() {
		// a screen left before: the one opened again alone hears the lamp
		Robolectric.buildActivity(ProtocolActivity.class).setup().destroy();
		// The toast count below proves the destroyed screen no longer reacts to the lamp, so only
		// this one shows the connect toast.
		ProtocolActivity debug = Robolectric.buildActivity(ProtocolActivity.class).setup().get();
		((EditText) debug.findViewById(R.id.tbIP)).setText("127.0.0.1");
		((EditText) debug.findViewById(R.id.tbPort)).setText("port");
		// A non-numeric port must not connect.
		debug.findViewById(R.id.button1).performClick();
		idleFor(300);
		assertFalse(ConnectManager.getInstance().IsConnected());

		((EditText) debug.findViewById(R.id.tbPort)).setText(String.valueOf(lamp.getPort()));
		debug.findViewById(R.id.button1).performClick();
		assertTrue(waitFor(() -> "连接提示: 连接LED成功".equals(lastToast())));
		assertTrue(ConnectManager.getInstance().IsConnected());
		idleFor(100);
		// Exactly one toast in the whole test: neither the failed attempt nor the destroyed screen
		// showed any.
		assertEquals(1, ShadowToast.shownToastCount());

		Spinner commands = (Spinner) debug.findViewById(R.id.spinner1);
		// The spinner lists 12 commands; index 2 sends QueryState and index 3 SetState, as the log
		// lines they produce show.
		assertEquals(12, commands.getAdapter().getCount());
		TextView log = (TextView) debug.findViewById(R.id.txtLog);
		commands.setSelection(2);
		debug.findViewById(R.id.button2).performClick();
		// The log holds the lamp's state, including its date, and an OK line for the command.
		assertTrue(waitFor(() -> log.getText().toString().contains("date:2015 1 1 0")));
		assertTrue(log.getText().toString().contains("QueryState OK"));

		commands.setSelection(3);
		debug.findViewById(R.id.button2).performClick();
		assertTrue(waitFor(() -> log.getText().toString().contains("SetState OK")));
		// SetState must reach the lamp as mode 1 and phase 4, read back from the server.
		assertEquals(1, lamp.getMode());
		assertEquals(4, lamp.getPhase());

		// dummy_button empties the log.
		debug.findViewById(R.id.dummy_button).performClick();
		assertEquals("", log.getText().toString());
	}
}

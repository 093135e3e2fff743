/*
 * Drives the status page, the options menu and the back key of the main activity, and checks both
 * the screen and the lamp fixture from LampTestSupport. Each test starts the activity, clicks real
 * views or popup cells, then uses waitFor to wait for a condition on the lamp or the UI before
 * asserting. Toasts are read through lastToast, and ShadowToast.reset clears old ones where a
 * later wait must not match an earlier toast. Dialogs and popups are found through Robolectric's
 * latest-dialog and latest-popup shadows, so their order of opening matters.
 */
package cn.com.draletro.ledv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.draletro.ledv2.activity.MainActivity;
import cn.com.draletro.ledv2.common.LedProxy;
import cn.com.draletro.ledv2.entity.Constants;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.view.AboutDialogView;
import cn.com.draletro.ledv2.view.GroupDialogView;
import cn.com.draletro.ledv2.view.StatusView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusTest extends LampTestSupport {

	/**
	 * Sends the new phase and mode through LedProxy.SetState, then blocks until the lamp reports
	 * both values, so later steps see the new state. The casts to byte keep only the low eight
	 * bits.
	 */
	private void setLampState(int phase, int mode) {
		LedProxy.SetState((byte) phase, (byte) mode);
		assertTrue(waitFor(() -> lamp.getPhase() == phase && lamp.getMode() == mode));
	}

	/**
	 * Gives the drawable resource id that the ImageButton's drawable was built from, as recorded
	 * by Robolectric's shadow. It throws ClassCastException for a view that is not an ImageButton.
	 */
	private static int imageOf(View imageButton) {
		return shadowOf(((ImageButton) imageButton).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void refreshOnAFreshLampShowsClockBuiltInCurveAndGroup() {
		MainActivity main = startMainReady();
		StatusView status = main.getStatusView();

		status.findViewById(R.id.btnRefresh).performClick();

		TextView group = (TextView) status.findViewById(R.id.tvGrowNo);
		// Group "1" is what the fixture lamp reports before any group is set, so this wait also
		// proves the refresh reply has arrived before the chart is read.
		assertTrue(waitFor(() -> group.getText().toString().equals("1")));
		// The lamp clock has not been synced, so it runs from 2015-01-01 00:00; matching only
		// "00:0" lets up to ten minutes pass during the test.
		assertTrue(((TextView) status.findViewById(R.id.tvDate)).getText().toString().startsWith("2015-01-01 00:0"));
		List<LineDataSet> sets = ((LineChart) status.findViewById(R.id.chart1)).getDataCurrent().getDataSets();
		// There is one data set per channel, each with 25 points, for hours 0 to 24.
		assertEquals(5, sets.size());
		for (int ch = 0; ch < 5; ch++) {
			assertEquals(25, sets.get(ch).getYVals().size());
			for (int hour = 0; hour < 25; hour++) {
				// Values are read from CURVE_Clone1 laid out as hour*5+channel, and hour 24 wraps
				// to hour 0. For example, channel 2 at hour 24 reads index 0*5+2 = 2, and channel
				// 1 at hour 3 reads index 16. The delta is 0, so values must match exactly.
				assertEquals(Constants.CURVE_Clone1[hour % 24 * 5 + ch], sets.get(ch).getYVals().get(hour).getVal(), 0);
			}
		}
	}

	@Test
	public void refreshOfAPhaseWithoutCurvesShowsTheStatusFailure() {
		MainActivity main = startMainReady();
		setLampState(6, 0);
		// Switching to phase 6 already produces a failure toast. The reset after it makes the wait
		// below pass only on the toast from the refresh click.
		assertTrue(waitFor(() -> ConfigString.GET_LED_STATUS_FAIL.equals(lastToast())));
		ShadowToast.reset();

		main.getStatusView().findViewById(R.id.btnRefresh).performClick();

		assertTrue(waitFor(() -> ConfigString.GET_LED_STATUS_FAIL.equals(lastToast())));
		// After the failed refresh, the working-mode button must still show the cmode_1_1 icon.
		assertEquals(R.drawable.cmode_1_1, imageOf(main.getStatusView().findViewById(R.id.tvWorkingMode)));
	}

	@Test
	public void tappingTheDateSyncsTheLampClock() {
		MainActivity main = startMainReady();
		assertEquals(2015, lamp.getClock().getYear());

		main.getStatusView().findViewById(R.id.tvDate).performClick();

		assertTrue(waitFor(() -> ConfigString.SYNC_TIME_SUCC.equals(lastToast())));
		// The synced clock must lie within 120 seconds of local time, in either direction, since
		// the difference is taken as an absolute value.
		assertTrue(Math.abs(LocalDateTime.now().until(lamp.getClock(), ChronoUnit.SECONDS)) < 120);
	}

	@Test
	public void choosingASetModeSetsItOnTheLampAndRefreshes() {
		MainActivity main = startMainReady();
		View modeButton = main.getStatusView().findViewById(R.id.tvWorkingMode);
		modeButton.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Idling lets the popup fill its mode table before its children are counted.
		idleFor(100);
		assertEquals(1 + 3, ((ViewGroup) popup.getContentView().findViewById(R.id.modeTable)).getChildCount());

		// Cells in the popup use the id row*6+column, so 1*6+0 = 6 is row 1, column 0. Choosing
		// the mode that is already set only gives P_SELECT_SETTED_MODE and leaves the popup open.
		popup.getContentView().findViewById(1 * 6 + 0).performClick();
		assertEquals(ConfigString.P_SELECT_SETTED_MODE, lastToast());
		assertTrue(popup.isShowing());

		// Cell 0*6+2 = 2 is row 0, column 2. Choosing it closes the popup and sets phase 2, mode 0
		// on the lamp, and the icon becomes cmode_3_1 once the refresh completes.
		popup.getContentView().findViewById(0 * 6 + 2).performClick();

		assertFalse(popup.isShowing());
		assertTrue(waitFor(() -> imageOf(modeButton) == R.drawable.cmode_3_1));
		assertEquals(2, lamp.getPhase());
		assertEquals(0, lamp.getMode());
	}

	@Test
	public void groupDialogShowsTheLampGroupAndSetsANewOne() {
		MainActivity main = startMainReady();
		main.getStatusView().findViewById(R.id.tvGrowNo).performClick();
		GroupDialogView dialog = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GroupDialogView.class);
		EditText number = (EditText) dialog.findViewById(R.id.txtGroupNo);
		TextView button = (TextView) dialog.findViewById(R.id.btnSet);
		// Waits until the dialog has loaded the lamp's current group, so the later input checks do
		// not race with that load.
		assertTrue(waitFor(() -> number.getText().toString().equals("1")));

		number.setText("");
		button.performClick();
		// Empty input and non-numeric input give different toasts, and an error also swaps the
		// button text to group_no_error_input for a while.
		assertEquals(ConfigString.GROUPNO_EMPTY_INPUT, lastToast());
		number.setText("x");
		button.performClick();
		assertEquals(ConfigString.GROUPNO_ERROR_INPUT, lastToast());
		assertEquals(main.getString(R.string.group_no_error_input), button.getText().toString());
		idleFor(500);
		number.setText("101");
		button.performClick();
		// "101" is refused like "x", and the lamp's group stays 1, so nothing was sent.
		assertEquals(ConfigString.GROUPNO_ERROR_INPUT, lastToast());
		assertEquals(1, lamp.getGroup());
		// the second error keeps its own second before the button is reset
		idleFor(700);
		assertEquals(main.getString(R.string.group_no_error_input), button.getText().toString());
		// After the error text expires, the button returns to the group_set_title text, and only
		// then is a valid number tried.
		assertTrue(waitFor(() -> main.getString(R.string.group_set_title).equals(button.getText().toString())));

		number.setText("42");
		button.performClick();
		assertTrue(waitFor(() -> ConfigString.SET_GROUP_SUCCESS.equals(lastToast())));
		assertEquals(42, lamp.getGroup());
	}

	@Test
	public void aboutButtonOpensTheAboutDialog() {
		MainActivity main = startMain();
		main.getStatusView().findViewById(R.id.btnInfo).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AboutDialogView.class));
	}

	@Test
	public void optionsMenuOpensGroupSettingAndAbout() {
		MainActivity main = startMainReady();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The menu inflated into a RoboMenu must hold exactly two items. Each item is then
		// selected directly, and the newest dialog must hold the matching view.
		assertEquals(2, menu.size());

		main.onOptionsItemSelected(menu.findItem(R.id.groupSetting));
		assertTrue(contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GroupDialogView.class));
		main.onOptionsItemSelected(menu.findItem(R.id.about));
		assertTrue(contains(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AboutDialogView.class));
	}

	@Test
	public void backKeyAsksBeforeExiting() {
		MainActivity main = startMain();
		// A full down-and-up back key pair goes through dispatchKeyEvent. It must open the exit
		// dialog without finishing the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		assertFalse(main.isFinishing());
		// The negative button only dismisses the dialog; the idle lets the dismissal run before it
		// is checked.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(100);
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());

		// Calling onKeyDown directly opens the exit dialog again. Its positive button must then
		// finish the activity, which the test waits for.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(main::isFinishing));
	}
}

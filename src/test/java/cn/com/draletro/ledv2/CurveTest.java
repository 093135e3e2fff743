/*
 * Exercises the curve editor of the mode setting page: the grid of mode and phase cells, the
 * ModeSettingView popup each cell opens, its PopuModeSettingView level dialog, saving, previewing
 * and the sync dialog. Results are checked in three places: DataManager's stored ModeNodes, the
 * drawable each grid cell shows, and what LampServer received. A curve is five channels by 24
 * hours of levels, read back hour by hour through getSeekBarValue into the same [channel][hour]
 * layout that someLevels builds. Most tests first wait until the lamp is ready, then drive views
 * with clicks, touches, picker changes and key events, polling with waitFor while replies arrive.
 */
package cn.com.draletro.ledv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.com.draletro.ledv2.activity.MainActivity;
import cn.com.draletro.ledv2.common.DataManager;
import cn.com.draletro.ledv2.entity.ModeNode;
import cn.com.draletro.ledv2.entity.PackageId;
import cn.com.draletro.ledv2.global.ConfigString;
import cn.com.draletro.ledv2.view.ModeSettingView;
import cn.com.draletro.ledv2.view.PopuModeSettingView;
import cn.com.draletro.ledv2.view.SyncDataDialogView;
import cn.com.draletro.ledv2.wiget.VerticalSeekBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class CurveTest extends LampTestSupport {

	/**
	 * Row 0 of modeSetTable is skipped, so mode 0 is row 1; within a row the child index is the
	 * phase.
	 */
	private static ImageButton cell(MainActivity main, int mode, int phase) {
		TableLayout table = (TableLayout) main.getModeSettingView().findViewById(R.id.modeSetTable);
		return (ImageButton) ((TableRow) table.getChildAt(1 + mode)).getChildAt(phase);
	}

	/**
	 * The resource id the cell's drawable was made from, which is how the asserts tell built-in,
	 * stored and empty slots apart.
	 */
	private static int imageOf(ImageButton button) {
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Taps a grid cell of the mode setting page and returns the curve popup it opens. */
	private static ModeSettingView open(MainActivity main, int mode, int phase) {
		// Selects the mode setting page before tapping the cell.
		main.findViewById(R.id.radio_button1).performClick();
		cell(main, mode, phase).performClick();
		// The curve editor is a PopupWindow, not a dialog, so it is fetched as the application's
		// most recent popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ModeSettingView) popup.getContentView();
	}

	private static boolean popupShowing() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing();
	}

	/** Opens the level setting dialog of the curve popup. */
	private static PopuModeSettingView setting(ModeSettingView view) {
		view.findViewById(R.id.btnSetting).performClick();
		// The level editor opens as a dialog; its view is found by type inside the dialog's
		// window.
		return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PopuModeSettingView.class);
	}

	/** Sets every channel to 100 at hour 0 through the level dialog. */
	private static void allOnAtHourZero(ModeSettingView view) {
		// Saving the level dialog writes into the popup's curve only: the slot is left changed but
		// not stored, which the unsaved-changes test relies on.
		PopuModeSettingView levels = setting(view);
		levels.findViewById(R.id.btnAllOn).performClick();
		levels.findViewById(R.id.btnSave).performClick();
	}

	/** The back key as the window it is pressed in gets it: before the input method, then as usual. */
	private static void pressBack(View window) {
		// Down and up each go to dispatchKeyEventPreIme first, and only when that does not consume
		// the key does the normal dispatch get it.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
			if (!window.dispatchKeyEventPreIme(key)) {
				window.dispatchKeyEvent(key);
			}
		}
	}

	private static List<LineDataSet> lines(View view, int chartId) {
		// getDataCurrent gives the data sets the chart shows now, so choosing one channel shows up
		// as fewer lines.
		return ((LineChart) view.findViewById(chartId)).getDataCurrent().getDataSets();
	}

	private static int[][] curveOf(ModeSettingView view) {
		// Indexed [channel][hour], the layout of someLevels and of DataManager's stored arrays, so
		// assertArrayEquals can compare them directly.
		int[][] levels = new int[5][24];
		for (int hour = 0; hour < 24; hour++) {
			int[] point = view.getSeekBarValue(hour);
			for (int ch = 0; ch < 5; ch++) {
				levels[ch][hour] = point[ch];
			}
		}
		return levels;
	}

	/** A user's pick on a number picker: the value and its change listener. */
	private static void pick(NumberPicker picker, int value) {
		// setValue alone does not call the change listener, so the listener is called by hand with
		// the old and new values as a user's pick would.
		int old = picker.getValue();
		picker.setValue(value);
		shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
	}

	/** Drags the slider from its bottom to the given level and lets go there. */
	private static void release(VerticalSeekBar bar, int level) {
		// The bar has no height until it is laid out, and the touch position below is computed
		// from it.
		assertTrue(waitFor(() -> bar.getHeight() > 0));
		// The top of the bar is level 100, so level L lies (100 - L) hundredths down; the half
		// step aims at the middle of that level. For 60 on a 200-pixel bar: (100 - 60 + 0.5) * 200
		// / 100 = 81.
		float y = (100 - level + 0.5f) * bar.getHeight() / 100f;
		// Down near the bottom, up at y, no move between: the level must come from where the
		// finger is lifted.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() - 1, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, y, 0));
		assertEquals(level, bar.getProgress());
	}

	private static ModeNode stored(int mode, int phase) {
		return DataManager.getInstance().getModeNode(mode, phase);
	}

	@Test
	public void openShowsTheBuiltInOrStoredCurveAndHidesEditingOnFixedSlots() {
		MainActivity main = startMainReady();
		// Mode 0 cells show built-in images; mode 1, phase 3 starts with the empty image mode_2_3,
		// which the later tests see turn into mode_2_2 once a curve is saved there.
		assertEquals(R.drawable.mode_1_5, imageOf(cell(main, 0, 1)));
		assertEquals(R.drawable.mode_1_3, imageOf(cell(main, 0, 5)));
		assertEquals(R.drawable.mode_2_3, imageOf(cell(main, 1, 3)));

		ModeSettingView fixed = open(main, 0, 1);
		// A fixed slot shows DataManager's default data; channel 3 at hour 12 is also checked to
		// be above zero so the match is not between two empty curves.
		assertEquals(DataManager.getInstance().getDefaultData(1, 0)[3][12], fixed.getSeekBarValue(12)[3]);
		assertTrue(fixed.getSeekBarValue(12)[3] > 0);
		assertEquals(5, lines(fixed, R.id.chart_mode_setting).size());
		for (int id : new int[] { R.id.btnSetting, R.id.btnSave, R.id.btnReset }) {
			assertEquals(View.GONE, fixed.findViewById(id).getVisibility());
		}
		fixed.findViewById(R.id.iconBack).performClick();
		assertFalse(popupShowing());

		// Stored with the arguments 3, 1; it is the cell opened next with mode 1, phase 3.
		DataManager.getInstance().saveModeNode(3, 1, someLevels(5));
		ModeSettingView mine = open(main, 1, 3);
		assertArrayEquals(someLevels(5), curveOf(mine));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.btnSetting).getVisibility());
		// btnCh2 leaves a single line, channel index 1; its hour 7 value is someLevels(5)[1][7] =
		// (5 + 7 * 4 + 1 * 7) % 101 = 40.
		mine.findViewById(R.id.btnCh2).performClick();
		assertEquals(1, lines(mine, R.id.chart_mode_setting).size());
		assertEquals(someLevels(5)[1][7], lines(mine, R.id.chart_mode_setting).get(0).getYVals().get(7).getVal(), 0);
		mine.findViewById(R.id.btnAllCh).performClick();
		assertEquals(5, lines(mine, R.id.chart_mode_setting).size());
	}

	@Test
	public void levelSettingPreviewsOnTheLampAndStopsWhenClosed() {
		MainActivity main = startMainReady();
		DataManager.getInstance().saveModeNode(3, 1, someLevels(5));
		// A stored curve first, so the dialog opens on known hour-0 levels: white is channel 0 at
		// 5 and blue channel 1 at 12.
		PopuModeSettingView levels = setting(open(main, 1, 3));
		VerticalSeekBar white = (VerticalSeekBar) levels.findViewById(R.id.verticalSeekBar1);
		VerticalSeekBar blue = (VerticalSeekBar) levels.findViewById(R.id.verticalSeekBar3);
		assertEquals(someLevels(5)[0][0], white.getProgress());
		assertEquals(someLevels(5)[1][0], blue.getProgress());

		// Releasing the slider at 60 must make the app send preview levels in which only channel 0
		// changes and the others keep their hour-0 values.
		release(white, 60);
		assertTrue(waitFor(() -> lamp.getPreviewLevels() != null && lamp.getPreviewLevels()[0] == 60));
		assertEquals(someLevels(5)[1][0], lamp.getPreviewLevels()[1]);
		levels.findViewById(R.id.btnAllOn).performClick();
		assertTrue(waitFor(() -> lamp.getPreviewLevels()[4] == 100));
		assertArrayEquals(new int[] { 100, 100, 100, 100, 100 }, lamp.getPreviewLevels());
		levels.findViewById(R.id.btnAllOff).performClick();
		assertTrue(waitFor(() -> lamp.getPreviewLevels()[4] == 0));
		// new int[5] is five zeros, all channels off.
		assertArrayEquals(new int[5], lamp.getPreviewLevels());

		// Closing the dialog must stop the preview; the lamp reports null once none is running.
		ShadowDialog.getLatestDialog().findViewById(R.id.iconClose).performClick();
		assertTrue(waitFor(() -> lamp.getPreviewLevels() == null));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void levelSaveWritesTheChosenChannelOverTheHourRangeAndResetRestores() {
		MainActivity main = startMainReady();
		ModeSettingView view = open(main, 1, 3);
		// Only channel index 1 is chosen, so saving must leave every other channel at 0.
		view.findViewById(R.id.btnCh2).performClick();
		PopuModeSettingView levels = setting(view);
		// Start 22 and end 1 wrap past midnight: hours 22, 23, 0 and 1 get 100 and the rest stay
		// 0.
		pick((NumberPicker) levels.findViewById(R.id.numberPickerStart), 22);
		pick((NumberPicker) levels.findViewById(R.id.numberPickerEnd), 1);
		levels.findViewById(R.id.btnAllOn).performClick();

		levels.findViewById(R.id.btnSave).performClick();

		assertEquals(ConfigString.SAVA_SUCC, lastToast());
		int[][] curve = curveOf(view);
		for (int hour = 0; hour < 24; hour++) {
			boolean inRange = hour >= 22 || hour <= 1;
			assertEquals("blue at " + hour, inRange ? 100 : 0, curve[1][hour]);
			assertEquals("white at " + hour, 0, curve[0][hour]);
		}

		// Reset brings the curve back to all zeros, the state of this slot before any editing.
		view.findViewById(R.id.btnReset).performClick();
		assertArrayEquals(new int[5][24], curveOf(view));
	}

	@Test
	public void saveStoresTheCurveForTheSlotAndSendsItToTheLamp() throws Exception {
		MainActivity main = startMainReady();
		ModeSettingView view = open(main, 1, 3);
		allOnAtHourZero(view);
		int[][] curve = curveOf(view);

		// The lamp must then hold the same curve under mode 1, phase 3, stamped with the time
		// DataManager stored.
		view.findViewById(R.id.btnSave).performClick();

		assertTrue(waitFor(() -> ConfigString.SAVETO_LED_SUCC.equals(lastToast())));
		assertArrayEquals(curve, lamp.getCurve(1, 3));
		assertEquals(Long.valueOf(stored(1, 3).getUnixTime()), lamp.getCurveTime(1, 3));
		view.findViewById(R.id.iconBack).performClick();
		assertFalse(popupShowing());
		// Leaving after a save asks nothing, and the cell switches to the saved image.
		assertEquals(R.drawable.mode_2_2, imageOf(cell(main, 1, 3)));

		// Dropping the singletons and reloading shows the curve was persisted, not only held in
		// memory.
		clearSingletons();
		DataManager.getInstance().initAllModeNode();
		assertEquals(ModeNode.ModeNodeStatus.ENABLE, stored(1, 3).getStatus());
		assertArrayEquals(curve, stored(1, 3).getLedDataArray());
	}

	@Test
	public void previewSendsTheCurveAsTempCurveThenStopsOnTheSecondPress() {
		MainActivity main = startMainReady();
		ModeSettingView view = open(main, 0, 1);
		TextView preview = (TextView) view.findViewById(R.id.btnPreview);

		preview.performClick();

		// The lamp holds the previewed curve in slot 3, 0, the one used for TempCurve, while
		// previewing.
		assertTrue(waitFor(lamp::isPreviewingCurve));
		assertArrayEquals(curveOf(view), lamp.getCurve(3, 0));
		// The button text follows the preview: stop while running, preview after the second press.
		assertEquals(main.getString(R.string.stop_button), preview.getText().toString());
		preview.performClick();
		assertTrue(waitFor(() -> !lamp.isPreviewingCurve()));
		assertEquals(main.getString(R.string.preview_button), preview.getText().toString());
	}

	@Test
	public void leavingWithUnsavedChangesAsksToSaveOrDiscard() {
		MainActivity main = startMainReady();
		ModeSettingView view = open(main, 1, 3);
		allOnAtHourZero(view);

		// Back with unsaved changes asks first; button2 discards, so nothing is stored and the
		// cell keeps its empty image.
		view.findViewById(R.id.iconBack).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.confirmDialogMessage),
				((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.button2).performClick();
		assertFalse(popupShowing());
		assertEquals(ModeNode.ModeNodeStatus.UNAVAILABLE, stored(1, 3).getStatus());
		assertEquals(R.drawable.mode_2_3, imageOf(cell(main, 1, 3)));

		// a user who taps puts the device in touch mode, where new windows give focus only as the app's target lets them
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		// This round leaves through the back key, which the popup only receives once it has focus,
		// hence the wait.
		ModeSettingView again = open(main, 1, 3);
		assertTrue(waitFor(() -> again.hasFocus()));
		allOnAtHourZero(again);
		// Closing the level dialog after its save keeps the changed curve in the popup.
		ShadowDialog.getLatestDialog().findViewById(R.id.iconClose).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Back on the popup's root view raises the same question without closing the popup;
		// button1 then stores the slot and sends it to the lamp.
		pressBack(again.getRootView());
		assertTrue(popupShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertFalse(popupShowing());
		assertEquals(ModeNode.ModeNodeStatus.ENABLE, stored(1, 3).getStatus());
		assertEquals(R.drawable.mode_2_2, imageOf(cell(main, 1, 3)));
		assertTrue(waitFor(() -> lamp.getCurve(1, 3) != null));
	}

	@Test
	public void syncFetchesTheLampCurvesThatDifferAndSkipsTheOthers() {
		MainActivity main = startMainReady();
		// Two curves placed on the lamp; slot 2, 3 is never sent and must stay UNAVAILABLE after
		// the sync.
		sendCurve(PackageId.Fruiting3, someLevels(1), 1800000000L);
		sendCurve(PackageId.Seedling2, someLevels(2), 1750000000L);
		main.getStatusView().findViewById(R.id.btnSync).performClick();
		SyncDataDialogView sync = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SyncDataDialogView.class);
		TextView tips = (TextView) sync.findViewById(R.id.txtTips);
		ProgressBar bar = (ProgressBar) sync.findViewById(R.id.progressBar1);

		sync.findViewById(R.id.btnSyncData).performClick();

		// The tip already shows step 1 of 18 right after the click, before any waiting.
		assertEquals(String.format(ConfigString.PROMPT_PROGRESS_FORMAT, 1, 18), tips.getText().toString());
		assertTrue(bar.getProgress() > 0);
		// isSyncing turns false when the walk ends; tip, bar and button then show the finished
		// state.
		assertTrue(waitFor(() -> !sync.isSyncing()));
		assertEquals(ConfigString.SYNC_FINISH, tips.getText().toString());
		assertEquals(100, bar.getProgress());
		assertEquals(main.getString(R.string.sync_finish), ((TextView) sync.findViewById(R.id.btnSyncData)).getText().toString());
		// The lamp's curve and time stamp replace the local ones: mode 2, phase 4 holds what
		// Fruiting3 was sent with.
		assertArrayEquals(someLevels(1), stored(2, 4).getLedDataArray());
		assertEquals(1800000000L, stored(2, 4).getUnixTime());
		assertEquals(ModeNode.ModeNodeStatus.ENABLE, stored(1, 1).getStatus());
		assertArrayEquals(someLevels(2), stored(1, 1).getLedDataArray());
		assertEquals(ModeNode.ModeNodeStatus.UNAVAILABLE, stored(2, 3).getStatus());
	}

	@Test
	public void closingWhileSyncingAsksFirstAndStopsTheWalk() {
		MainActivity main = startMainReady();
		sendCurve(PackageId.Fruiting3, someLevels(1), 1800000000L);
		main.getStatusView().findViewById(R.id.btnSync).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SyncDataDialogView sync = find(dialog.getWindow().getDecorView(), SyncDataDialogView.class);
		sync.findViewById(R.id.btnSyncData).performClick();

		// Closing during a walk asks first and keeps the dialog up; the positive button confirms.
		dialog.findViewById(R.id.iconClose).performClick();
		assertTrue(dialog.isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(waitFor(() -> !dialog.isShowing()));
		assertFalse(sync.isSyncing());
		// Half a second in which a walk still running would have fetched the lamp's curve; the
		// slot must stay UNAVAILABLE.
		idleFor(500);
		assertEquals(ModeNode.ModeNodeStatus.UNAVAILABLE, stored(2, 4).getStatus());
	}
}

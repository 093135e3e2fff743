/*
 * Starts the main activity through the startMain helper of LampTestSupport under Robolectric. It
 * then checks three things: the pager's two pages, the two tab radio buttons that switch between
 * them, and the registration dialog that is showing once start-up is done.
 */
package cn.com.draletro.ledv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import cn.com.draletro.ledv2.activity.MainActivity;
import cn.com.draletro.ledv2.view.RegisterDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends LampTestSupport {

	@Test
	public void startShowsBothPagesTabsAndRegistration() {
		MainActivity main = startMain();

		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		// The adapter must report exactly two pages, and both the status view and the mode setting
		// view must be direct children of the pager, since indexOfChild gives -1 for a view it
		// does not hold.
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(pager.indexOfChild(main.getStatusView()) >= 0);
		assertTrue(pager.indexOfChild(main.getModeSettingView()) >= 0);

		((RadioButton) main.findViewById(R.id.radio_button1)).performClick();
		// Tab 1 is clicked before tab 0 so that the pager is seen to move in both directions, and
		// each click must also leave its own button checked.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button1)).isChecked());
		((RadioButton) main.findViewById(R.id.radio_button0)).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((RadioButton) main.findViewById(R.id.radio_button0)).isChecked());

		// getLatestDialog gives the last dialog created, so this step only passes if nothing shown
		// after the registration dialog replaced it; the contains helper searches its view tree
		// for a RegisterDialogView.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(contains(dialog.getWindow().getDecorView(), RegisterDialogView.class));
	}

}

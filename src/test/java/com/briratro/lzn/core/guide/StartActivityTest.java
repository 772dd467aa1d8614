/*
 * Drives StartActivity three times in one test under Robolectric. The agreement dialog is answered
 * no, then yes, and then a later start comes with no dialog. Each time the test checks which
 * screen follows and whether AgreementState records the answer. startAndAnswer builds the screen,
 * taps a button on the newest dialog and lets the driver run. The starts must run in this order
 * because the agreed state carries over from one start to the next.
 */
package com.briratro.lzn.core.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.config.AppManager;
import com.briratro.lzn.core.main.activity.MainActivity;
import com.briratro.lzn.core.main.ui.AgreementDialog;
import com.briratro.lzn.util.AgreementState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * A new AppDriver is made for each test, and stop() shuts its server down after every test.
	 */
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}

	/**
	 * Takes the agreement as the latest dialog once setup() returns, so it must be the last dialog
	 * the start screen opens; button is a view id inside that dialog.
	 */
	private static Activity startAndAnswer(int button) {
		Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Dialog agreement = ShadowDialog.getLatestDialog();
		agreement.findViewById(button).performClick();
		AppDriver.run(4500);
		return start;
	}

	/** The agreement is kept for the app's life, so the three starts run in order in one test. */
	@Test
	public void declinedClosesAcceptedShowsGuideOnceThenMain() {
		Activity declined = startAndAnswer(R.id.tv_no);
		assertTrue(declined.isFinishing());
		// Declining finishes this screen and starts no other.
		assertNull(shadowOf(declined).getNextStartedActivity());
		assertFalse(AgreementState.getInstance().isAgreed());

		Activity first = startAndAnswer(R.id.tv_yes);
		assertTrue(AgreementState.getInstance().isAgreed());
		// next gives the screen started from first; leaveGuide leaves the guide and returns the
		// screen it opens.
		Activity guide = AppDriver.next(first);
		assertTrue(guide instanceof GuideActivity);
		Activity main = AppDriver.leaveGuide(guide);
		assertTrue(main instanceof MainActivity);
		// the app is left: a start with a main screen still open would only close itself
		AppManager.getInstance().finishActivity(main);

		Activity later = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The agreement is already recorded, so this start must not show the agreement dialog
		// again.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
		AppDriver.run(4500);
		assertTrue(AppDriver.next(later) instanceof MainActivity);
	}
}

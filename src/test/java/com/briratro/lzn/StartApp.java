package com.briratro.lzn;

import android.app.Activity;
import android.app.Dialog;

import com.briratro.lzn.core.guide.StartActivity;
import com.briratro.lzn.core.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the app from StartActivity, with the backend stand-in, through
 * the agreement and the guide to MainActivity and each of its five tabs, saving a PNG of each
 * screen under target/screens/. Run only when named: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	private int count;

	private void save(Activity activity, String name) {
		System.out.println("screen: " + AppDriver.shot(activity, ++count + "-" + name));
	}

	@Test
	public void start() {
		AppDriver driver = new AppDriver();
		try {
			Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			AppDriver.run(500);
			save(start, "splash");
			Dialog agreement = ShadowDialog.getLatestDialog();
			System.out.println("screen: " + AppDriver.shot(agreement, ++count + "-agreement"));
			agreement.findViewById(R.id.tv_yes).performClick();
			AppDriver.run(4500);
			Activity next = AppDriver.next(start);
			if (!(next instanceof MainActivity)) {
				AppDriver.run(1000);
				save(next, "guide");
				next = AppDriver.leaveGuide(next);
			}
			AppDriver.run(3000);
			// the campaign the backend runs opens over the home tab
			Activity campaign = AppDriver.next(next);
			if (campaign != null) {
				AppDriver.run(1000);
				save(campaign, "campaign");
				campaign.finish();
			}
			int[] tabs = {R.id.tab1, R.id.tab2, R.id.tab_middle, R.id.tab3, R.id.tab4};
			String[] names = {"home", "recommend", "sqt", "jkj", "me"};
			for (int i = 0; i < tabs.length; i++) {
				next.findViewById(tabs[i]).performClick();
				AppDriver.run(3000);
				save(next, "main-" + names[i]);
			}
		} finally {
			driver.server.stop();
		}
	}
}

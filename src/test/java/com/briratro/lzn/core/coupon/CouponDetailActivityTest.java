/*
 * Tests the coupon flow against the seeded server. One test goes from the coupon centre to a
 * coupon's detail, claims it, checks the returned code and the button text, then opens my coupons
 * and compares its usable and expired pages. The other checks the claim's guards: the login screen
 * when logged out, a failure dialog leading to phone binding for user auth-1003, and the button of
 * a coupon the user already holds. Helpers find a view by exact text, read the pager page on
 * screen and read the latest dialog.
 */
package com.briratro.lzn.core.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briratro.lzn.AppDriver;
import com.briratro.lzn.R;
import com.briratro.lzn.base.AppInitializer;
import com.briratro.lzn.core.login.LoginActivity;
import com.briratro.lzn.core.personInfo.activity.BindTelActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest {
	private final AppDriver driver = new AppDriver();

	@After
	public void stop() {
		driver.server.stop();
	}


	private static Activity detail(String id) {
		// The detail screen takes the coupon id as the "id" extra; run lets the detail request
		// answer before the caller reads any view.
		Intent intent = new Intent(AppInitializer.application, CouponDetailActivity.class).putExtra("id", id);
		Activity detail = Robolectric.buildActivity(CouponDetailActivity.class, intent).setup().get();
		AppDriver.run(1500);
		return detail;
	}

	/** The shown TextView under root whose text is text, or null. */
	private static View find(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		View found = null;
		// Depth-first search; the found == null check stops at the first match, and a root that is
		// no ViewGroup skips the loop.
		for (int i = 0; root instanceof ViewGroup && found == null && i < ((ViewGroup) root).getChildCount(); i++) {
			found = find(((ViewGroup) root).getChildAt(i), text);
		}
		return found;
	}

	/** The texts of the pager page selected (the one on screen once its scroll settles). */
	private static String page(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// ViewPager places page n at left n * width and keeps neighbouring pages as children
			// in no set order, so the match is the selected page: with currentItem 1 and width
			// 1080 it is the child whose left is 1080.
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return AppDriver.texts(pager.getChildAt(i));
			}
		}
		return "";
	}

	private static String dialogTexts() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty string when no dialog was shown or it was dismissed, so the contains checks
		// fail with a readable message.
		return dialog != null && dialog.isShowing() ? AppDriver.texts(dialog.getWindow().getDecorView()) : "";
	}

	/** From the coupon centre a user opens a coupon, claims it, gets its code and finds it in my coupons. */
	@Test
	public void aClaimedCouponShowsItsCodeAndIsListedInMyCoupons() {
		AppDriver.logIn("auth-1001");
		Activity centre = Robolectric.buildActivity(CouponGetActivity.class).setup().get();
		AppDriver.run(1500);
		View row = find(centre.findViewById(R.id.coupon_list), "唯品会服饰满300减40");
		((View) row.getParent()).performClick();
		Activity detail = AppDriver.next(centre);
		AppDriver.run(1500);
		assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("唯品会服饰满300减40"));

		detail.findViewById(R.id.get_coupon_now).performClick();
		AppDriver.run(1500);
		String shown = dialogTexts();
		assertTrue(shown, shown.contains("领取成功") && shown.contains("券号 : LZ304"));
		assertEquals("已领过", ((TextView) detail.findViewById(R.id.get_coupon_now)).getText().toString());

		detail.findViewById(R.id.my_coupon).performClick();
		Activity mine = AppDriver.next(detail);
		AppDriver.run(2000);
		String usable = page(mine);
		assertTrue(usable, usable.contains("唯品会服饰满300减40") && usable.contains("京东家电满1000减100"));
		assertFalse(usable, usable.contains("京东生鲜满88减20"));
		// The expired tab switches the pager, and page then reads the newly selected page.
		mine.findViewById(R.id.expire_ll).performClick();
		AppDriver.run(1000);
		String expired = page(mine);
		assertTrue(expired, expired.contains("京东生鲜满88减20") && !expired.contains("唯品会服饰满300减40"));
	}

	/** Logged out the claim opens login; a user without a phone is sent to bind one; a held coupon is not claimed again. */
	@Test
	public void claimingNeedsALoginAPhoneAndACouponNotHeldYet() {
		Activity detail = detail("304");
		detail.findViewById(R.id.get_coupon_now).performClick();
		// Logged out, the claim starts LoginActivity at once, with no request, so no run is needed
		// before checking.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		AppDriver.logIn("auth-1003");
		detail = detail("304");
		detail.findViewById(R.id.get_coupon_now).performClick();
		AppDriver.run(1500);
		assertTrue(dialogTexts().contains("领取失败"));
		// Cancelling the failure dialog is what starts BindTelActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.loginout_cancel).performClick();
		assertTrue(AppDriver.next(detail) instanceof BindTelActivity);

		AppDriver.logIn("auth-1001");
		detail = detail("301");
		// auth-1001 already holds coupon 301, so the button shows the held text as soon as the
		// detail loads.
		assertEquals("已领取", ((TextView) detail.findViewById(R.id.get_coupon_now)).getText().toString());
	}
}

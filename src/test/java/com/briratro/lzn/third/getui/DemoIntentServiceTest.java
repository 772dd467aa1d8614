/*
 * Feeds push payloads straight into DemoIntentService.onReceiveMessageData and reads what the
 * notification manager shadow recorded. Two JSON shapes are accepted: a nested one with action
 * notice and the fields under data, and a flat one with channel, title, text and content at the
 * top level. Content, when present, becomes the data of the intent the notification opens. Channel
 * switches are read from the userConfig preferences, so the last test writes them between pushes.
 */
package com.briratro.lzn.third.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.briratro.lzn.util.PrefsHelper;
import com.igexin.sdk.message.GTTransmitMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** Pass-through push messages (a PushModel as JSON) shown as notifications. */
@RunWith(RobolectricTestRunner.class)
public class DemoIntentServiceTest {
	/**
	 * Robolectric resets its environment for each test, so each test starts with a fresh service
	 * and an empty notification list.
	 */
	private final DemoIntentService service = Robolectric.setupService(DemoIntentService.class);
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Calls the callback directly, since GTIntentService handles no incoming intent; the message
	 * id m1 is fixed and the payload goes in as UTF-8 bytes.
	 */
	private void push(String json) {
		service.onReceiveMessageData(service, new GTTransmitMessage("m1", json.getBytes(StandardCharsets.UTF_8)));
	}

	/** A push shows its title and text; tapping it opens the link it carries. */
	@Test
	public void aPushMessageShowsANotification() {
		push("{\"action\":\"notice\",\"data\":{\"channel\":\"tese\",\"title\":\"订阅的 洗衣液 有新好价\","
				+ "\"text\":\"¥19.9 包邮，快去看看\",\"content\":\"huim://detail?id=701\"}}");
		List<Notification> shown = notifications.getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		assertEquals("订阅的 洗衣液 有新好价", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("¥19.9 包邮，快去看看", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Uri.parse("huim://detail?id=701"), tap.getData());
	}

	/** Expanded, a push reads its message; one without a link still shows, a notice without data none. */
	@Test
	public void aPushReadsItsMessageAndNeedsNoLink() {
		// This notice has no data and adds nothing, so the single notification counted belongs to
		// the second push, which has no content link.
		push("{\"action\":\"notice\"}");
		push("{\"action\":\"notice\",\"data\":{\"channel\":\"tese\",\"title\":\"特色好价\",\"text\":\"快来看看\"}}");
		List<Notification> shown = notifications.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("快来看看", shown.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
	}

	/** Sign-in pushes are muted until the user turns them on; "tese" pushes once the user mutes them. */
	@Test
	public void mutedChannelsShowNothing() {
		push("{\"channel\":\"sign\",\"title\":\"今天还没签到\",\"text\":\"签到领积分\",\"content\":\"huim://sign\"}");
		PrefsHelper.putBooleanIn(service, "push_recom", true, "userConfig");
		push("{\"channel\":\"tese\",\"title\":\"特色好价\",\"text\":\"快来看看\",\"content\":\"huim://search\"}");
		assertTrue(notifications.getAllNotifications().isEmpty());

		// Setting push_sign to false is what lets the sign channel through here; the count of 1 is
		// this third push alone, since the two before it showed nothing.
		PrefsHelper.putBooleanIn(service, "push_sign", false, "userConfig");
		push("{\"channel\":\"sign\",\"title\":\"今天还没签到\",\"text\":\"签到领积分\",\"content\":\"huim://sign\"}");
		assertEquals(1, notifications.getAllNotifications().size());
	}
}

/*
 * Tests the NotiPopup activity opened with the notification for a "both" message. popup runs the
 * message through Host.runService and builds NotiPopup from the activity start that this recorded.
 * confirm checks that button1 finishes the popup, cancels the notification and starts a target,
 * and the tests compare that target for each message type. The other test checks that button2 only
 * closes the popup.
 */
package com.sylemex.gallery.glamour.choieunjung;

import static com.sylemex.gallery.glamour.choieunjung.GCMIntentServiceTest.message;
import static com.sylemex.gallery.glamour.choieunjung.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sylemex.module.gcm.NotiPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/** The popup that a "both" message opens beside its notification. */
@RunWith(RobolectricTestRunner.class)
public class NotiPopupTest {
	private final ShadowNotificationManager notifications =
			shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * getNextStartedActivity removes the intent it returns, so later reads in the same test see
	 * only newer starts; setup() drives create, start and resume so the views exist before they
	 * are looked up.
	 */
	private NotiPopup popup(String msgType) {
		Host.runService(message(msgType, "both", "iconType", "market"));
		Intent intent = shadowOf(app()).getNextStartedActivity();
		return Robolectric.buildActivity(NotiPopup.class, intent).setup().get();
	}

	private Intent confirm(String msgType) {
		NotiPopup popup = popup(msgType);
		// The notification id is kept as a string resource, so it is parsed to an int before the
		// notification is looked up by it.
		assertNotNull(notifications.getNotification(Integer.parseInt(app().getString(R.string._NOTIFY_ID))));
		popup.findViewById(R.id.button1).performClick();
		assertTrue(popup.isFinishing());
		assertTrue(notifications.getAllNotifications().isEmpty());
		return shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void confirmOpensTargetAndCancelsNotification() {
		assertEquals(Main.class.getName(), confirm("noti").getComponent().getClassName());
		assertEquals("http://example.com/a", confirm("link").getDataString());
		assertEquals("market://details?id=example.com/a", confirm("update").getDataString());
	}

	@Test
	public void showsTitleAndDetailAndCancelOnlyCloses() {
		NotiPopup popup = popup("link");
		assertEquals("Title", ((TextView) popup.findViewById(R.id.textView1)).getText().toString());
		assertEquals("Detail", ((TextView) popup.findViewById(R.id.textView2)).getText().toString());

		popup.findViewById(R.id.button2).performClick();
		assertTrue(popup.isFinishing());
		// popup() already took NotiPopup's own start from the queue, so null here means button2
		// started nothing, and the one notification stays posted.
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(1, notifications.size());
	}
}

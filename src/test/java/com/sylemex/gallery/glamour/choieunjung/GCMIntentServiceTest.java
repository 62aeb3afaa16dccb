/*
 * Drives GCMIntentService through Host.runService with hand-built push intents, then checks what
 * the service leaves behind: the notification posted under the _NOTIFY_ID resource, any activity
 * it starts, the wake lock, log lines and the form posts that reach AppServer. message builds a
 * full display payload so each test changes only the extras it cares about. posted runs the
 * service and reads back the single notification slot. setUp takes a freshly emptied server before
 * each test, so report and device counts start at zero.
 */
package com.sylemex.gallery.glamour.choieunjung;

import static com.sylemex.gallery.glamour.choieunjung.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.sylemex.module.gcm.NotiPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Map;

import appserver.AppServer;

/** What GCMIntentService does with each intent from the push service. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	private AppServer server;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		server = Host.server();
		notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/**
	 * Extras come as alternating key and value; an odd count throws ArrayIndexOutOfBoundsException
	 * on the last key.
	 */
	static Intent intent(String action, String... extras) {
		Intent intent = new Intent(action).setClassName(app(), GCMIntentService.class.getName());
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	/** A message with every display field, plus the given extras. */
	static Intent message(String msgType, String notiType, String... extras) {
		Intent intent = intent("com.google.android.c2dm.intent.RECEIVE", extras);
		return intent.putExtra("msgType", msgType).putExtra("notiType", notiType).putExtra("appdata", "example.com/a")
				.putExtra("title", "Title").putExtra("msg", "Message").putExtra("notimsg", "Detail");
	}

	/**
	 * Returns null when nothing was posted under that id; the negative tests rely on this.
	 */
	private Notification posted(Intent message) {
		Host.runService(message);
		// Every message is read from the same id, so each call sees only the latest notification
		// in that slot, which lets one test call posted several times.
		return notifications.getNotification(Integer.parseInt(app().getString(R.string._NOTIFY_ID)));
	}

	private static Intent savedIntent(Notification notification) {
		// The PendingIntent's saved intent shows where a tap on the notification leads.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void sbarOnlyPostsNotificationThatOpensMain() {
		Notification notification = posted(message("noti", "sbarOnly", "iconType", "link", "ring", "true", "vibrate", "true"));

		assertEquals(R.drawable.linkicon, notification.icon);
		assertEquals("Detail", notification.tickerText);
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND, notification.defaults);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(Main.class.getName(), savedIntent(notification).getComponent().getClassName());
		// sbarOnly must not open a popup activity.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The wake lock must still be held after the message is handled.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void iconFollowsIconTypeAndDefaultsToTheAppIcon() {
		assertEquals(R.drawable.marketicon, posted(message("noti", "sbarOnly", "iconType", "market")).icon);
		// An empty iconType and a missing one both fall back to R.drawable.icon.
		assertEquals(R.drawable.icon, posted(message("noti", "sbarOnly", "iconType", "")).icon);
		assertEquals(R.drawable.icon, posted(message("noti", "sbarOnly")).icon);
	}

	@Test
	public void ringAndVibrateSetTheDefaults() {
		assertEquals(Notification.DEFAULT_SOUND, posted(message("noti", "sbarOnly", "ring", "true")).defaults);
		// Only the exact value "true" counts: ring set to "yes" adds no sound, so only
		// DEFAULT_VIBRATE remains.
		assertEquals(Notification.DEFAULT_VIBRATE, posted(message("noti", "sbarOnly", "vibrate", "true", "ring", "yes")).defaults);
		assertEquals(0, posted(message("noti", "sbarOnly")).defaults);
	}

	@Test
	public void tapTargetFollowsMsgType() {
		Intent link = savedIntent(posted(message("link", "sbarOnly")));
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://example.com/a", link.getDataString());
		assertEquals("market://details?id=example.com/a", savedIntent(posted(message("update", "sbarOnly"))).getDataString());
	}

	@Test
	public void popupOnlyStartsNotiPopupWithRenamedExtras() {
		// popupOnly posts no notification and starts NotiPopup instead.
		assertNull(posted(message("link", "popupOnly", "iconType", "link")));

		Intent popup = shadowOf(app()).getNextStartedActivity();
		assertEquals(NotiPopup.class.getName(), popup.getComponent().getClassName());
		assertEquals("link", popup.getStringExtra("msgType"));
		assertEquals("link", popup.getStringExtra("iconType"));
		// The popup's extra names differ from the payload's: appdata becomes appData, title
		// becomes notiTitle, msg becomes notiMessage and notimsg becomes notiMessageDetail.
		assertEquals("example.com/a", popup.getStringExtra("appData"));
		assertEquals("Title", popup.getStringExtra("notiTitle"));
		assertEquals("Message", popup.getStringExtra("notiMessage"));
		assertEquals("Detail", popup.getStringExtra("notiMessageDetail"));
	}

	@Test
	public void incompleteOrUnknownMessagesShowNothing() {
		// A null notimsg with notiType both is enough to show nothing; an unknown msgType likewise
		// shows nothing.
		assertNull(posted(message("noti", "both").putExtra("notimsg", (String) null)));
		assertNull(posted(message("other", "both")));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void liveMessageSendsFeedback() throws Exception {
		// Registering first stores reg-7, which the feedback report must then carry as its regId.
		Host.runService(intent("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-7"));
		posted(message("noti", "sbarOnly", "live", "true", "feedkey", "k1", "feedno", "9", "etc_code1", "a", "etc_code5", "e"));

		// The report may arrive after runService returns, so the server is polled for up to 5
		// seconds.
		assertTrue(Host.waitFor(() -> server.reports("/gcm/feedback").size() == 1, 5000));
		Map<String, String> report = server.reports("/gcm/feedback").get(0);
		assertEquals("reg-7", report.get("regId"));
		assertEquals("k1", report.get("feedkey"));
		assertEquals("9", report.get("feedno"));
		assertEquals("a", report.get("etc_code1"));
		assertEquals("e", report.get("etc_code5"));
		assertTrue(server.reports("/gcm/health").isEmpty());
	}

	@Test
	public void healthyMessageSendsHealthReportAndShowsNothing() throws Exception {
		// A healthy message carries no display fields and must post nothing, start nothing and
		// send only the health report.
		Intent health = intent("com.google.android.c2dm.intent.RECEIVE", "healthy", "true", "feedkey", "k2", "feedno", "3");

		assertNull(posted(health));
		assertTrue(Host.waitFor(() -> server.reports("/gcm/health").size() == 1, 5000));
		assertEquals("k2", server.reports("/gcm/health").get(0).get("feedkey"));
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertTrue(server.reports("/gcm/feedback").isEmpty());
	}

	@Test
	public void unregistrationReachesServerOnlyWhenRegisteredThere() {
		// While the device is flagged as registered on the server, unregistration posts and
		// removes reg-1 there.
		Host.runService(intent("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-1"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app()));
		Host.runService(intent("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "com.example"));
		assertFalse(server.devices.containsKey("reg-1"));
		assertFalse(GCMRegistrar.isRegisteredOnServer(app()));

		Host.runService(intent("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-2"));
		// With the flag cleared, unregistration skips the server, so reg-2 stays in devices.
		GCMRegistrar.setRegisteredOnServer(app(), false);
		Host.runService(intent("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "com.example"));
		assertTrue(server.devices.containsKey("reg-2"));
	}

	@Test
	public void deletedMessagesAndErrorsReachTheirCallbacksWithoutNotification() {
		// deleted_messages with total_deleted 4 must log the gcm_deleted resource formatted with
		// 4.
		assertNull(posted(intent("com.google.android.c2dm.intent.RECEIVE", "message_type", "deleted_messages", "total_deleted", "4")));
		Host.runService(intent("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE"));
		Host.runService(intent("com.google.android.c2dm.intent.REGISTRATION", "error", "ACCOUNT_MISSING"));

		String logs = ShadowLog.getLogsForTag("test").toString();
		assertTrue(logs.contains(app().getString(R.string.gcm_deleted, 4)));
		assertTrue(logs.contains(app().getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE")));
		// A non-recoverable error logs a literal line rather than the recoverable-error resource.
		assertTrue(logs.contains("Received error: ACCOUNT_MISSING"));
		assertTrue(notifications.getAllNotifications().isEmpty());
	}
}

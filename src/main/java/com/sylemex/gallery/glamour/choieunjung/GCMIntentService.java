/*
 * Receives GCM callbacks and hands registration and unregistration to CommonUtilities.
 * generateNotification turns each incoming message into a health-check report, a status-bar
 * notification, a popup activity or both. The message's extras choose the path. A "healthy" value
 * of "true" sends only the health report, on a new thread. Otherwise five extras must be present:
 * msgType picks what tapping opens and notiType picks how the message is shown. After that, an
 * optional feedback report runs on its own thread, and a wake lock from CommonUtilities is held
 * for 15 seconds.
 */
package com.sylemex.gallery.glamour.choieunjung;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.sylemex.module.gcm.CommonUtilities;
import com.sylemex.module.gcm.NotiPopup;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = "test";
	public GCMIntentService() {
		super("");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, getString(R.string.gcm_unregistered));
		// The server is told to drop the ID only if GCMRegistrar records it as registered there;
		// otherwise nothing is sent.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			CommonUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String message = getString(R.string.gcm_message);
		Log.i(TAG, message);
		// Everything that is shown comes from the intent's extras, which generateNotification
		// reads.
		generateNotification(context, intent, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		Log.i(TAG, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		Log.i(TAG, getString(R.string.gcm_recoverable_error, errorId));
		// The base class decides whether GCM retries after this error.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Reads all extras from one message and picks one of three outcomes: health report only, drop
	 * with a log, or build and show.
	 */
	private static void generateNotification(Context context,Intent intent, String message) {
		final Context ctx = context;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		PendingIntent contentIntent;

		// Each flag starts false and is set only when its extra is exactly "true", so a missing or
		// differently cased extra counts as off.
		boolean isSound = false;
		boolean isVib = false;
		boolean isLive = false;
		boolean isHeathy = false;

		String msgtype = intent.getExtras().getString("msgType");
		String notitype = intent.getExtras().getString("notiType");
		String appdata = intent.getExtras().getString("appdata");
		String title = intent.getExtras().getString("title");
		String msg = intent.getExtras().getString("msg");
		String notimsg = intent.getExtras().getString("notimsg");
		String icontype = intent.getExtras().getString("iconType");

		// Declared final because the anonymous Runnables below capture these values.
		final String feedkey = intent.getExtras().getString("feedkey");
		final String feedno = intent.getExtras().getString("feedno");

		final String etc_code1 = intent.getExtras().getString("etc_code1");
		final String etc_code2 = intent.getExtras().getString("etc_code2");
		final String etc_code3 = intent.getExtras().getString("etc_code3");
		final String etc_code4 = intent.getExtras().getString("etc_code4");
		final String etc_code5 = intent.getExtras().getString("etc_code5");
		
		String temp = intent.getExtras().getString("healthy");
		if("true".equals(temp)) isHeathy = true;

		Log.w(TAG,"메세지 타입 : " + msgtype);
		Log.w(TAG,"아이콘 타입 : " + icontype);
		Log.w(TAG,"알림 타입 : " + notitype);
		Log.w(TAG,"추가데이터 : " + appdata);
		Log.w(TAG,"받은 제목 : " + title);
		Log.w(TAG,"받은 메세지 : " + msg);
		Log.w(TAG,"받은 상태바 메세지 : " + notimsg);
		Log.w(TAG,"소리알림 : " + isSound);
		Log.w(TAG,"진동알림 : " + isVib);
		Log.w(TAG,"라이브 체크 : " + isLive);
		Log.w(TAG,"피드백 키 : " + feedkey);
		Log.w(TAG,"피드백 번호 : " + feedno);
		Log.w(TAG,"헬스체크 : " + isHeathy);

		// A health-check message skips the notification path entirely, including the null checks,
		// the feedback report and the wake lock.
		if(isHeathy) {
			try{
				// The report runs off the calling thread. The try covers only creating and
				// starting the thread, not failures inside HealthCheck.
				Thread ht = new Thread(new Runnable() {
					public void run() {
						CommonUtilities.HealthCheck(ctx,feedkey,feedno,etc_code1,etc_code2,etc_code3,etc_code4,etc_code5);
						Log.i(TAG,"health state sended");
					}
				});
				ht.start();
			} catch(Exception e) {
				e.printStackTrace();
				Log.e(TAG,"health check error");
			}
		}
		else if(msgtype == null || notitype == null || title == null || msg == null || notimsg == null) {
			// If any of the five required extras is missing, the message is dropped with only a
			// log. appdata, iconType and the feedback fields may still be null on the path below.
			Log.e(TAG,"null 데이터");
		} else {
			temp = intent.getExtras().getString("ring");
			if("true".equals(temp)) isSound = true;

			temp = intent.getExtras().getString("vibrate");
			if("true".equals(temp)) isVib = true;

			temp = intent.getExtras().getString("live");
			if("true".equals(temp)) isLive = true;

			// "noti" reopens Main, "link" opens a web page and "update" opens a market page. Any
			// other msgType returns here, so nothing is shown, no feedback is sent and no wake
			// lock is taken.
			if (msgtype.equals("noti")) {
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent per target and
				// replaces its extras each time, rather than creating a new one.
				contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, Main.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (msgtype.equals("link")) {
				String webUrl = "http://" + appdata;
				contentIntent = PendingIntent.getActivity(context, 0,
						new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (msgtype.equals("update")) {
				//------------- 업데이트 처리 방법 ------------------//
				String marketUrl = "market://details?id=" + appdata;
				contentIntent = PendingIntent.getActivity(context, 0,
						new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				Log.e(TAG, "빠짐");
				return;
			}

			Notification notification = null;

			// "link" and "market" pick their own icons. Null or any other value falls back to the
			// app icon, and calling equals on the literal keeps null from throwing.
			if ("link".equals(icontype)) {
				int icon = R.drawable.linkicon;
				long when = System.currentTimeMillis();
				notification = new Notification(icon, notimsg, when);
			} else if ("market".equals(icontype)) {
				int icon = R.drawable.marketicon;
				long when = System.currentTimeMillis();
				notification = new Notification(icon, notimsg, when);
			} else {
				int icon = R.drawable.icon;
				long when = System.currentTimeMillis();
				notification = new Notification(icon, notimsg, when);
			}

			// With neither flag set, defaults keeps its initial value, so the notification makes
			// no sound and does not vibrate.
			if (isSound && isVib) {
				notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND;
			} else if (isSound && !isVib) {
				notification.defaults = Notification.DEFAULT_SOUND;
			} else if (!isSound && isVib) {
				notification.defaults = Notification.DEFAULT_VIBRATE;
			}
			notification.setLatestEventInfo(context, title, msg, contentIntent);

			// Auto-cancel removes the notification from the status bar once the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			// "sbarOnly" posts to the status bar, "popupOnly" starts the popup activity, and
			// "both" does both. Any other notiType shows nothing but still runs the feedback
			// report and wake lock below.
			if (notitype.equals("sbarOnly")) {
				Log.i(TAG, "sbarOnly 들어옴");
				// The ID is parsed from a string resource, so the resource must hold an integer.
				// Because the same ID is used every time, a new notification replaces the previous
				// one.
				int noti_id = Integer.valueOf(context.getString(R.string._NOTIFY_ID));
				notificationManager.notify(noti_id, notification);
			} else if (notitype.equals("popupOnly")) {
				Log.i(TAG, "popupOnly 들어옴");
				// The popup receives the fields under renamed keys; for example, the "title" extra
				// is stored as "notiTitle" and "notimsg" as "notiMessageDetail".
				Bundle bun = new Bundle();
				bun.putString("msgType", msgtype);
				bun.putString("iconType", icontype);
				bun.putString("appData", appdata);
				bun.putString("notiTitle", title);
				bun.putString("notiMessage", msg);
				bun.putString("notiMessageDetail", notimsg);
				Intent popupint = new Intent(context.getApplicationContext(), NotiPopup.class);
				popupint.putExtras(bun);
				popupint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The PendingIntent is sent right away rather than attached to a notification, so
				// the popup opens immediately. FLAG_ONE_SHOT allows a single send.
				PendingIntent pie = PendingIntent.getActivity(context.getApplicationContext(), 0, popupint, PendingIntent.FLAG_ONE_SHOT);

				try {
					pie.send();
				} catch (PendingIntent.CanceledException e) {
				}
			} else if (notitype.equals("both")) {
				Log.i(TAG, "both 들어옴");
				int noti_id = Integer.valueOf(context.getString(R.string._NOTIFY_ID));
				notificationManager.notify(noti_id, notification);

				Bundle bun = new Bundle();
				bun.putString("msgType", msgtype);
				bun.putString("iconType", icontype);
				bun.putString("appData", appdata);
				bun.putString("notiTitle", title);
				bun.putString("notiMessage", msg);
				bun.putString("notiMessageDetail", notimsg);
				Intent popupint = new Intent(context.getApplicationContext(), NotiPopup.class);
				popupint.putExtras(bun);
				popupint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pie = PendingIntent.getActivity(context.getApplicationContext(), 0, popupint,	PendingIntent.FLAG_ONE_SHOT);

				try {
					pie.send();
				} catch (Exception e) {
					Log.i(TAG,"exception");
				}
			}

			// The "live" extra asks for a feedback report. It runs on its own thread, whichever
			// way the message was shown.
			if(isLive) {
					Thread ft = new Thread(new Runnable() {
						public void run() {
						CommonUtilities.FeedBack(ctx,feedkey,feedno,etc_code1,etc_code2,etc_code3,etc_code4,etc_code5);
						}
					});
					ft.start();
			}

			// The lock keeps the device awake after the notification. The TimerTask releases it
			// 15000 ms later and cancels the timer so the timer thread ends.
			final PowerManager.WakeLock lock = CommonUtilities.getPowerManager(context);
			lock.acquire();
			final Timer timer = new Timer();
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					lock.release();
					timer.cancel();
				}
			};
			timer.schedule(tt,15000); // 15000 == 15초
		}
	}
}

/*
 * Acts as the Android host for Robolectric tests by handing out the application and a shared
 * AppServer, launching Main, opening the activity another one asked for, and running
 * GCMIntentService until its intent is handled. Tests call server() before triggering work so that
 * each starts with empty devices and reports. Every Main launch goes through launchMainController,
 * which first stops the connection watch thread of any earlier Main.
 */
package com.sylemex.gallery.glamour.choieunjung;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import appserver.AppServer;

/** Does the Android host's part under Robolectric: starts what Android would start. */
final class Host {
	/**
	 * Built once and reused, since its port comes from _SERVER_URL and is the same for every test.
	 */
	private static AppServer server;

	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The server stand-in on the port that _SERVER_URL names, emptied for each caller. */
	static AppServer server() throws Exception {
		if (server == null) {
			// Uri.getPort gives -1 when the URL names no port.
			server = new AppServer(Uri.parse(app().getString(R.string._SERVER_URL)).getPort());
		}
		// Both maps are emptied on every call, so the counts in a test include nothing from
		// earlier tests.
		server.devices.clear();
		server.reports.clear();
		return server;
	}

	static Main launchMain() throws InterruptedException {
		return launchMainController().get();
	}

	/** Launches Main as the launcher does, once the watch of an earlier Main has ended. */
	static ActivityController<Main> launchMainController() throws InterruptedException {
		// Main.LiveCheck is static and survives from one launch to the next; ending its loop and
		// joining the thread keeps an old watch from acting during the new test.
		if (Main.LiveCheck != null) {
			Main.LiveCheck.lthread.runThread = false;
			Main.LiveCheck.lthread.join();
		}
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return Robolectric.buildActivity(Main.class, launch).setup();
	}

	/** Takes the device off every network. */
	static void cutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The same DISCONNECTED info is set for both mobile and Wi-Fi, so no network type reports
		// a connection.
		NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, down);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, down);
	}

	/** Opens the activity that the given one asked for, as Android would. */
	static <T extends Activity> T open(Activity from, Class<T> type) {
		// Fails with a NullPointerException when nothing was started, and with an assertion error
		// when a different class was asked for.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs GCMIntentService with the intent, as Android would, and waits for it to be handled. */
	static void runService(Intent intent) {
		// Creates the service and delivers the intent with flags 0 and start id 1.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
		// The service's looper is a private field; idling it runs the queued intent on this thread
		// before runService returns.
		Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
		shadowOf(looper).idle();
	}

	/** Lets the app's threads run while the main looper turns, until the condition holds or time is up. */
	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		// The condition is checked at least once even when millis is 0; with 5000 it is retried
		// about every 50 ms until the deadline passes.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return true;
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(50);
		}
	}
}

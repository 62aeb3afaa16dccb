/*
 * Runs the app end to end under Robolectric and prints what happened instead of asserting it. main
 * runs this class with JUnitCore, prints each failure's trace and exits with 0 on success or 1
 * otherwise. run launches Main, opens Intro and waits for it to finish. It then runs the
 * registration service start that was queued, and prints the stored id, the server flag and the
 * server's devices.
 */
package com.sylemex.gallery.glamour.choieunjung;

import static com.sylemex.gallery.glamour.choieunjung.Host.app;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/**
 * Starts the app under Robolectric, the Android host, with the server stand-in: launches Main as the
 * launcher does, lets the Intro it asks for run, runs the GCMIntentService that the registration
 * asks for, and prints what came of it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		AppServer server = Host.server();
		Main main = Host.launchMain();
		System.out.println("page loaded: " + shadowOf((WebView) main.findViewById(R.id.webView1)).getLastLoadedUrl());
		Intro intro = Host.open(main, Intro.class);
		Host.waitFor(intro::isFinishing, 8000);
		System.out.println("on screen: " + (intro.isFinishing() ? "Main (Intro closed)" : "Intro"));
		// Robolectric records startService calls without running them, so the queued registration
		// is run here by hand; when none was recorded, this step is skipped.
		Intent registration = shadowOf(app()).getNextStartedService();
		if (registration != null) Host.runService(registration);
		System.out.println("registration id: " + GCMRegistrar.getRegistrationId(app()));
		System.out.println("registered on server: " + GCMRegistrar.isRegisteredOnServer(app()));
		System.out.println("server devices: " + server.devices);
	}
}

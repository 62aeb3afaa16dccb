/*
 * Covers Intro, the screen Main opens after its connection watch passes, and the push registration
 * that Intro triggers. passedIntro launches Main, waits for LiveCheck to pass, opens the Intro
 * that Main asked for, and waits until Intro finishes on its own. The tests observe registration
 * through the REGISTRATION service intent, AppServer's devices map and the LIVEDATE preference,
 * which records the day of the last registration.
 */
package com.sylemex.gallery.glamour.choieunjung;

import static com.sylemex.gallery.glamour.choieunjung.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.android.gcm.GCMRegistrar;
import com.sylemex.module.gcm.CommonUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import appserver.AppServer;

/** The splash and push registration. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	private Intro passedIntro() throws Exception {
		Main main = Host.launchMain();
		// Intro is opened only after the pass, because the registration checks below depend on it.
		assertTrue(Host.waitFor(() -> Main.LiveCheck.getPass(), 3000));
		Intro intro = Host.open(main, Intro.class);
		assertTrue(Host.waitFor(intro::isFinishing, 5000));
		return intro;
	}

	@Test
	public void passRegistersWithServerAndCloses() throws Exception {
		AppServer server = Host.server();
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("01012345678");
		passedIntro();

		// The registration request goes out as a started service intent; runService then handles
		// it as the push service's reply.
		Intent registration = shadowOf(app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", registration.getAction());
		Host.runService(registration);

		String regId = GCMRegistrar.getRegistrationId(app());
		Map<String, String> device = server.devices.get(regId);
		assertEquals("01012345678", device.get("phone"));
		assertEquals(app().getString(R.string.app_code), device.get("appCode"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app()));
		// After a successful pass, LIVEDATE holds today's getDate value.
		assertEquals(CommonUtilities.getDate(), CommonUtilities.getKeyValue(app(), "LIVEDATE"));
	}

	@Test
	public void registrationIsSentAgainOnceADay() throws Exception {
		AppServer server = Host.server();
		// Stores a registration id before Intro runs, then clears devices so that only a resend
		// can fill them again.
		Host.runService(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setClassName(app(), GCMIntentService.class.getName()).putExtra("registration_id", "reg-1"));
		server.devices.clear();

		// An old LIVEDATE makes Intro send the stored id straight to the server without starting a
		// new registration intent.
		CommonUtilities.setKeyValue(app(), "LIVEDATE", "20000101");
		passedIntro();
		assertTrue(server.devices.containsKey("reg-1"));
		assertEquals(CommonUtilities.getDate(), CommonUtilities.getKeyValue(app(), "LIVEDATE"));
		assertNull(shadowOf(app()).getNextStartedService());

		server.devices.clear();
		// On the second pass the same day, LIVEDATE already equals today, so nothing is sent.
		passedIntro();
		assertTrue(server.devices.isEmpty());
	}

	@Test
	public void noPassClosesWithoutRegistering() throws Exception {
		Main main = Host.launchMain();
		// The network is cut after launch but before Intro opens, so the watch never passes; Intro
		// must still finish within 8 s.
		Host.cutNetwork();
		Intro intro = Host.open(main, Intro.class);

		assertTrue(Host.waitFor(intro::isFinishing, 8000));
		assertFalse(Main.LiveCheck.getPass());
		assertNull(shadowOf(app()).getNextStartedService());
		assertNull(CommonUtilities.getKeyValue(app(), "LIVEDATE"));
	}

	@Test
	public void leavingBeforeThePassRegistersNothing() throws Exception {
		Main main = Host.launchMain();
		// Intro runs through its whole lifecycle before the pass comes.
		Robolectric.buildActivity(Intro.class, shadowOf(main).getNextStartedActivity()).setup().pause().stop().destroy();
		assertTrue(Host.waitFor(() -> Main.LiveCheck.getPass(), 3000));
		// Waiting 2.5 s gives any delayed step time to start a registration; none may come.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStartedService());
	}
}

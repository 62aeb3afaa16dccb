/*
 * Tests the LiveConn watch that Main keeps in Main.LiveCheck: its lthread thread, the pass flag
 * read with getPass, its error dialogs and its ConnectionCheck request. Each test launches Main
 * through Host, so an earlier watch is stopped first. Because the watch runs on its own thread,
 * tests wait on the pass or on a dialog with Host.waitFor.
 */
package com.sylemex.gallery.glamour.choieunjung;

import static com.sylemex.gallery.glamour.choieunjung.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

/** The connection watch that Main starts. */
@RunWith(RobolectricTestRunner.class)
public class LiveConnTest {

	/**
	 * Waits up to 3 s for any alert dialog and requires the network error title on it.
	 */
	private static AlertDialog errorDialog() throws Exception {
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("네트워크 오류", shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void noNetworkShowsDialogOnceAndStops() throws Exception {
		Host.launchMain();
		Host.cutNetwork();

		AlertDialog dialog = errorDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("네트워크에 접속할 수 없습니다."));
		// After its dialog, the thread must end by itself within 2 s, without a pass and with
		// exactly one dialog shown.
		Main.LiveCheck.lthread.join(2000);
		assertFalse(Main.LiveCheck.lthread.isAlive());
		assertFalse(Main.LiveCheck.getPass());
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		// The negative button dismisses the dialog once the main looper has run.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void destroyingMainEndsTheWatch() throws Exception {
		ActivityController<Main> main = Host.launchMainController();
		assertTrue(Host.waitFor(() -> Main.LiveCheck.getPass(), 3000));
		// Destroying Main must end the watch thread within 2 s.
		main.pause().stop().destroy();
		Main.LiveCheck.lthread.join(2000);
		assertFalse(Main.LiveCheck.lthread.isAlive());
	}

	@Test
	public void pageThatDoesNotFinishInTimeShowsLoadingDialog() throws Exception {
		Main main = Host.launchMain();
		assertTrue(Host.waitFor(() -> Main.LiveCheck.getPass(), 3000));
		WebView web = main.findViewById(R.id.webView1);
		// A start time already LOADING_PAGE_TIMEOUT ms in the past makes the page overdue at once,
		// so the watch shows the slow-network dialog and drops the pass.
		Main.LiveCheck.StartPage(web, "http://example.com/slow", System.currentTimeMillis() - Main.LiveCheck.LOADING_PAGE_TIMEOUT);

		assertTrue(shadowOf(errorDialog()).getMessage().toString().startsWith("네트워크 상태가 원활하지 않습니다."));
		assertFalse(Main.LiveCheck.getPass());
	}

	@Test
	public void connectionCheckAsksTheSiteAndRemembersSuccessFor60s() throws Exception {
		// server() starts AppServer so that the site request can succeed.
		Host.server();
		Host.launchMain();
		LiveConn live = Main.LiveCheck;
		HttpGet site = live.getRequest;
		assertTrue(live.ConnectionCheck());

		int closedPort;
		// Binding port 0 and then closing the socket gives a port where nothing is listening.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		live.getRequest = new HttpGet("http://127.0.0.1:" + closedPort + "/");
		// Still true with the closed port, because the earlier success kept in liveTime is recent;
		// zeroing liveTime forces a real request, which fails.
		assertTrue(live.ConnectionCheck());
		live.liveTime = 0;
		assertFalse(live.ConnectionCheck());

		live.getRequest = site;
		assertTrue(live.ConnectionCheck());
		live.liveTime = 0;
		// Back on the site, a zeroed liveTime still gives true because the fresh request succeeds.
		assertTrue(live.ConnectionCheck());
	}

	@Test
	public void startIntroOpensIntroOnceAfterPass() throws Exception {
		Main main = Host.launchMain();
		// Drains the Intro that the launch already asked for, so the next read sees only what
		// StartIntro starts.
		shadowOf(main).getNextStartedActivity();
		assertTrue(Host.waitFor(() -> Main.LiveCheck.getPass(), 3000));

		Main.LiveCheck.StartIntro();
		// A second StartIntro must not start another Intro.
		Main.LiveCheck.StartIntro();
		assertEquals(Intro.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}

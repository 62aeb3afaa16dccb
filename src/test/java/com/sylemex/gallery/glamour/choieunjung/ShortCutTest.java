/*
 * Checks ShortCut.addShortCut through the broadcasts Robolectric records. With the SDK string set
 * to "10" it must send the launcher's INSTALL_SHORTCUT once, named after the app and carrying a
 * MAIN intent for Main, and under the default SDK it sends nothing.
 */
package com.sylemex.gallery.glamour.choieunjung;

import static com.sylemex.gallery.glamour.choieunjung.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The home-screen shortcut. */
@RunWith(RobolectricTestRunner.class)
public class ShortCutTest {

	@Test
	public void firstLaunchOnOldSdkInstallsShortcutOnce() {
		// The string field Build.VERSION.SDK is overwritten by reflection and restored in finally,
		// so later tests in the same run see the real value even if a call throws.
		String sdk = Build.VERSION.SDK;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "10");
		try {
			ShortCut.addShortCut(app(), app().getPackageName());
			// The repeated call is what the later check for exactly one broadcast tests.
			ShortCut.addShortCut(app(), app().getPackageName());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", sdk);
		}

		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", sent.get(0).getAction());
		assertEquals(app().getString(R.string.app_name), sent.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = sent.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(Intent.ACTION_MAIN, launch.getAction());
		assertEquals(Main.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void newerSdkSendsNothing() {
		ShortCut.addShortCut(app(), app().getPackageName());
		assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());
	}
}

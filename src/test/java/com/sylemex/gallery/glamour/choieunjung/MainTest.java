/*
 * Tests Main's WebView screen: the first URL it loads, how its WebViewClient routes links, the
 * hp_company JavaScript bridge, its WebChromeClient dialogs, the options menu and the back key.
 * setUp fixes the line number before launching Main, because the first URL is built from that
 * number. Dialogs are read as ShadowAlertDialog's latest dialog, and click idles the main looper
 * so that button handlers run before the asserts.
 */
package com.sylemex.gallery.glamour.choieunjung;

import static com.sylemex.gallery.glamour.choieunjung.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

/** Main, its page, its menu and its back key. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private TelephonyManager telephony;
	private Main main;
	private WebView web;
	private ShadowWebView shadowWeb;

	@Before
	public void setUp() throws Exception {
		telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("01012345678");
		main = Host.launchMain();
		web = main.findViewById(R.id.webView1);
		shadowWeb = shadowOf(web);
	}

	/**
	 * Drains the next started activity; tests call it once at the start to discard the Intro that
	 * Main launches.
	 */
	private Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Calls the first declared method with the given name, so overloads are not told apart; a
	 * wrong argument count makes invoke throw.
	 */
	private Object bridge(String method, Object... args) throws Exception {
		Object bridge = shadowWeb.getJavascriptInterface("hp_company");
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	@Test
	public void opensSiteWithPhoneAndAppCodeThenIntro() {
		// The hp value follows from the number set in setUp, and cate is the app_code resource.
		assertEquals(app().getString(R.string.app_site) + "?hp=MDEwMTIzNDU2Nzg=&cate=" + app().getString(R.string.app_code),
				shadowWeb.getLastLoadedUrl());
		assertEquals(Intro.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void linksGoToTheirRoutes() {
		started();
		WebViewClient client = shadowWeb.getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/a.mp3"));
		assertEquals("audio/*", started().getType());
		client.shouldOverrideUrlLoading(web, "http://example.com/a.3gp");
		assertEquals("video/*", started().getType());
		// Streams, other hosts, market links and plain pages all open as ACTION_VIEW with the URL
		// as data and no type.
		for (String url : new String[] {"rtsp://example.com/live", "http://yozm.example.com/x", "market://details?id=a.b", "http://example.com/page"}) {
			client.shouldOverrideUrlLoading(web, url);
			Intent intent = started();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
			assertNull(intent.getType());
		}

		// With checkActivities on, no activity resolves; shouldOverrideUrlLoading must still
		// return true for each URL without throwing.
		shadowOf(app()).checkActivities(true);
		for (String url : new String[] {"rtsp://example.com/live", "market://details?id=a.b", "unknown://x"}) {
			assertTrue(client.shouldOverrideUrlLoading(web, url));
		}
		shadowOf(app()).checkActivities(false);

		// Without the package installed below, this link starts nothing and only shows the toast;
		// after installing it, the same link opens as a view intent.
		client.shouldOverrideUrlLoading(web, "kakaolink://send?msg=hi");
		assertNull(started());
		assertEquals("카카오톡 프로그램이 깔려 있어야 사용 가능합니다.", ShadowToast.getTextOfLatestToast());
		PackageInfo kakao = new PackageInfo();
		kakao.packageName = "com.kakao.talk";
		shadowOf(app().getPackageManager()).installPackage(kakao);
		client.shouldOverrideUrlLoading(web, "kakaolink://send?msg=hi");
		assertEquals("kakaolink://send?msg=hi", started().getDataString());
	}

	@Test
	public void pageEventsFeedTheWatchAndErrorsShowTheErrorPage() {
		WebViewClient client = shadowWeb.getWebViewClient();
		client.onPageStarted(web, "http://example.com/p", (Bitmap) null);
		client.onPageFinished(web, "http://example.com/p");
		assertEquals("http://example.com/p", Main.LiveCheck.startPage);
		assertEquals("http://example.com/p", Main.LiveCheck.endPage);
		Main.LiveCheck.bPageLoading = false; // WebView never reaches 100 here; keep the watch from timing out later

		// A load error swaps the page for error HTML loaded with loadData.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "host", "http://example.com/p");
		assertTrue(shadowWeb.getLastLoadData().data.contains("Check your network state."));
	}

	@Test
	public void phoneNumberDropsCountryPrefixAndSeparators() throws Exception {
		// "+82 10-1234-5678" loses its spaces and dashes, and the leading 82 becomes 0, giving
		// "01012345678"; a null number gives "EMPTY".
		shadowOf(telephony).setLine1Number("+82 10-1234-5678");
		assertEquals("01012345678", bridge("PhoneNumber"));
		shadowOf(telephony).setLine1Number("821082345678");
		assertEquals("01082345678", bridge("PhoneNumber"));
		shadowOf(telephony).setLine1Number(null);
		assertEquals("EMPTY", bridge("PhoneNumber"));
	}

	@Test
	public void bridgeAnswersAboutDeviceAndApp() throws Exception {
		shadowOf(telephony).setNetworkOperatorName("Carrier");
		shadowOf(telephony).setNetworkOperator("45005");
		assertEquals("Carrier", bridge("app_phone"));
		assertEquals("45005", bridge("PhoneNetworkCode"));
		// "1.0.0" is the version the test build reports for the package.
		assertEquals("1.0.0", bridge("AppVersion"));
		assertEquals(Build.MODEL, bridge("AppModelName"));
		assertEquals(app().getPackageName(), bridge("AppPackageName"));

		bridge("showToast", "hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		bridge("showAlertDialog", "Notice", "body");
		assertEquals("Notice", shadowOf(dialog()).getTitle());
	}

	@Test
	public void videoPlayerPicksTypeByExtension() throws Exception {
		// Discards Main's Intro launch so the next reads see only the player intents.
		started();
		assertTrue((Boolean) bridge("VideoPlayer", "http://example.com/a.m4a"));
		assertEquals("audio/*", started().getType());
		bridge("VideoPlayer", "http://example.com/a.mp4");
		assertEquals("video/*", started().getType());
		bridge("VideoPlayer", "rtsp://example.com/live");
		Intent stream = started();
		assertEquals("rtsp://example.com/live", stream.getDataString());
		assertNull(stream.getType());
	}

	@Test
	public void pageDialogsAnswerTheirResultAndProgressBarHidesAtFull() {
		WebChromeClient chrome = shadowWeb.getWebChromeClient();
		// A JsResult with a no-op receiver; getResult reports whether confirm was called.
		JsResult alert = new JsResult(r -> { });
		chrome.onJsAlert(web, "u", "hi", alert);
		assertEquals(app().getString(R.string.app_name), shadowOf(dialog()).getTitle());
		click(DialogInterface.BUTTON_POSITIVE);
		// The alert's positive button confirms the result.
		assertTrue(alert.getResult());

		JsResult confirm = new JsResult(r -> { });
		chrome.onJsConfirm(web, "u", "sure?", confirm);
		assertEquals(app().getString(R.string.app_name), shadowOf(dialog()).getTitle());
		click(DialogInterface.BUTTON_NEGATIVE);
		// The confirm dialog's negative button cancels its result.
		assertTrue(shadowOf(confirm).wasCancelled());

		View bar = main.findViewById(R.id.progressBar1);
		// The progress bar stays visible below 100 and is hidden at 100.
		chrome.onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void menuItemsActAndBackAndTopAreEnabledOnlyWhenTheyCanAct() {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		// Back (item02) and top (item03) start disabled; they become enabled once the page can go
		// back and is scrolled away from 0.
		assertFalse(menu.findItem(R.id.item02).isEnabled());
		assertFalse(menu.findItem(R.id.item03).isEnabled());
		shadowWeb.setCanGoBack(true);
		web.scrollTo(0, 50);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.item02).isEnabled());
		assertTrue(menu.findItem(R.id.item03).isEnabled());

		// item03 scrolls to 0, item02 goes back once, item04 reloads once, and item01 reloads the
		// start URL with its hp parameter.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item03));
		assertEquals(0, web.getScrollY());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item02));
		assertEquals(1, shadowWeb.getGoBackInvocations());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item04));
		assertEquals(1, shadowWeb.getReloadInvocations());
		web.loadUrl("http://example.com/other");
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item01));
		assertTrue(shadowWeb.getLastLoadedUrl().startsWith(app().getString(R.string.app_site) + "?hp="));

		// Discards earlier started activities so that the call intent is read next.
		started();
		// item05 asks before calling; its positive button starts ACTION_CALL to the support
		// number.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item05));
		assertEquals("고객 센터", shadowOf(dialog()).getTitle());
		click(DialogInterface.BUTTON_POSITIVE);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0212345678", call.getDataString());

		// item06 only asks whether to quit.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.item06));
		assertEquals("정말 종료하시겠습니까?", shadowOf(dialog()).getMessage());
	}

	@Test
	public void backKeyGoesBackInPageOrAsksBeforeLeaving() {
		shadowWeb.setCanGoBack(true);
		// With page history, back goes back in the page and the key is consumed.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowWeb.getGoBackInvocations());

		shadowWeb.setCanGoBack(false);
		// Without history, a back press (down then up) shows the quit question, and its negative
		// button keeps Main open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("정말 종료하시겠습니까?", shadowOf(dialog()).getMessage());
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertFalse(main.isFinishing());
	}
}

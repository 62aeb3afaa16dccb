package com.sylemex.gallery.glamour.choieunjung;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Watches connectivity and page loading for a WebView and sets a pass flag that callers read
 * through getPass. The constructor builds an HTTP client for the app_site URL and starts
 * LiveThread. Once a second, LiveThread checks for a network link and calls PageLoadingCheck. A
 * tracked page must reach full progress, with a matching end URL, within 60 seconds. On failure
 * the thread posts an error code to the handler, whose dialog can exit the process. StartPage and
 * EndPage mark the start and end of a page load.
 */
public class LiveConn extends Thread {
	/**
	 * The same 60 seconds limits each page load and sets how often ConnectionCheck probes the
	 * server again.
	 */
	public final int LOADING_PAGE_TIMEOUT = 60000;

	/**
	 * Volatile because StartPage sets it on the caller's thread while LiveThread reads it.
	 */
	public volatile boolean bPageLoading;
	public boolean bConnection;
	public boolean bPass;
	public boolean bStartIntro;

	/**
	 * These codes travel in Message.arg1 and select the dialog text in the handler.
	 */
	public final int PHYSICAL_ERROR = 10;
	public final int CONNECTION_ERROR = 11;
	public final int PAGE_LOADING_ERROR = 12;

	public Context context = null;
	public volatile WebView webview = null;
	public volatile String startPage = null;
	public volatile String endPage = null;
	public ConnectivityManager cm;
	public volatile long startTime = 0;
	public long liveTime = 0;
	public boolean bWifi3gLte;
	public int temp = 0;
	public LiveThread lthread = null;

	public HttpClient client = null;
	public HttpGet getRequest = null;

	public LiveConn(Context context, ConnectivityManager cm) {
		Log.w("test", "LiveConn 생성자 실행");
		this.context = context;
		this.cm = cm;

		HttpParams connectionParams = new BasicHttpParams();
		// 15-second connect and read timeouts bound each server probe.
		HttpConnectionParams.setConnectionTimeout(connectionParams, 15000);
		HttpConnectionParams.setSoTimeout(connectionParams, 15000);
		client = new DefaultHttpClient(connectionParams);
		String url=context.getString(R.string.app_site);
		getRequest = new HttpGet(url);
		// Starting true makes the first ConnectionCheck probe the server.
		bConnection = true;

		Log.w("test", "LiveConn Thread 실행");
		lthread = new LiveThread();
		lthread.start();
	}

	/**
	 * endPage is reset so that a completion reported for an earlier load cannot satisfy the new
	 * one. millis is the start time for the 60-second timeout.
	 */
	public void StartPage(WebView webview, String startPage, long millis) {
		this.webview = webview;
		this.startPage = startPage;
		this.endPage = null;
		this.startTime = millis;
		bPageLoading = true;
		Log.i("test", "StartPage : " + startPage);
	}

	public void EndPage(String urlString) {
		endPage = urlString;
	}

	public boolean PageLoadingCheck() {
		// Returns true when no load is being tracked.
		boolean bOK = true;
		if (bPageLoading) {
			try {
				// A load counts as done only at progress 100 with EndPage reporting the same URL
				// string. A load that ends on a different URL never matches and runs into the
				// timeout. If webview or startPage is null, the exception is caught and the check
				// fails.
				if ((webview.getProgress() == 100) && startPage.equals(endPage)) {
					Log.i("test", endPage + "페이지 로딩완료.(걸린시간:"+ (System.currentTimeMillis() - startTime) + ")");
					bPageLoading = false;
				} else if ((System.currentTimeMillis() - startTime) >= LOADING_PAGE_TIMEOUT) {
					webview.stopLoading();
					bPageLoading = false;
					bOK = false;
				}
			} catch (Exception e) {
				bOK = false;
				Log.e("test", "PageLoadingCheck Exception.");
			}
		}
		return bOK;
	}

	public boolean ConnectionCheck() {
		boolean bOK = false;
		// After a successful probe, calls within 60 seconds return true without any network
		// traffic. For example, a success at time t makes a call at t+30 s return true, while a
		// call at t+60 s probes again.
		if((System.currentTimeMillis() - liveTime) >= LOADING_PAGE_TIMEOUT) {
			bConnection = true;
		}
		if(! bConnection) { return true; }
		try {
			HttpResponse response;
			response = client.execute(getRequest);
			int statusCode = response.getStatusLine().getStatusCode();
			// The response body is consumed so the client can reuse the connection.
			EntityUtils.consume(response.getEntity());
			if ( statusCode != HttpStatus.SC_OK ) {
				Log.e("test", "Connection Error : " + statusCode);
				return bOK;
			}
			Log.i("test", "Connection status : SC_OK(" + statusCode + ")");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("test", "Connection Check Exception.");
			return bOK;
		}
		// Only a success updates liveTime and clears bConnection, so after a failure the next call
		// probes again.
		liveTime = System.currentTimeMillis();
		bConnection = false;

		return true;
	}

	public boolean wifi_3g_lte_Check() {
		boolean result = false;

		// getNetworkInfo can return null for a network type the device lacks.
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean mWifiConnected = false;
		if(wifi != null) {
			mWifiConnected = wifi.isConnected();
		}
		NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean mMobileConnected = false;
		if(mobile != null) {
			mMobileConnected = mobile.isConnected();
		}

		boolean mLteConnected = false;
		NetworkInfo lte = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
		if(lte != null) {
			mLteConnected = lte.isConnected();
		}

		// Any one of the three network types being connected is enough.
		if (mWifiConnected || mMobileConnected || mLteConnected) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean getPass() {
		return bPass;
	}

	public void StartIntro() {
		// Intro is started at most once, and only after a pass.
		if(bPass && !bStartIntro) {
			bStartIntro = true;
			Intent intent = new Intent(context,Intro.class);
			context.startActivity(intent);
		}
	}

	/**
	 * The dialog is built with context, so that context must be able to show dialogs.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String message = "";
			String title = "";
			switch (msg.arg1) {
				case PHYSICAL_ERROR:
					title = "네트워크 오류";
					message = "네트워크에 접속할 수 없습니다. Wifi 및 3G 상태를 확인해 주세요.";
					break;
				case CONNECTION_ERROR:
					title = "네트워크 오류";
					message = "서버에 접속 할 수 없습니다. 네트워크 상태를 확인 후 다시 접속하시기 바랍니다.";
					break;
				case PAGE_LOADING_ERROR:
					title = "네트워크 오류";
					message = "네트워크 상태가 원활하지 않습니다. 잠시 후 다시 접속하시기 바랍니다.";
					break;
			}

			AlertDialog.Builder JsAlert = new AlertDialog.Builder(context);
			JsAlert.setTitle(title)
			.setMessage(message)
			.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setNegativeButton("취소", new DialogInterface.OnClickListener() {
				// Cancel only dismisses the dialog; the monitoring loop has already stopped, so no
				// more checks run.
				public void onClick(DialogInterface dialog,
						int whichButton) {
				}
			})
			.setPositiveButton("종료", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// Ends the whole process, not just the current activity.
					System.exit(0);
				}
			}).show();
		}
	};

	class LiveThread extends Thread {
		volatile boolean runThread = true;
		private long tmpTime;

		public LiveThread() {
		}

		@Override
		public void run() {
			// About once a second, this checks that a network is connected and the tracked page is
			// loading. The first failure posts one dialog, clears bPass and ends the loop for
			// good. Main's onDestroy also ends it.
			while (runThread) {
				tmpTime = System.currentTimeMillis();
				try {Thread.sleep(1000);} catch (Exception e) {}

				// Network loss is checked first; the page check runs only while a link is up.
				if (!wifi_3g_lte_Check()) {
					Message msg = handler.obtainMessage();
					msg.arg1 = PHYSICAL_ERROR;
					handler.sendMessage(msg);
					runThread = false;
					bPass = false;
				} else {
					if (PageLoadingCheck()) {
						Log.i("etc", "RunThread Time : " + (System.currentTimeMillis() - tmpTime));
						// bPass is set again on every passing round, so it stays true until a
						// failure clears it.
						bPass = true;
					} else {
						Message msg = handler.obtainMessage();
						msg.arg1 = PAGE_LOADING_ERROR;
						handler.sendMessage(msg);
						runThread = false;
						bPass = false;
					}
				}
			}
		}
	}
}

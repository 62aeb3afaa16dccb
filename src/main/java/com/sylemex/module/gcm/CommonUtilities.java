/*
 * Sends the app's form posts to its own server and holds small helpers that the push code shares.
 * register, unregister, FeedBack and HealthCheck each build a list of form fields and pass it to
 * post. post joins the _SERVER_URL string resource with a path resource and reports whether the
 * reply was HTTP 200. register marks the device as registered on the server only when that post
 * succeeds, while unregister clears the mark whatever happens. setKeyValue and getKeyValue share
 * one private preferences file named after the package.
 */
package com.sylemex.module.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.sylemex.gallery.glamour.choieunjung.R;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's calls to its own server (registration, unregistration, feedback and health reports),
 * and the small helpers that the push jobs share.
 */
public final class CommonUtilities {
	/**
	 * This tag is used for log lines and for the wake lock; the tests read the log back under it.
	 */
	private static final String TAG = "test";

	private CommonUtilities() {
	}

	public static void register(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		params.add(new BasicNameValuePair("phone", getPhoneNumber(context)));
		params.add(new BasicNameValuePair("appCode", context.getString(R.string.app_code)));
		// Only a 200 reply sets the flag, so a failed post or any other status leaves the flag as
		// it was.
		if (post(context, R.string._REG_URL, params)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	public static void unregister(Context context, String regId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("regId", regId));
		post(context, R.string._UNREG_URL, params);
		// The flag is cleared even when the post fails, because post's result is not checked here.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	/**
	 * FeedBack and HealthCheck send the same eight fields through report; they differ only in the
	 * path resource they post to.
	 */
	public static void FeedBack(Context context, String feedkey, String feedno, String etc_code1, String etc_code2,
			String etc_code3, String etc_code4, String etc_code5) {
		post(context, R.string._FEEDBACK_URL, report(context, feedkey, feedno, etc_code1, etc_code2, etc_code3, etc_code4, etc_code5));
	}

	public static void HealthCheck(Context context, String feedkey, String feedno, String etc_code1, String etc_code2,
			String etc_code3, String etc_code4, String etc_code5) {
		post(context, R.string._HEALTH_URL, report(context, feedkey, feedno, etc_code1, etc_code2, etc_code3, etc_code4, etc_code5));
	}

	/**
	 * The lock returned is new and not yet held; acquiring and releasing it is left to the caller.
	 */
	public static PowerManager.WakeLock getPowerManager(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
	}

	/**
	 * commit writes before returning, so a getKeyValue right after it sees the new value.
	 */
	public static void setKeyValue(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Gives null for a key that was never stored; the tests rely on this for LIVEDATE before the
	 * first pass.
	 */
	public static String getKeyValue(Context context, String key) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString(key, null);
	}

	public static String getDate() {
		// Eight digits for year, month and day with no separators, in the default locale and time
		// zone, so string equality means the same calendar day.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * Any exception, such as a denied permission, yields "", the same as a null number, so callers
	 * always get a non-null string.
	 */
	public static String getPhoneNumber(Context context) {
		try {
			TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = telManager.getLine1Number();
			return number == null ? "" : number;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * getBytes uses the platform default charset; NO_WRAP keeps the output on one line, and
	 * URL_SAFE adds the URL-safe alphabet.
	 */
	public static String EncodeToString(String str, boolean urlSafe) {
		int flags = urlSafe ? Base64.NO_WRAP | Base64.URL_SAFE : Base64.NO_WRAP;
		return Base64.encodeToString(str.getBytes(), flags);
	}

	private static List<NameValuePair> report(Context context, String feedkey, String feedno, String etc_code1,
			String etc_code2, String etc_code3, String etc_code4, String etc_code5) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The regId is read from GCMRegistrar at send time, not passed in by the caller.
		params.add(new BasicNameValuePair("regId", GCMRegistrar.getRegistrationId(context)));
		params.add(new BasicNameValuePair("feedkey", feedkey));
		params.add(new BasicNameValuePair("feedno", feedno));
		params.add(new BasicNameValuePair("etc_code1", etc_code1));
		params.add(new BasicNameValuePair("etc_code2", etc_code2));
		params.add(new BasicNameValuePair("etc_code3", etc_code3));
		params.add(new BasicNameValuePair("etc_code4", etc_code4));
		params.add(new BasicNameValuePair("etc_code5", etc_code5));
		return params;
	}

	/** A form POST to _SERVER_URL + the path; true on HTTP 200. A failure is logged. */
	private static boolean post(Context context, int pathId, List<NameValuePair> params) {
		// The URL is the two resources joined with nothing between them, so the path resource must
		// carry its own leading slash if one is needed.
		String url = context.getString(R.string._SERVER_URL) + context.getString(pathId);
		HttpParams connectionParams = new BasicHttpParams();
		// 15000 ms to connect and 15000 ms of silence on a read before the request fails.
		HttpConnectionParams.setConnectionTimeout(connectionParams, 15000);
		HttpConnectionParams.setSoTimeout(connectionParams, 15000);
		HttpClient client = new DefaultHttpClient(connectionParams);
		try {
			HttpPost request = new HttpPost(url);
			request.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			Log.i(TAG, url + " : " + statusCode);
			// Any other status, including other 2xx codes, counts as failure.
			return statusCode == HttpStatus.SC_OK;
		} catch (Exception e) {
			Log.e(TAG, url + " 전송 실패 : " + e);
			return false;
		} finally {
			// A new client is built on every call, so its connection manager is shut down on every
			// path, including after an exception.
			client.getConnectionManager().shutdown();
		}
	}
}

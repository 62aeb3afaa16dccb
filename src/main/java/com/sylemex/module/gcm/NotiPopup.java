/*
 * Shows a dialog-style popup for a tapped push notification. onCreate reads the message type, app
 * data, title, detail text and icon type from the launching intent's extras, fills the views and
 * wires two buttons. Confirm acts on the message type, then clears the status-bar notification and
 * closes; cancel only closes.
 */
package com.sylemex.module.gcm;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylemex.gallery.glamour.choieunjung.Main;
import com.sylemex.gallery.glamour.choieunjung.R;

/**
 * notification 메시지 타입에 따른 dialog
 */
public class NotiPopup extends Activity {

	/**
	 * The activity is kept as a Context so the anonymous click listeners can use it, since "this"
	 * inside them is the listener.
	 */
	Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This has to run before setContentView, because window features cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup2);

		// Notification 로부터 넘어온 intent
		Bundle bun = this.getIntent().getExtras();
		// Declared final so the confirm listener below can read it.
		final String msgType = bun.getString("msgType");
		final String appData = bun.getString("appData");

		String notiTitle = bun.getString("notiTitle");
		String notiMessage = bun.getString("notiMessage");
		String notiMessageDetail = bun.getString("notiMessageDetail");
		String iconType = bun.getString("iconType");

		Log.i("test", "popup2로 넘어온 데이터");
		Log.i("test", "msgType:" + msgType);
		Log.i("test", "appData:" + appData);
		Log.i("test", "notiTitle:" + notiTitle);
		Log.i("test", "notiMessage:" + notiMessage);
		Log.i("test", "notiMessageDetail:" + notiMessageDetail);
		Log.i("test", "iconType:" + iconType);

		TextView txview1 = (TextView) findViewById(R.id.textView1);
		txview1.setText(notiTitle);

		TextView txview2 = (TextView) findViewById(R.id.textView2);
		txview2.setText(notiMessageDetail);

		ImageView imgView = (ImageView) findViewById(R.id.imageView1);
		
		// With a null or empty icon type the image view keeps its layout default, and any other
		// non-empty value falls to the general icon.
		if (iconType != null && !"".equals(iconType)) {

			// 아이콘 타입에 따른 아이콘 설정
			if ("link".equals(iconType)) {

				Log.i("test", "링크아이콘으로 설정.");
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.linkicon);
				// Each icon is scaled to 60 by 60 pixels with filtering.
				Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, 60, 60,
						true);
				imgView.setImageBitmap(resizedbitmap);

			} else if ("market".equals(iconType)) {

				Log.i("test", "마켓아이콘으로 설정");
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.marketicon);
				Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, 60, 60,
						true);
				imgView.setImageBitmap(resizedbitmap);

			} else {

				Log.i("test", "일반 아이콘으로 설정");
				Bitmap bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon);
				Bitmap resizedbitmap = Bitmap.createScaledBitmap(bmp, 60, 60,
						true);
				imgView.setImageBitmap(resizedbitmap);

			}
		}
		Button confirm = (Button) findViewById(R.id.button1);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A type that matches none of the branches still cancels the notification and
				// closes.
				if (msgType.equals("noti")) {

					// SINGLE_TOP reuses Main if it is already on top, and ONE_SHOT lets this
					// intent be sent only once.
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, 0, new Intent(context, Main.class)
									.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
							PendingIntent.FLAG_ONE_SHOT);

					try {
						contentIntent.send();
					} catch (Exception e) {

					}

				} else if (msgType.equals("link")) {
					// 웹주소로 이동
					String webURL = "http://" + appData;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(webURL)));

				} else if (msgType.equals("update")) {
					// 마켓주소로 이동
					String marketURL = "market://details?id=" + appData;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(marketURL)));
				}

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification id comes from a string resource and must parse as an integer.
				int noti_id = Integer.valueOf(context
						.getString(R.string._NOTIFY_ID));

				notificationManager.cancel(noti_id);

				finish();
			}
		});

		Button cancel = (Button) findViewById(R.id.button2);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This closes without cancelling, so the notification stays in the status bar.
				finish();
			}
		});

	}
}

package com.sylemex.gallery.glamour.choieunjung;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.sylemex.module.gcm.CommonUtilities;
import com.google.android.gcm.GCMRegistrar;

import java.util.Random;

/**
 * Shows one of two intro images chosen at random, then waits on a background thread for
 * Main.LiveCheck to report a pass. The thread sleeps 2 seconds, then polls every 50 ms for up to 4
 * more seconds. It posts the result to the handler on the main thread. On a timeout the handler
 * just finishes; on a pass it first registers with GCM and adds a shortcut. onDestroy clears
 * context, so a pass that arrives after destruction skips that setup.
 */
public class Intro extends Activity {
	public Context context = this;
	public ImageView ivIntroImage;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// arg1 is -1 after the 4-second timeout and 1 once a pass is seen.
			if (msg.arg1 < 0) {
				Log.e("test", "Intro Activity Update Stopped!!");
				finish();
			} else if (context != null) {
				Log.w("test", "Intro Activity Update Started!!!");
				isIntro();
				finish();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		context = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		
		ivIntroImage = (ImageView)findViewById(R.id.ivIntroImage);

		// 랜덤으로 나온 숫자에 따라 배경이미지 변경
        Random rd = new Random(System.currentTimeMillis());
		// nextInt(2) yields 0 or 1, and each value picks one intro image.
		switch(rd.nextInt(2)){
		case 0:
			ivIntroImage.setImageResource(R.drawable.intro);
			break;
		case 1: 
			ivIntroImage.setImageResource(R.drawable.intro2);
			break;
		}

		// 쓰레드 실행
		Thread introThread =  new Thread(new Runnable() {
			public int WAIT_TIME_LIMIT = 4000;
			public boolean runThread = true;
			public long startTime;
			public void run() {
				try { Thread.sleep(2000); } catch(Exception e){}
				// The 4-second limit is counted from here, after the initial 2-second sleep, so
				// the whole wait is about 6 seconds.
				startTime = System.currentTimeMillis();
				while( runThread ) {
					try {
						Thread.sleep(50);
						if(Main.LiveCheck.getPass()) {
							runThread = false;
							Message msg = new Message();
							msg.arg1 = 1;
							handler.sendMessage(msg);
						} else if ((System.currentTimeMillis()-startTime) >= WAIT_TIME_LIMIT) {
							runThread = false;
							Message msg = new Message();
							msg.arg1 = -1;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						Log.e("test", "Intro Activity Exception.");
					}
				}
			}
		});
		introThread.start();
	}

	public void isIntro() {
		GCMRegistration();
		ShortCut.addShortCut(context, context.getPackageName());
	}

	public void GCMRegistration() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		Log.w("test", "Length:" + regId.length() + " regID: " + regId);
		// An empty ID means the device is not yet registered, so one is requested and today's date
		// is stored under LIVEDATE. onRegistered in GCMIntentService reports the ID once it
		// arrives.
		if (regId.equals("")) {
			GCMRegistrar.register(context, getString(R.string._SENDER_ID));
			CommonUtilities.setKeyValue(context, "LIVEDATE", CommonUtilities.getDate());
			Log.w("test", "RegistrationID 요청");
		} else {
			String livedate = CommonUtilities.getKeyValue(Intro.this,"LIVEDATE");
			Log.i("test", "저장된 LIVEDATE: "+livedate+" 오늘날짜의 LIVEDATE"+CommonUtilities.getDate());
			if(livedate == null) {
				CommonUtilities.setKeyValue(context,"LIVEDATE",CommonUtilities.getDate());
				livedate = CommonUtilities.getKeyValue(context,"LIVEDATE");
				Log.i("test","LIVEDATE: "+livedate);
			}
			// An already registered ID is re-sent at most once per day. For example, if the stored
			// date is yesterday's, it is re-sent and today's date is stored.
			if(! livedate.equals(CommonUtilities.getDate())) {
				CommonUtilities.register(context, regId);
				// 라이브체크 값 설정
				CommonUtilities.setKeyValue(context,"LIVEDATE",CommonUtilities.getDate());
				Log.e("test", "일일 라이브체크 값 전송");
			}
			Log.w("test", "Already registered");
		}
	}
}

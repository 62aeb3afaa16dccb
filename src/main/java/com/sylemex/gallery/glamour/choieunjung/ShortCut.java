/*
 * Adds a home-screen launcher shortcut for a package, at most once per install, using a
 * SharedPreferences flag. regCheck both tests and sets that flag, and addShortCut acts only when
 * regCheck reports the flag was absent. The flag is written before the platform version check, so
 * on SDK levels above 10 it is marked done and never tried again.
 */
package com.sylemex.gallery.glamour.choieunjung;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

public class ShortCut extends Activity{

	//바로 가기 생성 하지 않기 위한 프리퍼런스 선언
	public static SharedPreferences Settings;

	/**
	 * Returns true if FIRST_LAUNCH already exists; otherwise it writes it and returns false, so
	 * only the very first call per install returns false.
	 */
	public static boolean regCheck(Context con) {
		//등록상태 체크
		Settings = con.getSharedPreferences("Setting",Context.MODE_PRIVATE);
		if (Settings.contains("FIRST_LAUNCH")){
			Log.i("test", "바로 가기 이미 만들어졌음.");
			return true;
		}else{
			//생성
			SharedPreferences.Editor prefEditor = Settings.edit();
			prefEditor.putString("FIRST_LAUNCH", "TRUE");
			prefEditor.commit();
			Log.i("test", "바로가기 만들었음.");
			return false;
		}
	}

	public static void addShortCut(Context con, String strPackageName) {
		if (!regCheck(con)) {
			try {
				// Build.VERSION.SDK is a string, for example "10" goes on and "11" returns; if
				// parsing fails, the method gives up.
				int osVersion = Integer.parseInt(Build.VERSION.SDK);
				if (osVersion > 10) return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
	
			PackageManager pm = con.getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(strPackageName, PackageManager.GET_META_DATA);    // 해당 패키지의 구성(?) 가져옴
				// The shortcut targets the package's launcher activity as reported by the package
				// manager.
				String strClsName = pm.getLaunchIntentForPackage(strPackageName).getComponent().getClassName(); // 기본 클래스명 알아냄

				String strAppName = pm.getApplicationLabel(appInfo).toString();                                    // App Name 가져옴

				Intent shorcutIntent = new Intent(Intent.ACTION_MAIN);
				shorcutIntent.setClassName(con.createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY), strClsName);
				Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shorcutIntent);            // 단축 아이콘을 실행할 Intent
				intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strAppName);                // 단축 아이콘의 이름
				Parcelable iconResource = Intent.ShortcutIconResource.fromContext(con, R.drawable.icon);
				intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);        // 단축 아이콘의 이미지
				// Asks the launcher not to add a second shortcut with the same name.
				intent.putExtra("duplicate", false);                                                                // 이름 같게 중복 호출 방지
				con.sendBroadcast(intent);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}

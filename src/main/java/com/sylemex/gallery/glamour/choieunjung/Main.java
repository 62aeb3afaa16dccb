/*
 * Hosts a full-screen WebView that opens the site from the app_site resource, with a query string
 * carrying the encoded phone number and the album code, and then starts Intro on top while the
 * page loads. Page start and finish events go to the shared static LiveConn. Every link the page
 * follows is handed to another app instead of loading in place. Page script gets a bridge named
 * "hp_company" for toasts, dialogs, device details and media playback. The back key and the
 * options menu drive history, reload, the call dialog and exit, and cookies are flushed to storage
 * on pause.
 */
package com.sylemex.gallery.glamour.choieunjung;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylemex.module.gcm.CommonUtilities;

public class Main extends Activity {
	/**
	 * Static so the WebViewClient callbacks in onWebDisplay can reach it; onCreate sets it to the
	 * same object as myLiveCheck.
	 */
	public static LiveConn LiveCheck=null;
	private WebView myWebView;
	private LiveConn myLiveCheck;
	private ProgressBar myPbar;
	/**
	 * Completed in onCreate by appending the cs_number resource, so it holds the full dialog text
	 * only after onCreate.
	 */
	private String CS_MSG="문의사항은 고객센터로 연락하십시오. \nTEL: ";
	/**
	 * Dial string for the "tel" dialog, with every space stripped from cs_number; for example "02
	 * 123 4567" becomes "021234567".
	 */
	private String CS_TEL;
	private String APP_TITLE;
	private CookieManager cookieManager;
	private String DEFAULT_URL;
	/**
	 * Replaced with a new builder on every bridge showAlertDialog call, so it only ever refers to
	 * the latest dialog.
	 */
	public AlertDialog.Builder showAlertDialog;
	private String ALBUM_CODE;
	private Context context;
    private Activity activity;
    /**
     * Begins with "?", so app_site must have no query string of its own for DEFAULT_URL +
     * DEFAULT_PARAM to form a valid URL.
     */
    private String DEFAULT_PARAM;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView further down, or Android throws when the window feature
		// is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 타이틀바 없애기
		context=this;
		activity=this;

		APP_TITLE=getString(R.string.app_name);
		DEFAULT_URL=getString(R.string.app_site);
		ALBUM_CODE=getString(R.string.app_code);

		CS_MSG+=getString(R.string.cs_number);
		CS_TEL=getString(R.string.cs_number).replace(" ","");

        StringBuffer buffer=new StringBuffer();
        buffer.append("?hp=" + CommonUtilities.EncodeToString(CommonUtilities.getPhoneNumber(context),false));
        buffer.append("&cate=" + ALBUM_CODE);
        // Gives "?hp=<encoded number>&cate=<app_code>", which both the first load and the home
        // menu item append to DEFAULT_URL.
        DEFAULT_PARAM=buffer.toString();

		// Creates the singleton that onResume and onPause later fetch with getInstance, so it must
		// exist before either runs.
		CookieSyncManager.createInstance(this);
		cookieManager=CookieManager.getInstance();
		setContentView(R.layout.main);
        // One LiveConn serves both the static field read by page callbacks and the instance field
        // that onDestroy clears.
        LiveCheck=myLiveCheck=new LiveConn(context,(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE));
		myPbar = (ProgressBar) findViewById(R.id.progressBar1);
		myWebView = (WebView) findViewById(R.id.webView1);
		// Needs myWebView and myPbar found first, because it configures the view and the progress
		// client writes to the bar.
		onWebDisplay();
		// Intro is started after the first load has begun, so the page loads behind it.
		startActivity(new Intent(this, Intro.class));
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the runThread flag on the LiveConn built in onCreate; it reads myLiveCheck, so
        // onCreate must have completed.
        myLiveCheck.lthread.runThread=false;
        context=null;
        activity=null;
    }

	public void onWebDisplay(){
		// Anonymous subclass adds page reporting on top of MyWebViewClient, whose link routing
		// still applies through inheritance.
		WebViewClient webViewClient = new MyWebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The start time goes with the URL so LiveConn can pair it with the matching
                // EndPage call.
                LiveCheck.StartPage(view,url,System.currentTimeMillis());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LiveCheck.EndPage(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("test", "error code :" + errorCode);
                // Replaces whatever the failed load would show with a one-line notice inside the
                // same WebView.
                view.loadData("<html><head></head><body>Check your network state.</body></html>", "text/html", "utf-8");
            }
        };
		myWebView.setWebViewClient(webViewClient);
		myWebView.setNetworkAvailable(true);
		myWebView.setVerticalScrollBarEnabled(false); // 세로 스피드바 없애기
		myWebView.setHorizontalScrollBarEnabled(false); // 가로 스피드바 없애기
		myWebView.setWebChromeClient(new ProgressBarWebChromeClient()); // 브라우져 설정

		WebSettings webSettings = myWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		// Every load, including reload from the menu, is fetched from the network rather than the
		// cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		//자바 스크립트를 지원하기 위해 정의 (handler명: hp_company)
		myWebView.addJavascriptInterface(new EventDetailJavascriptInterface(),"hp_company");
		// Runs after addJavascriptInterface, so the first page can already call hp_company.
		myWebView.loadUrl(DEFAULT_URL + DEFAULT_PARAM);
		
		myWebView.clearView();
	}

	/**
	 * Builds a dialog that cannot be cancelled with the back key; type "exit" ends the activity
	 * and the process, "tel" starts a direct call to CS_TEL (needing the CALL_PHONE permission),
	 * and any other value shows only a close button.
	 */
	public void JsAlert(String title, String msg, String type) {
		AlertDialog.Builder JsAlert = new AlertDialog.Builder(this);

		if (type == "exit") {
			JsAlert.setTitle(title).setMessage(msg).setIcon(R.drawable.icon)
					.setCancelable(false)
					.setPositiveButton("종료", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									finish();
									System.exit(0);
								}
							}).setNegativeButton("취소", null).show();

		} else if (type == "tel") {
			JsAlert.setTitle(title).setMessage(msg).setIcon(R.drawable.icon)
					.setCancelable(false)
					.setPositiveButton("통화", new DialogInterface.OnClickListener() {
			 		public void onClick(DialogInterface dialog,int whichButton) {
						Intent intent_tel = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + CS_TEL));
						startActivity(intent_tel);
					}
		 		}).setNegativeButton("취소", null).show();
		} else {
			JsAlert.setTitle(title).setMessage(msg).setIcon(R.drawable.icon)
					.setCancelable(false)
					.setNegativeButton("닫기", null).show();
		}
	}

	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().stopSync();
	}

	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Back walks the WebView history while there is any; at the first page it asks for
	 * confirmation to exit instead of closing, and every other key goes to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
			result = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				JsAlert("프로그램 종료", "정말 종료하시겠습니까?", "exit");
				return true;
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void onConfigurationChanged(Configuration newConfig)

	{
		super.onConfigurationChanged(newConfig);
	}

	// 인터페이스 선언(java to javascript)
	private class EventDetailJavascriptInterface {
		/**
		 * Each public method below can be called by page script through the "hp_company" object.
		 */
		EventDetailJavascriptInterface() {
		}

		// Javascript에서 실행하게 만든다. - js interface
		public void showToast(String toast) {
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}

		public void showToastL(String toast) {
			Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
		}

		/**
		 * Uses context, which onDestroy sets to null, so calls arriving after destruction would
		 * have no context.
		 */
		public void showAlertDialog(String title, String msg) {
			showAlertDialog = new AlertDialog.Builder(context);
			showAlertDialog.setTitle(title).setMessage(msg).setIcon(R.drawable.icon).setCancelable(false)
					.setNegativeButton("닫기", null).create();
			showAlertDialog.show();
		}

		//전화번호
		public String PhoneNumber() {
			// Reads the SIM line number and normalises it to a leading-zero form, returning
			// "EMPTY" if anything throws, including a null number from getLine1Number.
			String str="EMPTY";
			try {
                TelephonyManager telManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                str=telManager.getLine1Number();
				// For example "+82 10-1234-5678" becomes "0 10-1234-5678" and then "01012345678"
				// once spaces and dashes are removed below.
				if(str.startsWith("+82")){
					str=str.replace("+82", "0");
				}else if(str.startsWith("82")){
					str="0"+str.substring(2);
				}
				str=str.replace(" ", "").replace("-", "");
			} catch (Exception e) {
				str="EMPTY";
			}
			return str;
		}
		
		//통신사
		public String app_phone() {
			// Returns the operator name, or "EMPTY" only when the lookup throws.
			String str_return="EMPTY";
			try {
				TelephonyManager telManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				str_return=telManager.getNetworkOperatorName();
			} catch (Exception e) {
			}
			return str_return;
		}

		//통신사코드
		public String PhoneNetworkCode() {
			// Unlike app_phone, this falls back to an empty string rather than "EMPTY".
			String str_return="";
			try {
				TelephonyManager telManager=(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				str_return=telManager.getNetworkOperator();
			} catch (Exception e) {
			}
			return str_return;
		}
		
		//어플 버전
		public String AppVersion() {
			// Falls back to "1.0.0" when the package lookup fails.
			String version="1.0.0";
			try {
				version=getPackageManager().getPackageInfo(getPackageName(), 0).versionName; 
			}catch( PackageManager.NameNotFoundException e) {
			}
			return version;
		}
		
		// 단말기모델명 번호
		public String AppModelName() {
			String model_name=Build.MODEL;
			return model_name + "";
		}

		// 패키지명
		public String AppPackageName() {
			// Returns an empty string if the lookup for this app's own package fails.
			String package_name="";
			try {
				package_name=getPackageManager().getPackageInfo(getPackageName(), 0).packageName; 
			}catch( PackageManager.NameNotFoundException e) {
			}
			return package_name;
		}
				
		public boolean VideoPlayer(String video_url) {
			if(video_url.endsWith(".mp3") || video_url.endsWith(".m4a")){
				Intent intent= new Intent(Intent.ACTION_VIEW);
	        	intent.setDataAndType(Uri.parse(video_url),"audio/*");
	        	startActivity(intent);
			} else if(video_url.endsWith(".mp4") || video_url.endsWith(".3gp")){
				//스트리밍 플레이 처리
	        	Log.i("test","MP4 처리부분");
	        	Intent intent= new Intent(Intent.ACTION_VIEW);
	        	intent.setDataAndType(Uri.parse(video_url),"video/*");
	        	startActivity(intent);
	        }else{
	        	//스트리밍 플레이 처리
	        	Log.i("test"," 스트리밍 플레이");
	        	Intent intent= new Intent(Intent.ACTION_VIEW);
	        	intent.setData(Uri.parse(video_url));
	        	startActivity(intent);
	        }
			return true;
		}
	} // interface 종료

	// WebViewClient
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.endsWith(".mp3") || url.endsWith(".m4a")){
				Intent intent= new Intent(Intent.ACTION_VIEW);
	        	intent.setDataAndType(Uri.parse(url),"audio/*");
	        	startActivity(intent);
	        }else if(url.startsWith("rtsp://")){
	        	//스트리밍 플레이 처리
	        	Log.i("test","MP4 처리부분");
	        	Intent intent= new Intent(Intent.ACTION_VIEW);
	        	intent.setData(Uri.parse(url));
	        	try { startActivity(intent); } catch (ActivityNotFoundException e) { Log.e("test", "No app for : " + url); }
	        }else if(url.endsWith(".mp4") || url.endsWith(".3gp")){
	        	//스트리밍 플레이 처리
	        	Log.i("test","MP4 처리부분");
	        	Intent intent= new Intent(Intent.ACTION_VIEW);
	        	intent.setDataAndType(Uri.parse(url),"video/*");
	        	startActivity(intent);
	        }else if(url.startsWith("http://yozm")){
	        	Intent intent = new Intent(Intent.ACTION_VIEW);
	        	intent.setData(Uri.parse(url));
	        	startActivity(intent);
	        }else if(url.startsWith("market://")){
	        	//마켓으로 보낸다. 
	        	Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
	        	marketLaunch.setData(Uri.parse(url));
	        	try { startActivity(marketLaunch); } catch (ActivityNotFoundException e) { Log.e("test", "No app for : " + url); }
	        } else if(url.startsWith("kakaolink://")) {
	              // The getApplicationInfo call serves only as an installed-package check;
	              // NameNotFoundException turns into a toast instead of launching the link.
	              PackageManager packageManager = getPackageManager();
	              try {
	                    packageManager.getApplicationInfo("com.kakao.talk", PackageManager.GET_META_DATA);
	                    Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
	                    marketLaunch.setData(Uri.parse(url));
	                    startActivity(marketLaunch);

	       		} catch (PackageManager.NameNotFoundException e) {
	                    Toast.makeText(getApplicationContext(), "카카오톡 프로그램이 깔려 있어야 사용 가능합니다.", Toast.LENGTH_LONG).show();
	              }
	        }else{
	        	// Plain http and https links also end up here, so they open in an external browser
	        	// rather than inside this WebView.
	        	Log.i("test","들어옴 : " + url);
	        	Intent intent= new Intent(Intent.ACTION_VIEW);
	        	intent.setData(Uri.parse(url));
	        	try { startActivity(intent); } catch (ActivityNotFoundException e) { Log.e("test", "No app for : " + url); }
	        }
			return true;
		}
	} // WebViewClient 종료

	// 페이지 로딩할때 프로그래스바 올리기
	public class ProgressBarWebChromeClient extends WebChromeClient {
		ProgressDialog dialog = new ProgressDialog(activity);

		/**
		 * The bar is shown for any value below 100 and hidden at exactly 100, with the progress
		 * value set in both cases.
		 */
		public void onProgressChanged(WebView view, int progress) {
			if (progress < 100) {
				myPbar.setVisibility(View.VISIBLE);
			} else if (progress == 100) {
				myPbar.setVisibility(View.GONE);
			}
			myPbar.setProgress(progress);
		}

		// JS Alert창 만들기
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true tells WebView the alert is handled here, and the dialog cannot be
			// cancelled, so result.confirm always runs and the page script resumes.
			new AlertDialog.Builder(context)
					.setTitle(APP_TITLE)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();
			return true;
		}

		// JS Confirm창 만들기
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// OK maps to confirm and Cancel to cancel; because the dialog is not cancellable, one
			// of the two always resolves the JsResult.
			new AlertDialog.Builder(context)
					.setTitle(APP_TITLE)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							}).setCancelable(false).create().show();
			return true;
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	// 옵션 메뉴 생성
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// 메뉴 종류가 여러개 이므로 이벤트 아이디에 따라서 이벤트 처리
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every id, including ids not listed, so the event never reaches the
		// default handling.
		switch (item.getItemId()) {
		case R.id.item01:
			// Home reloads the start URL with the same phone and album parameters as the first
			// load.
			myWebView.loadUrl(DEFAULT_URL + DEFAULT_PARAM);/*홈으로돌아가기*/
			break;
		case R.id.item02:
			myWebView.goBack();
			break;
		case R.id.item03:
			myWebView.scrollTo(0, 0);/*맨위로*/
			break;
		case R.id.item04:
			myWebView.reload();/*새로고침*/
			break;
		case R.id.item05:
			JsAlert("고객 센터", CS_MSG, "tel"); /*고객센터*/
			break;
		case R.id.item06:
			JsAlert("프로그램 종료", "정말 종료하시겠습니까?", "exit"); /*종료*/
			break;
		}
		return true;
	}

	/**
	 * Runs each time the menu opens, so Back and Top reflect the current page state.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem item2 = menu.findItem(R.id.item02);
		MenuItem item3 = menu.findItem(R.id.item03);
		boolean is_back = myWebView.canGoBack();
		
		if (is_back) {
			item2.setEnabled(true);
		} else {
			item2.setEnabled(false);
		}
		// Top is enabled only once the page is scrolled more than 10 pixels down.
		if (myWebView.getScrollY() > 10) {
			item3.setEnabled(true);
		} else {
			item3.setEnabled(false);
		}
		return true;
	}

    public BroadcastReceiver incomingReceiver=null;

}

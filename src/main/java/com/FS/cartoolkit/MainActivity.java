/*
 * Main screen. It records that it is running, picks its start page from the stored user type and
 * site root, and binds to SMSService two seconds after creation. Verification codes that the
 * service reports are forwarded to the page login through the handler. onDestroy undoes the
 * binding and the running flag in reverse order.
 */
package com.FS.cartoolkit;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity {

	private Handler bindHandler = new Handler();
	private boolean bound = false;
	private SMSService smsService;

	/**
	 * Runs once, 2000 ms after onCreate; the tests idle the main looper for 2 s to reach it. bound
	 * is set only here, which tells onDestroy whether there is anything to unbind.
	 */
	private Runnable bindRunnable = new Runnable() {
		@Override
		public void run() {
			bindService();
			bindService(new Intent(MainActivity.this, SMSService.class),
					smsConn, Context.BIND_AUTO_CREATE);
			bound = true;
		}
	};

	ServiceConnection smsConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			smsService = ((SMSService.LocalBinder) service).getService();
			smsService.setOnMessageListener(new OnMessageListener() {
				@Override
				public boolean OnMessage(String code, String msg) {
					// Only code 0901 is handled. The verification code travels as the message
					// object, and every other code returns false, so it counts as unhandled.
					if (code.equals("0901")) {
						// 验证码交给页面登录
						Message msgC = mHandler.obtainMessage(LOGWITHPHONE, 1, 1, msg);
						mHandler.sendMessage(msgC);
						// This reports the code as handled only when amShowing is true.
						return amShowing;
					}
					return false;
				}
			});
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			smsService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		super.InitUI();
		// The splash screen checks this flag, so a launch while this screen is alive goes straight
		// here; onDestroy removes it.
		SharedPreferences.Editor editor = refer.edit();
		editor.putBoolean("MainIsRun", true);
		editor.commit();
		homePage = getString(R.string.HomePage);
		storeHomePage = getString(R.string.StoreHomePage);
		personCenter = getString(R.string.PersonCenter);
		String siteroot = refer.getString("siteroot",
				getString(R.string.SiteRoot));
		firstPage = siteroot + homePage;
		storefirstPage = siteroot + storeHomePage;
		if (refer.getString("USERTYPE", "").equals("other")) {
			mainWeb.loadUrl(storefirstPage);
		} else if (indexPage == 1) {
			mainWeb.loadUrl(siteroot + personCenter);
		} else {
			mainWeb.loadUrl(firstPage);
		}
		// Removed again in onDestroy, so the bind cannot run after the activity is gone.
		bindHandler.postDelayed(bindRunnable, 2000);
	}

	@Override
	protected void onDestroy() {
		bindHandler.removeCallbacks(bindRunnable);
		if (bound) {
			if (smsService != null) {
				// The listener is cleared before unbinding, so the service stops calling into this
				// destroyed activity.
				smsService.setOnMessageListener(null);
			}
			unbindService(pushConn);
			unbindService(smsConn);
		}
		SharedPreferences.Editor editor = refer.edit();
		// Removed rather than set to false, so a later check with contains() also sees the screen
		// as closed.
		editor.remove("MainIsRun");
		editor.commit();
		super.onDestroy();
	}
}

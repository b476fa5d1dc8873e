/*
 * Checks how the app opens. The splash moves to the main screen after three seconds, or at once
 * while the main screen runs, and the merchant entrance opens the store home. A notification
 * intent opens the person centre and hands its push to the page once the page has loaded.
 */
package com.FS.cartoolkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Launch, merchant entrance, home page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static SplashActivity launch() {
		Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
		// Built from the launcher intent, as the system would start the app.
		return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
	}

	@Test
	public void splashOpensMainAfterThreeSecondsOrAtOnceWhileMainRuns() {
		// a Wi-Fi-only device has no mobile network
		shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		SplashActivity splash = launch();
		// At 2.9 s nothing has started, and 0.2 s later the main screen has, so the delay is three
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The splash finishes itself, so Back does not return to it.
		assertTrue(splash.isFinishing());

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals("http://localhost:18080/mobile/Index", Host.url(main.get()));
		// No idling here: with the main screen running, the next screen is started at once.
		SplashActivity again = launch();
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		main.destroy();
		// Destroying the main screen removes the running flag, so later launches go back to the
		// three-second splash.
		assertFalse(Host.prefs().contains("MainIsRun"));
	}

	@Test
	public void merchantEntranceOpensStoreHome() {
		SplashActivity splash = launch();
		splash.findViewById(R.id.textview1).performClick();
		// The toast confirms the tap at once; the switch itself still waits the three seconds.
		assertEquals("正在转向商家入口...", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		assertEquals("http://localhost:18080/mobile/StoreIndex", Host.url(main));
	}

	@Test
	public void notificationOpensPersonCentreAndPassesPushWhenPageFinished() {
		// A stored site root replaces the default root in the page URLs.
		Host.prefs().edit().putString("siteroot", "http://site/").commit();
		Intent intent = new Intent(Host.app(), MainActivity.class).putExtra("FLG", 1).putExtra("INDEX", 1)
				.putExtra("Message", "new \"order\"").putExtra("Code", "0700");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		WebView web = Host.web(main);
		// INDEX 1 makes the main screen open on the person centre.
		assertEquals("http://site/mobile/PersonCenter", Host.url(main));
		// The push is held until the page reports it has finished loading.
		shadowOf(web).getWebViewClient().onPageFinished(web, Host.url(main));
		Host.idle();
		// The code 0700 arrives as the number 700, and the quotes in the message are escaped for
		// the JavaScript string.
		assertEquals("javascript:CheckPush(700,\"new \\\"order\\\"\");", Host.url(main));
	}
}

/*
 * Helpers that stand in for the host in tests. They find the WebView, the bridge object and the
 * dialogs that were shown; give the services real binders; drive the main looper; and poll for
 * conditions that background threads make true. push and sms are static so stopPush can reach the
 * running push service after a test.
 */
package com.FS.cartoolkit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import site.SiteServer;

/** Plays the host's part for the tests: binders, the WebView's engine, waiting on real threads. */
final class Host {
	private Host() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// The same preference file the activities use, so tests can seed or read the app's stored
		// settings.
		return app().getSharedPreferences(BaseActivity.PreferName, Context.MODE_PRIVATE);
	}

	static WebView web(BaseActivity activity) {
		return activity.findViewById(R.id.SubWeb);
	}

	static String url(BaseActivity activity) {
		// The last URL the WebView was asked to load, including javascript: calls the app sends to
		// the page.
		return shadowOf(web(activity)).getLastLoadedUrl();
	}

	static BaseActivity.JavaScriptMainInterface bridge(BaseActivity activity) {
		// The object the activity registered under MAINOS, called directly as the page would call
		// it.
		return (BaseActivity.JavaScriptMainInterface) shadowOf(web(activity)).getJavascriptInterface("MAINOS");
	}

	static void offline() {
		// With no active network, NetHelper.checkNetWorkStatus reports offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static void idle() {
		// Runs every task that is due now on the main looper, without moving its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Returns the first shown AlertDialog with exactly this title, or null when none matches.
	 */
	static Dialog dialog(String title) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				return d;
			}
		}
		return null;
	}

	static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		// Idles after the click, so work the button posts to the UI thread is done before the
		// caller checks.
		idle();
	}

	/**
	 * Set by registerServices, and push is cleared by stopPush.
	 */
	static PushService push;
	static SMSService sms;

	/**
	 * The host's part that Robolectric leaves out: bindService gets the real services' binders.
	 * The push task runs against the site stand-in until stopPush().
	 */
	static void registerServices() throws IOException {
		// Started first, because the push service contacts it once bound.
		SiteServer.start();
		push = Robolectric.buildService(PushService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), PushService.class),
				new ComponentName(app(), PushService.class), push.onBind(new Intent()));
		sms = Robolectric.buildService(SMSService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(new Intent(app(), SMSService.class),
				new ComponentName(app(), SMSService.class), sms.onBind(new Intent()));
	}

	static void stopPush() {
		if (push != null) {
			push.onUnbind(new Intent());
			push = null;
		}
	}

	/** MainActivity, after its delayed bindService. */
	static ActivityController<MainActivity> boundMain() throws IOException {
		registerServices();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Moves the clock 2 s so MainActivity's delayed bind runs and the service connections are
		// made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return main;
	}

	/** Runs the main looper task by task until a URL starting with prefix loads; returns the URLs loaded. */
	static List<String> loadsUntil(BaseActivity activity, String prefix) throws InterruptedException {
		List<String> urls = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		waitFor(() -> {
			// Runs one task at a time and records the URL after each, so a URL that a later task
			// replaces within the same idle is still captured.
			while (!looper.isIdle()) {
				looper.runOneTask();
				// Only a URL different from the last recorded one is added, so repeats are not
				// listed twice.
				if (urls.isEmpty() || !urls.get(urls.size() - 1).equals(url(activity))) {
					urls.add(url(activity));
				}
			}
			return urls.stream().anyMatch(u -> u.startsWith(prefix));
		}, false);
		return urls;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(condition, true);
	}

	private static void waitFor(BooleanSupplier condition, boolean idle) throws InterruptedException {
		// Polls up to 200 times with 50 ms pauses, about 10 s, idling the main looper first when
		// asked, so results posted by real background threads are picked up.
		for (int i = 0; i < 200; i++) {
			if (idle) {
				idle();
			}
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		// Fails the test when the condition never became true.
		fail("timed out");
	}

	/** A request to the site stand-in, as a person or its other users would send it. */
	static String post(String path, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:18080/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}

/*
 * Runs the app under Robolectric as a user would launch it. It starts the local site server, gives
 * both services real binders, opens the splash from the launcher intent, and follows it into the
 * main screen. It then watches for a set time, printing each new page URL and each new
 * notification, and finally stops the push task.
 */
package com.FS.cartoolkit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SiteServer;

/**
 * Starts the app as a user would, with Robolectric as its host (the start command, not a test):
 * mvn test -Dtest=AppStart [-Dapp.seconds=60]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Must start before any activity, since the pages and the push task load from this server.
		SiteServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// the host's part that Robolectric leaves out: bound services get their real binders
		PushService push = Robolectric.buildService(PushService.class).create().get();
		// Without these registrations, bindService in the activities would never connect to a
		// service.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, PushService.class), new ComponentName(app, PushService.class),
				push.onBind(new Intent()));
		SMSService sms = Robolectric.buildService(SMSService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, SMSService.class), new ComponentName(app, SMSService.class),
				sms.onBind(new Intent()));

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
		System.out.println("[start] " + launcher.getComponent().getClassName());
		// The splash starts the main screen after three seconds, so the clock is advanced that far
		// before asking for the started intent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("[start] " + next.getComponent().getClassName());
		// Built from the splash's own intent, so any extras it set reach the main screen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		WebView web = main.findViewById(R.id.SubWeb);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Compares by identity, so each notification object is printed once even if two are equal.
		Set<Notification> shown = Collections.newSetFromMap(new IdentityHashMap<>());
		String url = null;
		// The run time comes from the app.seconds system property and defaults to 60 seconds.
		long end = System.currentTimeMillis() + 1000L * Long.getLong("app.seconds", 60);
		while (System.currentTimeMillis() < end) {
			// String.valueOf turns a missing URL into "null" for the comparison, so a change from
			// nothing to a real URL is still printed.
			if (!String.valueOf(shadowOf(web).getLastLoadedUrl()).equals(url)) {
				url = shadowOf(web).getLastLoadedUrl();
				System.out.println("[web] " + url);
			}
			for (Notification n : shadowOf(nm).getAllNotifications()) {
				if (shown.add(n)) {
					System.out.println("[notification] " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
							+ ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
				}
			}
			// The looper clock moves 100 ms and the real thread also sleeps 100 ms, so posted
			// tasks fall due and background threads such as the push task get real time to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// Ends the push task so it does not outlive the run.
		push.onUnbind(new Intent());
	}
}

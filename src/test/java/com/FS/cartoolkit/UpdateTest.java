/*
 * Checks MainActivity's update prompt and its cache clearing on destroy. asked and installer use
 * waitFor because the prompt titled 版本更新 and the package-installer VIEW intent both come after
 * asynchronous work. The cache test leaves the activity twice with different stored cachedate
 * values. Each time it checks whether the WebView cache and a file in the cache directory were
 * cleared.
 */
package com.FS.cartoolkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import site.SiteServer;

/** Update from the site's version file, cache clearing on leaving. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Before
	public void setUp() throws Exception {
		SiteServer.start();
	}

	private static AlertDialog asked() throws InterruptedException {
		Host.waitFor(() -> Host.dialog("版本更新") != null);
		return (AlertDialog) Host.dialog("版本更新");
	}

	private static Intent installer(MainActivity main) throws InterruptedException {
		// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
		// still takes it.
		Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return install;
	}

	@Test
	public void newerVersionDownloadsWithProgressAndStartsInstaller() throws Exception {
		MainActivity main = Host.main();
		Host.click(asked(), DialogInterface.BUTTON_POSITIVE);
		// The dialog shown right after accepting is the download progress, which must reach 100
		// before the installer starts.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Intent install = installer(main);
		assertEquals(100, progress.getProgress());
		assertArrayEquals(Files.readAllBytes(new File("stubs/site/files/update/cartoolkit.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The new version 1.1 is stored under newVersionCode, and the activity finishes.
		assertEquals(1.1f, Host.prefs().getFloat("newVersionCode", 0), 0);
		assertTrue(main.isFinishing());
	}

	@Test
	public void laterAsksNothingMoreTodayAndFailedDownloadOffersRetry() throws Exception {
		MainActivity main = Host.main();
		Host.click(asked(), DialogInterface.BUTTON_NEGATIVE);
		// Later stores today's date as checkdate in yyyy-MM-dd form; a second activity opened on
		// that day must show no dialog.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Host.prefs().getString("checkdate", ""));
		int shown = ShadowDialog.getShownDialogs().size();
		Host.main();
		// The sleep and idle give the second activity's check time to run, so an unchanged dialog
		// count means it asked nothing.
		Thread.sleep(500);
		Host.idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		// A failed-download report, made directly through appUpdateCb, must offer cancel and
		// download-again buttons; the retry leads back to the installer.
		main.appUpdateCb.downloadCompleted(false, "broken", 1.1f);
		AlertDialog failed = (AlertDialog) Host.dialog("提示");
		assertEquals("取消", failed.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("重新下载", failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		Host.click(failed, DialogInterface.BUTTON_POSITIVE);
		installer(main);
	}

	private static WebView leave(String cachedate) {
		Host.prefs().edit().putString("cachedate", cachedate).commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		WebView web = Host.web(main.get());
		main.destroy();
		return web;
	}

	@Test
	public void newerClearCacheDateClearsCacheOnLeaving() throws Exception {
		// A stored cachedate later than the date the app clears against leaves the cache and
		// cachedate untouched. An earlier one clears both the WebView cache and the cache
		// directory, and moves cachedate to that date.
		WebView web = leave("2026-12-02");
		Thread.sleep(500);
		assertFalse(shadowOf(web).wasClearCacheCalled());
		assertEquals("2026-12-02", Host.prefs().getString("cachedate", ""));

		File cached = new File(Host.app().getCacheDir(), "page.html");
		Files.write(cached.toPath(), new byte[] { 1 });
		web = leave("2026-11-30");
		Host.waitFor(() -> "2026-12-01".equals(Host.prefs().getString("cachedate", "")));
		Host.idle();
		assertTrue(shadowOf(web).wasClearCacheCalled());
		assertFalse(cached.exists());
	}
}

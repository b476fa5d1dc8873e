/*
 * Checks the WebViewClient rules of MainActivity and SubActivity by calling the client's callbacks
 * directly. Links open a sub window, load in place or reload; CLOSEWINDOW links redirect or close
 * a sub window; the back key walks history; a load error shows a retry view. sub starts a
 * SubActivity and fills its shadow WebView history, and back sends one full key press. Results are
 * read from the loaded address, shadow WebView counters and view visibility.
 */
package com.FS.cartoolkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Links, the sub window's back key, load error: the WebView engine's part played here. */
@RunWith(RobolectricTestRunner.class)
public class WebClientTest {

	private static SubActivity sub(String... history) {
		SubActivity sub = Robolectric.buildActivity(SubActivity.class,
				new Intent(Host.app(), SubActivity.class).putExtra("URL", history[0])).setup().get();
		// Every address, including the first, is pushed onto the history, so the last one is the
		// current page.
		for (String url : history) {
			shadowOf(Host.web(sub)).pushEntryToHistory(url);
		}
		return sub;
	}

	private static void back(SubActivity sub) {
		sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	@Test
	public void linksOpenSubWindowLoadInPlaceOrReloadWithLoadingImage() {
		MainActivity main = Host.main();
		WebView web = Host.web(main);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://s/mobile/Detail?id=4");
		Intent sub = shadowOf(main).getNextStartedActivity();
		assertEquals(SubActivity.class.getName(), sub.getComponent().getClassName());
		assertEquals("http://s/mobile/Detail?id=4", sub.getStringExtra("URL"));
		// target=SELFWIN loads in the same view instead of opening a window.
		client.shouldOverrideUrlLoading(web, "http://s/mobile/List?target=SELFWIN");
		assertEquals("http://s/mobile/List?target=SELFWIN", Host.url(main));
		client.onPageFinished(web, Host.url(main));
		Host.idle();
		View loading = main.findViewById(R.id.imgLoading);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		// After onPageFinished the loading image is hidden; a REFRESH link must then reload once
		// and show it again.
		client.shouldOverrideUrlLoading(web, "http://s/mobile/List?REFRESH");
		Host.idle();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		assertEquals(View.VISIBLE, loading.getVisibility());
	}

	@Test
	public void closeWindowLinkFollowsExitFormAndStationLetterRules() {
		// The redirect targets below begin with this siteroot.
		Host.prefs().edit().putString("siteroot", "http://s/").commit();
		SubActivity sub = sub("http://s/mobile/StationLetterDetail?id=1");
		WebView web = Host.web(sub);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// From the station letter detail, ?1 goes to the letter list. From there, ?2 goes to
		// PersonCenter and clears history. From exitForm, ?3 finishes the window.
		client.shouldOverrideUrlLoading(web, "http://s/CLOSEWINDOW?1");
		Host.idle();
		assertEquals("http://s/mobile/StationLetter?target=SELFWIN", Host.url(sub));
		client.shouldOverrideUrlLoading(web, "http://s/CLOSEWINDOW?2");
		Host.idle();
		assertEquals("http://s/mobile/PersonCenter?target=SELFWIN", Host.url(sub));
		assertTrue(shadowOf(web).wasClearHistoryCalled());
		web.loadUrl("http://s/exitForm");
		client.shouldOverrideUrlLoading(web, "http://s/CLOSEWINDOW?3");
		Host.idle();
		assertTrue(sub.isFinishing());
	}

	@Test
	public void subWindowBackKeyRules() {
		SubActivity sub = sub("http://s/a", "http://s/b", "http://s/submitForm", "http://s/GetPepairecord",
				"http://s/c");
		ShadowWebView web = shadowOf(Host.web(sub));
		// With history a, b, submitForm, GetPepairecord, c: the first back calls goBack once and
		// the page's RefreshCurrPage. The second back lands on a and keeps the window, and the
		// third finishes it.
		back(sub);
		assertEquals(1, web.getGoBackInvocations());
		assertEquals("javascript:window.RefreshCurrPage()", web.getLastLoadedUrl());
		back(sub);
		assertEquals("http://s/a", Host.web(sub).getUrl());
		assertFalse(sub.isFinishing());
		back(sub);
		assertTrue(sub.isFinishing());

		SubActivity exit = sub("http://s/exitForm", "http://s/x");
		// On exitForm the back key finishes the window even with another address in the history.
		Host.web(exit).loadUrl("http://s/exitForm");
		back(exit);
		assertTrue(exit.isFinishing());
	}

	@Test
	public void loadErrorShowsRetryThatReloadsOnlineAndToastsOffline() {
		MainActivity main = Host.main();
		WebView web = Host.web(main);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP; the error must hide the WebView and show the
		// retry text with the p101 indicator.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://s/fail");
		TextView empty = main.findViewById(R.id.empty_view_text);
		ImageView indicator = main.findViewById(R.id.empty_view_indicator);
		assertEquals("内容加载失败,点击重新加载", empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(R.drawable.p101, shadowOf(indicator.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, web.getVisibility());

		// Online, a tap toasts a wait message and, after idle, reloads the failed address and
		// hides the indicator.
		empty.performClick();
		assertEquals("请稍后,正在加载", ShadowToast.getTextOfLatestToast());
		Host.idle();
		assertEquals("http://s/fail", Host.url(main));
		assertEquals(View.GONE, indicator.getVisibility());

		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", "http://s/fail");
		assertEquals(View.VISIBLE, indicator.getVisibility());
		// Offline, the tap must toast the check-network message instead.
		Host.offline();
		empty.performClick();
		assertEquals("加载失败,请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Drives the main screen's JavaScript bridge (MAINOS and wirelessSetting) and its alert and
 * confirm handlers as the page would. Each test checks the stored setting, the dialog, the started
 * intent or the javascript: URL that the app loads back into the page. Tests that need push use
 * Host.boundMain and a live site server, and tearDown stops the push task after each one.
 */
package com.FS.cartoolkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Toast;

import com.android.internal.view.menu.MenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The page's calls on MAINOS and wirelessSetting, and its alert and confirm. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

	@After
	public void tearDown() {
		// Stops the push thread left by boundMain, so it cannot deliver into the next test.
		Host.stopPush();
	}

	private void pushReachesPage(MainActivity main, String user) throws Exception {
		Host.bridge(main).RegisterPush(new int[] { 800 });
		Host.post("push?userid=" + user, "080000to " + user + "\n");
		// Passes only when the push task fetched the message for this user and the page received
		// it as a CheckPush call, within the roughly 10 s that waitFor allows.
		Host.waitFor(() -> ("javascript:CheckPush(800,\"to " + user + "\");").equals(Host.url(main)));
	}

	@Test
	public void setServerAddressStoresSiteAndHandsStoredUserToPush() throws Exception {
		MainActivity main = Host.boundMain().get();
		Host.prefs().edit().putString("USERID", "u7").commit();
		Host.bridge(main).SetServerAddress("http://other/");
		assertEquals("http://other/", Host.prefs().getString("siteroot", ""));
		// firstPage is rebuilt from the new root, i.e. the root plus mobile/Index.
		assertEquals("http://other/mobile/Index", main.firstPage);
		// The stored user id reaches the push task without being set again.
		pushReachesPage(main, "u7");
	}

	@Test
	public void userSettingsAreStoredAndReadBack() throws Exception {
		MainActivity main = Host.boundMain().get();
		BaseActivity.JavaScriptMainInterface os = Host.bridge(main);
		// The default type is user until the page asks for the merchant type.
		assertEquals("user", os.GetVersionType());
		os.SetVersionTypeOther();
		assertEquals("other", os.GetVersionType());
		os.SetVersionType();
		assertEquals("user", os.GetVersionType());
		// With no number stored, the getter returns an empty string.
		assertEquals("", os.GetPhoneNumber());
		os.SetPhoneNumber("13800000000");
		assertEquals("13800000000", os.GetPhoneNumber());
		WebView web = Host.web(main);
		// Reports the WebView's size as "width,height".
		assertEquals(web.getWidth() + "," + web.getHeight(), os.GetScreenSize());
		os.SetUserID("u8");
		assertEquals("u8", os.GetUserID());
		pushReachesPage(main, "u8");
	}

	@Test
	public void replyDialogSendsTypedTextEscaped() {
		MainActivity main = Host.main();
		// Idled so that the dialog, which the bridge call posts to the UI thread, is actually
		// shown before the lookup.
		Host.bridge(main).ShowReply("draft");
		Host.idle();
		Dialog dialog = Host.dialog("发表回复");
		EditText text = dialog.findViewById(R.id.TextReply);
		assertEquals("draft", text.getText().toString());
		text.setText("it's \\ok");
		Host.click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The typed text it's \ok comes back as TextBack('it\'s \\ok'): each quote and backslash
		// gets a backslash, so the string stays inside the single-quoted JavaScript literal.
		assertEquals("javascript:TextBack('it\\'s \\\\ok');", Host.url(main));
	}

	@Test
	public void datePickerOpensAtDateAndSendsChosenDateOneBased() {
		MainActivity main = Host.main();
		Host.bridge(main).ShowDatePicker(2026, 12, 18);
		Host.idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof DatePickerDialog).findFirst().get();
		assertEquals(2026, dialog.getDatePicker().getYear());
		// The page passes month 12, one-based, and the picker shows 11, zero-based.
		assertEquals(11, dialog.getDatePicker().getMonth());
		assertEquals(18, dialog.getDatePicker().getDayOfMonth());
		dialog.updateDate(2027, 0, 5);
		Host.click(dialog, DialogInterface.BUTTON_POSITIVE);
		// Picking month 0 reports month 1, so the page always sees one-based months.
		assertEquals("javascript:void(SetDate(2027,1,5))", Host.url(main));
	}

	@Test
	public void callNumberOpensDialer() {
		MainActivity main = Host.main();
		Host.bridge(main).CallNumber("10086");
		Host.idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals(Uri.parse("tel:10086"), call.getData());
	}

	@Test
	public void alertToastIsLongOnlyForLong() {
		MainActivity main = Host.main();
		Host.bridge(main).GetAlert("long one", "long");
		// Only the word "long" selects the long toast; "SHORT" below gives the short one.
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		Host.bridge(main).GetAlert("short one", "SHORT");
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void refreshViewAndMenuItemReload() {
		MainActivity main = Host.main();
		WebView web = Host.web(main);
		Host.bridge(main).RefreshView();
		Host.idle();
		// The bridge call reloads once, and the settings menu item makes the second reload.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		Menu menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		assertTrue(menu.performIdentifierAction(R.id.menu_settings, 0));
		assertEquals(2, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void recordsToFileAndPlaysItAndSiteAudio() {
		MainActivity main = Host.main();
		String file = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audiorecordtest.3gp";
		String site = "http://localhost:18080/audio/voice.amr";
		// ShadowMediaPlayer accepts only data sources registered like this, one for the recording
		// file and one for the site audio URL.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main.getApplicationContext(), Uri.parse(site)),
				new ShadowMediaPlayer.MediaInfo());
		List<MediaPlayer> players = new ArrayList<>();
		// Collects every player the app creates, in order, so each can be checked later.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		BaseActivity.JavaScriptMainInterface os = Host.bridge(main);
		// Stopping playback and recording with neither running must not throw.
		os.PlayStop();
		os.StopRec();
		os.StartRec();
		os.StopRec();
		os.PlayRec();
		Host.idle();
		// The first player plays the file that the recording was written to.
		assertEquals(DataSource.toDataSource(file), shadowOf(players.get(0)).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		os.PlayStop();
		os.PlayAudio("audio/voice.amr");
		Host.idle();
		// Playing site audio ends the running player and starts a new one with the relative path
		// on the site root.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
		os.PlayAudio("audio/voice.amr");
		Host.idle();
		// A second PlayAudio call ends the audio that is playing.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void noNetworkPromptOpensWifiSettings() {
		// Taken offline before the screen opens, so creation itself shows the network prompt.
		Host.offline();
		MainActivity main = Host.main();
		Dialog prompt = Host.dialog("网络提示信息");
		Host.click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		((BaseActivity.JavascriptWirelessInterface) shadowOf(Host.web(main))
				.getJavascriptInterface("wirelessSetting")).openWirelessSetting();
		// The page's wirelessSetting call shows the same network prompt again.
		assertEquals("网络提示信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void pageAlertAndConfirmAnswerThePage() {
		MainActivity main = Host.main();
		WebView web = Host.web(main);
		List<JsResult> confirmed = new ArrayList<>();
		// Three separate results, so the list shows which of them were confirmed.
		JsResult ok = new JsResult(confirmed::add), no = new JsResult(confirmed::add), yes = new JsResult(confirmed::add);
		shadowOf(web).getWebChromeClient().onJsAlert(web, "u", "hello", ok);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// An alert is shown as a dialog with this title, and its positive button confirms it.
		assertEquals("提示：", shadowOf(alert).getTitle().toString());
		Host.click(alert, DialogInterface.BUTTON_POSITIVE);
		shadowOf(web).getWebChromeClient().onJsConfirm(web, "u", "sure?", no);
		// On a confirm dialog the neutral button cancels, and the positive one below confirms.
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEUTRAL);
		shadowOf(web).getWebChromeClient().onJsConfirm(web, "u", "sure?", yes);
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Only the alert and the accepted confirm were confirmed; the declined one was cancelled.
		assertEquals(List.of(ok, yes), confirmed);
		assertTrue(shadowOf(no).wasCancelled());
	}
}

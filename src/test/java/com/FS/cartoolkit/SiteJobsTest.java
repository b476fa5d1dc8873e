/*
 * Checks MainActivity's photo upload, audio upload and image viewer against the local site. A test
 * follows a special link and plays the camera or crop part where one is needed. It then reads the
 * app's report of the site's answer from the javascript: addresses the app loads. setUp registers
 * MediaScanner under MediaStore's authority, starts the site, stores user u15 and opens the
 * activity, so each upload must carry that user. The helpers trigger a job, write the picture
 * where the camera was asked to, and split a reported answer into its comma-separated fields.
 */
package com.FS.cartoolkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.FS.cartoolkit.showImage.ShowWebImageActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** Photo upload, audio upload and the image viewer, through the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiteJobsTest {
	/**
	 * The photo's bytes; the uploaded file, fetched back from the site, must equal them.
	 */
	private static final byte[] PICTURE = "picture bytes".getBytes(StandardCharsets.UTF_8);
	private MainActivity main;

	/** The media scanner's part, which Robolectric leaves out: a scanned file keeps its file address. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Answers every method the same way: arg is taken as a file path and returned as a
			// file Uri under EXTRA_STREAM.
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		// nothing else of the media provider is used
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		SiteServer.start();
		Host.prefs().edit().putString("USERID", "u15").commit();
		main = Host.main();
	}

	private void follow(String link) {
		WebView web = Host.web(main);
		// Hands the link to the page's WebViewClient as if the page had navigated there, so the
		// app's link rules start the job.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	/** The camera's part: the picture lands where the chooser's camera intent asked. */
	private Intent takePhoto() throws Exception {
		Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser's first initial intent is the camera request, whose EXTRA_OUTPUT names the
		// file the picture must be written to.
		Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(out.getPath()).toPath(), PICTURE);
		return chooser;
	}

	private static String[] answer(List<String> urls, String call) {
		// Takes the first address starting with call, drops call and the closing two characters,
		// then splits on commas. For example, X("a,u15,N,PIC") with call X(" gives four fields.
		// get() throws when nothing matches.
		String js = urls.stream().filter(u -> u.startsWith(call)).findFirst().get();
		return js.substring(call.length(), js.length() - 2).split(",");
	}

	@Test
	public void photoIsPostedWithUserAndAnswerReachesPageOrFrame() throws Exception {
		follow("http://localhost:18080/mobile/Photos/Upload");
		shadowOf(main).receiveResult(takePhoto(), Activity.RESULT_OK, null);
		List<String> urls = Host.loadsUntil(main, "javascript:GetIsPicUploads(\"end\")");
		assertEquals("javascript:GetIsPicUploads(\"begin\")", urls.get(0));
		String[] fields = answer(urls, "javascript:SetResultForHiddenValue(\"");
		assertEquals("u15", fields[1]);
		assertEquals("PIC", fields[3]);
		// fields[0] is the saved upload's address on the site; fetching it must give the picture
		// back byte for byte.
		assertArrayEquals(PICTURE, new URL(fields[0]).openStream().readAllBytes());
		assertEquals("ok", Host.bridge(main).GetLastImageData());

		follow("http://localhost:18080/mobile/Photos/CROP?frame=Y");
		// This time the camera result leads to a crop request, and only the crop result starts the
		// upload. The answer then goes to the frmUpload frame with Y as its frame field.
		shadowOf(main).receiveResult(takePhoto(), Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, null);
		urls = Host.loadsUntil(main, "javascript:GetIsPicUploads(\"end\")");
		assertEquals("Y", answer(urls, "javascript:window.frames['frmUpload'].SetResultForHiddenValue(\"")[2]);
	}

	@Test
	public void badAnswerToastsUploadFailedAndEndsLoading() throws Exception {
		// A second server on a free port that answers each request with its own query text, so the
		// followed link chooses the upload answer.
		HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		site.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			byte[] answer = ex.getRequestURI().getQuery().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		site.start();
		// A single word and a two-field list are both bad answers; each must toast 上传失败 and still
		// reach the end marker.
		for (String answer : new String[] { "error", "e,r" }) {
			follow("http://localhost:" + site.getAddress().getPort() + "/Photos?" + answer);
			shadowOf(main).receiveResult(takePhoto(), Activity.RESULT_OK, null);
			Host.loadsUntil(main, "javascript:GetIsPicUploads(\"end\")");
			assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		}
		// Two toasts in all, so each bad answer toasted exactly once.
		assertEquals(2, ShadowToast.shownToastCount());
		site.stop(0);
	}

	@Test
	public void recordingIsPostedAndAnswerReachesPageOrFrame() throws Exception {
		byte[] voice = "voice bytes".getBytes(StandardCharsets.UTF_8);
		// The recording must sit in audiorecordtest.3gp under external storage before the link is
		// followed, since the upload posts that file with no further step.
		Files.write(new File(Environment.getExternalStorageDirectory(), "audiorecordtest.3gp").toPath(), voice);
		follow("http://localhost:18080/mobile/Audio/Upload");
		String[] fields = answer(Host.loadsUntil(main, "javascript:window.SetResultForAudioValue("),
				"javascript:window.SetResultForAudioValue(\"");
		assertEquals("u15", fields[1]);
		assertEquals("AUDIO", fields[3]);
		assertArrayEquals(voice, new URL(fields[0]).openStream().readAllBytes());
		follow("http://localhost:18080/mobile/Audio/Upload?frame=Y");
		// With frame=Y, the only check is that the frame's audio call is reached.
		Host.loadsUntil(main, "javascript:window.frames['frmUpload'].SetResultForHiddenAudioValue(");
	}

	@Test
	public void openImageShowsSitePictureAndItsAddress() throws Exception {
		Host.prefs().edit().putString("siteroot", "http://localhost:18080/").commit();
		// openImage must join the stored siteroot with the relative path.
		Host.bridge(main).openImage("images/car.png");
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("http://localhost:18080/images/car.png", open.getStringExtra("image"));
		ShowWebImageActivity viewer = Robolectric.buildActivity(ShowWebImageActivity.class, open).setup().get();
		TextView address = viewer.findViewById(R.id.show_webimage_imagepath_textview);
		assertEquals("http://localhost:18080/images/car.png", address.getText().toString());
		ImageView image = viewer.findViewById(R.id.show_webimage_imageview);
		// The viewer loads the picture on its own, so the test waits for a drawable; 32 is the
		// expected width of the served picture.
		Host.waitFor(() -> image.getDrawable() != null);
		assertEquals(32, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}
}

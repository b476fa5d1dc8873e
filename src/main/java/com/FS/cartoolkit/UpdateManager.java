/*
 * Checks a server JSON file for a newer version, downloads the package into the app's private
 * files, and launches the installer. Checking and downloading each run on a new thread. Every
 * callback is posted to the main looper, so callers may touch UI. newVersionCode is shared between
 * the two: downloadCompleted reports whatever the last checkUpdate parsed, or 0 if none ran.
 */
package com.FS.cartoolkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.FS.cartookit.util.NetHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查新版本、下载并安装
 */
public class UpdateManager {

	public interface UpdateCallback {
		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);

		void downloadProgressChanged(int progress);

		void downloadCompleted(Boolean sucess, CharSequence errorMsg,
				Float newVersionCode);

		void downloadCanceled();
	}

	private static final String APK_NAME = "cartoolkit.apk";
	private Context context;
	private UpdateCallback callback;
	/**
	 * Bound to the main looper rather than the creating thread, so the callbacks run on the UI
	 * thread even when this object is built elsewhere.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Written by the check thread and read when the download result is posted, so call checkUpdate
	 * before downloadPackage for the reported version to be meaningful.
	 */
	private Float newVersionCode = 0f;

	public UpdateManager(Context context, UpdateCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	// 读取服务器上的版本文件: [{"verCode":"1.1","updateInfo":"...","clearCache":"yyyy-MM-dd"}]
	public void checkUpdate(final Float current, final String verjsonAddr) {
		new Thread() {
			@Override
			public void run() {
				// These defaults are what the callback gets on any failure: the fetch, the parse,
				// or a missing verCode all report no update with empty info.
				boolean hasUpdate = false;
				String updateInfo = "";
				try {
					JSONArray array = new JSONArray(
							NetHelper.httpStringGet(verjsonAddr));
					JSONObject obj = array.getJSONObject(0);
					// Versions compare as floats, so "1.10" parses to 1.1 and counts as lower than
					// "1.9".
					newVersionCode = Float.parseFloat(obj.getString("verCode"));
					// optString leaves info empty when updateInfo is missing, without failing the
					// check.
					updateInfo = obj.optString("updateInfo");
					hasUpdate = newVersionCode > current;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into finals so the posted Runnable can capture them.
				final boolean result = hasUpdate;
				final String info = updateInfo;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.checkUpdateCompleted(result, info);
					}
				});
			}
		}.start();
	}

	// 下载安装包到程序目录
	public void downloadPackage(final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					// The length is -1 when the server sends no length, which makes progress stay
					// at 0.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(getApkFile());
					byte[] buffer = new byte[8192];
					int count, total = 0, last = -1;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
						total += count;
						// Whole percent of bytes received. For example, 10,000 of 1,000,000 bytes
						// gives 1.
						final int progress = length > 0 ? total * 100 / length : 0;
						// Posts only when the percent changes, so the UI gets at most about 101
						// updates instead of one per 8 KB read.
						if (progress != last) {
							last = progress;
							handler.post(new Runnable() {
								@Override
								public void run() {
									callback.downloadProgressChanged(progress);
								}
							});
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// The file sits in private app storage, so it is made world-readable for the
					// installer, a separate app, to open it through the file Uri.
					getApkFile().setReadable(true, false);
					postCompleted(true, null);
				} catch (Exception e) {
					// Any failure in connecting, reading or writing ends here, and the exception
					// text becomes the error message.
					postCompleted(false, e.toString());
				}
			}
		}.start();
	}

	private void postCompleted(final boolean sucess, final String errorMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.downloadCompleted(sucess, errorMsg, newVersionCode);
			}
		});
	}

	/**
	 * Always the same path, so a new download overwrites the previous package.
	 */
	private File getApkFile() {
		return new File(context.getFilesDir(), APK_NAME);
	}

	// 启动安装程序
	public void update() {
		// Expects downloadPackage to have completed; it opens whatever file is at the package
		// path.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getApkFile()),
				"application/vnd.android.package-archive");
		// Needed because the context may not be an activity, and starting an activity from one
		// that isn't requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

/*
 * Holds two network helpers. One reports whether the device has a connected network at all; the
 * other runs a blocking HTTP GET and returns the response body as UTF-8 text, so it must be called
 * off the main thread.
 */
package com.FS.cartookit.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具
 */
public class NetHelper {

	// 是否有已连接的网络
	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, and the line below treats that as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// GET请求，返回UTF-8文本
	public static String httpStringGet(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The bytes are gathered in 4 KB reads and decoded only once they are complete, so a
			// multi-byte UTF-8 character split across two reads still decodes correctly.
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			// Runs after a normal return and after any thrown IOException, so the connection is
			// released either way.
			conn.disconnect();
		}
	}
}

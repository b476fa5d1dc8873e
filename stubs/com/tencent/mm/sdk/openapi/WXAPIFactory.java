/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	static final String WX_PACKAGE = "com.tencent.mm";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			// opens WeChat when it is installed
			@Override
			public boolean openWXApp() {
				Intent launch = context.getPackageManager()
						.getLaunchIntentForPackage(WX_PACKAGE);
				if (launch == null) {
					return false;
				}
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(launch);
				return true;
			}

			// hands the request's fields to WeChat
			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setPackage(WX_PACKAGE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("appId", registered);
				intent.putExtra("transaction", req.transaction);
				intent.putExtra("scene", req.scene);
				intent.putExtra("title", msg.title);
				intent.putExtra("description", msg.description);
				intent.putExtra("thumbData", msg.thumbData);
				if (msg.mediaObject instanceof WXTextObject) {
					intent.putExtra("text", ((WXTextObject) msg.mediaObject).text);
				} else if (msg.mediaObject instanceof WXImageObject) {
					intent.putExtra("imageUrl", ((WXImageObject) msg.mediaObject).imageUrl);
				} else if (msg.mediaObject instanceof WXWebpageObject) {
					intent.putExtra("webpageUrl", ((WXWebpageObject) msg.mediaObject).webpageUrl);
				}
				context.startActivity(intent);
				// Always answers true without checking the request; the WeChat SDK's sendReq
				// validates the message first, for example the thumbnail size, and returns false
				// when the check fails.
				return true;
			}
		};
	}
}

/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean openWXApp();

	boolean sendReq(SendMessageToWX.Req req);
}

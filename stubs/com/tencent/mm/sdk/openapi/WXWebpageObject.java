/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), which no registry serves under this package.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}

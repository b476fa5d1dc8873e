/*
 * Callback from the SMS service with a code and a message.
 */
package com.FS.cartoolkit;

/**
 * 短信服务的消息回调，返回true表示已处理
 */
public interface OnMessageListener {
	boolean OnMessage(String code, String msg);
}

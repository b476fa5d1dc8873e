/*
 * Command that the page sends through the JavaScript bridge.
 */
package com.FS.cartoolkit;

/**
 * 页面通过JS接口发给程序的命令
 */
public interface OnWebCommand {
	void OnCmd(String cmd, String page);
}

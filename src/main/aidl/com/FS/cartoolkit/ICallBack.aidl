package com.FS.cartoolkit;

interface ICallBack {
	boolean OnMessage(String code, String msg);
	void SetFilterCodes(in int[] codes);
	int[] GetFilterCodes();
}

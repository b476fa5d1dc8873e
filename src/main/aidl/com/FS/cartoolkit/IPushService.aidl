package com.FS.cartoolkit;

import com.FS.cartoolkit.ICallBack;

interface IPushService {
	void registerCallback(ICallBack cb);
	void unregisterCallback(ICallBack cb);
	void SetUserID(String userid);
	void RaiseEvent(int code, String Msg, String notifyText);
}

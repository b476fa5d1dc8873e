/*
 * Shows a web page whose address arrives in the "URL" extra, inside UI set up by BaseActivity, and
 * calls bindService two seconds after the load starts. The back key follows URL rules: an
 * "exitForm" page closes the window through mHandler, a "submitForm" page behind the current one
 * is skipped by going back three entries, and returning to a "GetPepairecord" page asks for a
 * refresh.
 */
package com.FS.cartoolkit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebBackForwardList;

public class SubActivity extends BaseActivity {
	
	private String url="";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sub);
		super.InitUI();
		url=this.getIntent().getStringExtra("URL");
		mainWeb.loadUrl(url);
		// bindService runs 2000 ms after the page load has been started, not after it has
		// finished.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				bindService();
			}
		}, 2000);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 在webview中点击返回按钮时
			// Inherited state is reset before any back navigation below.
			checkUrl = "";
			goBackFlag = true;
			System.out.println("mainWeb.getUrl():" + mainWeb.getUrl());
			// Anywhere in the current URL, "exitForm" clears the history and posts FINISH instead
			// of going back.
			if(mainWeb.getUrl()!=null&&mainWeb.getUrl().lastIndexOf("exitForm")>-1){
				mainWeb.clearHistory();
				Message msgUp = mHandler.obtainMessage(FINISH, 1, 1,"关闭窗口");
				mHandler.sendMessage(msgUp);
			}else{
				if (mainWeb.canGoBack()) {// 如果当前的WebView控件能找到历史，则返回此页面
					String historyUrl="";
					WebBackForwardList mWebBackForwardList = mainWeb.copyBackForwardList();
					// At index 0 there is no earlier entry to inspect, so historyUrl stays empty.
					if(mWebBackForwardList.getCurrentIndex() > 0){
						historyUrl = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex()-1).getUrl();
						System.out.println("historyUrl:"+historyUrl);
						// For example, with history A, B, submitForm, C and current index 3, the
						// previous entry matches, and going back 3 entries lands on A at index 0.
						if(historyUrl.lastIndexOf("submitForm")>-1&&mWebBackForwardList.getCurrentIndex()>=3){
							//后退3个页面 
							mainWeb.goBackOrForward(-3);
							return true;
						}
					}				
					
					mainWeb.goBack();
					// Checks the page that was just returned to; a match posts SetREFRESH.
					if(historyUrl.lastIndexOf("GetPepairecord")>-1){
						Message msgR = mHandler.obtainMessage(SetREFRESH, 1, 1,"");
						mHandler.sendMessage(msgR);
					}			
				} else {
					// With no history left, the base class handles the back key.
					result = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}

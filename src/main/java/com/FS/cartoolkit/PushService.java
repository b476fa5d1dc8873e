/*
 * Keeps one long-lived HTTP connection to a push endpoint open while clients are bound, reads it
 * line by line on an AsyncTask thread, and hands each parsed message to the remote ICallBack
 * clients whose filter codes match, posting a status-bar notification when the line's flag asks
 * for one. onBind starts the task on the first bind that finds the network up, and onUnbind clears
 * run and cancels the task once the bind count falls to zero. Binder threads and the reader share
 * run, Userid, ReConnect and handlers; a new user id sets ReConnect so the reader reopens the
 * connection with it. An SMS receiver stays registered for the whole life of the service.
 */
package com.FS.cartoolkit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;
import android.webkit.WebView;

import com.FS.cartookit.util.NetHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushService extends Service {

	/**
	 * Same preference file name that SplashActivity uses; a stored "ServiceRoot" entry here
	 * overrides the root taken from resources.
	 */
	private static final String PreferName = "CARTOOKIT_PREFERENCE";
	/**
	 * Checked by both loops in doInBackground; volatile because onUnbind clears it on another
	 * thread.
	 */
	private volatile boolean run = true;
	private AsyncPush push = null;
	private volatile String Userid = "";
	/**
	 * Set by SetUserID and checked by the reader after each line, which then drops that line and
	 * reconnects with the new Userid.
	 */
	private volatile boolean ReConnect = false;
	/**
	 * Copy-on-write, so the reader can iterate while binder threads add or remove callbacks, and
	 * can remove a dead callback inside its own loop.
	 */
	private List<ICallBack> handlers=new CopyOnWriteArrayList<ICallBack>();
	private SharedPreferences refer = null;
	private NotificationManager notificationManager;
	private CarToolTik_SMS_Receiver smsReceiver;
	/**
	 * Counts onBind and onUnbind calls; when it falls to zero or below, the push task is stopped.
	 */
	private int bindCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		refer = this.getSharedPreferences(PreferName, MODE_PRIVATE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		IntentFilter dynamic_filter=new IntentFilter(); 
		dynamic_filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		smsReceiver=new CarToolTik_SMS_Receiver();      
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the service.
		this.registerReceiver(smsReceiver,dynamic_filter); 
	}

	public class LocalBinder extends Binder {
		public PushService getService() {
			return PushService.this;
		}
	}
	
	/**
	 * If the network is down at this bind, push stays null and a later bind tries again. Every
	 * bind returns a fresh stub, but all of them act on the same shared fields.
	 */
	public IBinder onBind(Intent intent) {
		bindCount+=1;
		if (push == null && NetHelper.checkNetWorkStatus(this)) {
			run = true;
			push = new AsyncPush();
			push.execute("");
		}
		return new PushServiceImpl();
	}
	
	// 当最后一个客户端解除绑定时停止推送任务
		@Override
		public boolean onUnbind(Intent intent) {
			bindCount-=1;
			if(bindCount<=0){
				if(push!=null){
					// Cleared before cancelling so both loops exit at their next check; a readLine
					// that is already blocked must return first.
					run = false;
					push.cancel(true);
					push = null;
				}
			}
			return false;
		}
		
		@Override
		public void onRebind(Intent intent) {
		}
	
	@Override
	public void onDestroy() {
		this.unregisterReceiver(smsReceiver);
		System.out.println("服务销毁");
		super.onDestroy();
	}
	
	private class PushServiceImpl extends IPushService.Stub {
		//注册事件
		@Override
		public void registerCallback(ICallBack cb) throws RemoteException {
			handlers.add(cb);			
		}

		//解除注册事件
		@Override
		public void unregisterCallback(ICallBack cb) throws RemoteException {
			if(handlers.contains(cb)){
				handlers.remove(cb);
			}			
		}

		@Override
		public void SetUserID(String userid) throws RemoteException {
			// An empty id is ignored and the same id changes nothing. For example, with Userid ""
			// a call with "42" stores "42" and sets ReConnect; a second call with "42" leaves both
			// as they are.
			if (!userid.equals("")) {
				if (!Userid.equals(userid)) {
					Userid = userid;
					ReConnect = true;
				}
			}
		}

		@Override
		public void RaiseEvent(int code, String Msg, String notifyText)
				throws RemoteException {
			// Each matching callback overwrites this flag, so only the last match decides. If A
			// returns true and B returns false, the notification is still shown.
			boolean handled = false;
			for(ICallBack callBack:handlers){
				// A callback receives the message at most once, because the scan stops at its
				// first matching code.
				int[] codes=callBack.GetFilterCodes();
				for(int i=0;i<codes.length;i++){
					if(codes[i]==code){
						handled=callBack.OnMessage(String.valueOf(code), Msg);
						break;
					}
				}
			}
			if (!handled){
				// Fallback notification with page index 1 when no callback claimed the event.
				showNotification(notifyText, Msg,String.valueOf(code),1);
			}
		}
	}

	class AsyncPush extends AsyncTask<String, WebView, String> {
		@Override
		protected String doInBackground(String... params) {
			// Each pass opens one connection; when the stream ends, fails or a reconnect is
			// requested, the connection is reopened straight away for as long as run is true.
			while (run) {
				try {
					// Cleared before the URL is built, so only an id change made after this point
					// forces another reconnect.
					ReConnect = false;
					String serviceRoot = getString(R.string.ServiceRoot);
					if (refer.contains("ServiceRoot")) {
						serviceRoot = refer.getString("ServiceRoot",
								serviceRoot);
					}
					// The path is appended directly to the root, so the root must end with a slash
					// to form a valid URL.
					URL url = new URL(
							serviceRoot
									+ "service1.asmx/PushMessage?userid="
									+ Userid);
					System.out.println(url);
					try {
						HttpURLConnection urlConn = (HttpURLConnection) url
								.openConnection();
						InputStreamReader in = new InputStreamReader(
								urlConn.getInputStream());
						BufferedReader buffer = new BufferedReader(in);
						while (run) {
							String inputLine = buffer.readLine();
							// A null line means the server closed the stream, which ends this
							// connection and leads to a reconnect.
							if (inputLine != null) {
								if (ReConnect) {
									ReConnect = false;
									break;
								}
							} else {
								break;
							}
							try {
								System.out.println("值:" + inputLine);
								// A line is a 4-digit code, one flag char, one page digit, then
								// the message and an optional tab plus notification text. For
								// example, "07001" + "2" + "hi\tNew" gives code "0700", flag "1",
								// page 2, msg "hi", notifyText "New". Lines of 4 chars or fewer
								// are ignored; other malformed lines throw into the catch below,
								// and reading goes on.
								if (inputLine.length() > 4) {
									// 0700 1 0 bodystr // 0700 0 0 bodystr
									String code = inputLine.substring(0, 4);									
									String flag = inputLine.substring(4, 5);
									int page = Integer.parseInt(inputLine
											.substring(5, 6));
									String data = inputLine.substring(6);
									String[] stringArray = data.split("\t");
									String msg = stringArray[0];
									String notifyText = "";
									if (stringArray.length > 1) {
										notifyText = stringArray[1];
									}
									int icode = Integer.parseInt(code);
									// Code 9999 is neither dispatched nor notified.
									if(icode!=9999){
										boolean handled=false;
										for(ICallBack handler:handlers){
											try{
												int[] codes=handler.GetFilterCodes();
												for(int j=0;j<codes.length;j++){
													System.out.println(codes[j]+":"+icode);
													if(codes[j]==icode){
														handled=handler.OnMessage(code,msg);
														System.out.println("匹配成功");
														break;
													}
												}
											}catch(DeadObjectException de){
												handlers.remove(handler);
											}
										}
										System.out.println("handled:"+handled);
										System.out.println("flag:"+flag);
										// Unlike RaiseEvent, this depends only on the flag and not
										// on whether a callback handled the message.
										if (flag.trim().equals("1")) {
											System.out.println("用户通知窗口");
											showNotification(notifyText, msg,
													code, page);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						in.close();
						urlConn.disconnect();
					} catch (IOException ioe) {
						System.out.println("连接中断...");
						ioe.printStackTrace();
					}
				} catch (MalformedURLException me) {
					System.out.println("无效的URL...");
					me.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Builds an auto-cancel notification that opens MainActivity with FLG=1 and the page, message
	 * and code as extras. The fixed id 2 replaces any earlier notification, and
	 * FLAG_UPDATE_CURRENT with request code 0 refreshes the pending intent's extras to the latest
	 * ones.
	 */
	private void showNotification(String msg, String Message, String Code,
			int pageindex) {
		System.out.println("用户开始接收通知");
		Notification notification = new Notification(R.drawable.ic_launcher,
				"你有新的消息", System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("FLG", 1);
		intent.putExtra("INDEX", pageindex);
		intent.putExtra("Message", Message);
		intent.putExtra("Code", Code);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// msg becomes the visible text, while Message travels only in the intent extras.
		notification.setLatestEventInfo(this, "百车易", msg,
				contentIntent);
		// 向通知栏发送消息，
		// 参数：1.唯一的通知标识；2.通知消息。
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;
		notificationManager.notify(2, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service if it is killed while started.
		return START_STICKY;
	}
}

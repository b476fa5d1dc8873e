/*
 * Started service that turns two kinds of start request, selected by the "Message" extra, into
 * either a call on a listener or a status-bar notification. A client binds, gets the instance from
 * LocalBinder and sets the listener; onStart then offers each message to that listener first.
 */
package com.FS.cartoolkit;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class SMSService  extends Service{
	private LocalBinder myBinder = new LocalBinder();
	/**
	 * Set by a bound client; while it is null, every message falls through to a notification.
	 */
	public OnMessageListener onMessage;  
	private NotificationManager notificationManager;

	@Override
    public void onCreate() {
		super.onCreate();
		notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	}

	public void setOnMessageListener(OnMessageListener onMessageListener) {  
        this.onMessage = onMessageListener;  
    }
	
	@Override
    public void onStart(Intent intent, int startId) {
		super.onStart(intent,startId);
		String msg=intent==null?null:intent.getStringExtra("Message");
		if(msg!=null&&msg.equals("NewWZ")){
			// The user is notified only when no listener is set or the listener returns false.
			if(onMessage==null||!onMessage.OnMessage("0902","")){
				showMessage("你有新的违章信息");
			}
		}else if(msg!=null&&msg.equals("RegisterCode")){
			String code=intent.getStringExtra("Code");
			if(onMessage==null||!onMessage.OnMessage("0901", code)){
				showNotification("你的验证码是:"+code, code, "0901");
			}
		}
	}
	
	@Override  
    public IBinder onBind(Intent intent) {  
        return myBinder;  
    }
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is not called for later binds.
		return false;
	}
	
	@Override
	public void onRebind(Intent intent) {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class LocalBinder extends Binder {
		public SMSService getService() {  
            return SMSService.this;  
        }  
    }
	
	/**
	 * Has no content intent, so tapping it opens nothing. It uses id 2, the same id as the other
	 * notifications in this app, so one replaces another.
	 */
	private void showMessage(String msg) {
		Notification notification=new Notification(R.drawable.ic_launcher,"你有新的消息",System.currentTimeMillis());
 		notification.flags=Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this,"车管家",msg,null);
 		//向通知栏发送消息，
		//参数：1.唯一的通知标识；2.通知消息。
		notificationManager.notify(2, notification);
	}
	
	/**
	 * Like PushService's notification but without the INDEX extra and without the sound or
	 * vibration defaults.
	 */
	private void showNotification(String msg, String Message, String Code) {
		Notification notification=new Notification(R.drawable.ic_launcher,"你有新的消息",System.currentTimeMillis());
 		notification.flags=Notification.FLAG_AUTO_CANCEL;
 		Intent intent=new Intent(this,MainActivity.class);
 		intent.putExtra("FLG", 1);
 		intent.putExtra("Message", Message);
 		intent.putExtra("Code", Code);
 		PendingIntent contentIntent=PendingIntent.getActivity(this,0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
 		notification.setLatestEventInfo(this,"百车易",msg,contentIntent);
 		//向通知栏发送消息，
		//参数：1.唯一的通知标识；2.通知消息。
		notificationManager.notify(2, notification);
	}
}

/*
 * Checks that push messages and incoming SMS reach the page through javascript: calls or become
 * notifications. Pushes come first through the bound IPushService binder and then as lines queued
 * on the local site. An SMS arrives as a real SMS_RECEIVED broadcast, and the test hands the
 * service start that the broadcast causes to Host.sms itself. Every test ends with Host.stopPush.
 */
package com.FS.cartoolkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Push through the bound service and the site's stream, SMS. */
@RunWith(RobolectricTestRunner.class)
public class PushSmsTest {

	@After
	public void tearDown() {
		Host.stopPush();
	}

	private static Notification notification() throws InterruptedException {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits until a notification is posted, then returns the first one listed.
		Host.waitFor(() -> shadowOf(nm).getAllNotifications().size() > 0);
		return shadowOf(nm).getAllNotifications().get(0);
	}

	private static String text(Notification n) {
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void registeredPushReachesPageAndFlagOneNotifies() throws Exception {
		Host.prefs().edit().putString("USERID", "u21").commit();
		MainActivity main = Host.boundMain().get();
		Host.bridge(main).RegisterPush(new int[] { 700 });
		Host.push.onUnbind(null);
		IPushService.Stub.asInterface(Host.push.onBind(null)).RaiseEvent(700, "raised", "");
		Host.idle();
		assertEquals("javascript:CheckPush(700,\"raised\");", Host.url(main));
		Thread.sleep(1500);
		// Lines follow SiteServer's CCCCFPmsg[\tnotifyText] form. The second line, code 0700 with
		// message new "order" and a notify text, must reach the page with its quotes escaped and
		// must also post a notification.
		Host.post("push?userid=u21", "07001xbad\n070012new \"order\"\t你有新订单\n");
		Host.waitFor(() -> "javascript:CheckPush(700,\"new \\\"order\\\"\");".equals(Host.url(main)));
		Notification n = notification();
		assertEquals("你有新订单", text(n));
		// Tapping the notification reopens MainActivity with INDEX 2, the message, and the code
		// written as four digits.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("INDEX", 0));
		assertEquals("new \"order\"", open.getStringExtra("Message"));
		assertEquals("0700", open.getStringExtra("Code"));
	}

	/** The SMS arrives; the host hands the started SMSService the receiver's intent. */
	private static boolean receiveSms(String body) {
		// Clears earlier service starts, so the start read below can only come from this SMS.
		shadowOf(Host.app()).clearStartedServices();
		byte[] submit = SmsMessage.getSubmitPdu(null, "10690000", body, false).encodedMessage;
		// The extra leading zero byte is an empty service-centre address, which a received PDU
		// begins with and a submit PDU lacks.
		byte[] pdu = new byte[submit.length + 1];
		System.arraycopy(submit, 0, pdu, 1, submit.length);
		Host.app().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu }));
		Host.idle();
		Intent started = shadowOf(Host.app()).getNextStartedService();
		if (started != null) {
			Host.sms.onStart(started, 1);
			Host.idle();
		}
		// False when no service was started, as for a message with neither a code nor a violation.
		return started != null;
	}

	@Test
	public void smsCodeReachesListeningPageElseNotifiesAndViolationNotifies() throws Exception {
		ActivityController<MainActivity> main = Host.boundMain();
		Host.sms.onStartCommand(null, 0, 1);
		receiveSms("【车管家】您的验证码是123456，请勿泄露");
		// While the activity is alive, the code goes into the page's LoginWithCode call and no
		// notification is posted.
		assertEquals("javascript: LoginWithCode(\"123456\")", Host.url(main.get()));
		assertEquals(0, shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
				.size());

		// Once the activity is destroyed, the code comes as a notification with code 0901 and the
		// digits as its message.
		main.destroy();
		receiveSms("您好，您的验证码:654321");
		Notification n = notification();
		assertEquals("你的验证码是:654321", text(n));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("654321", open.getStringExtra("Message"));
		assertEquals("0901", open.getStringExtra("Code"));

		receiveSms("你的车辆有一条新违章记录");
		assertEquals("你有新的违章信息", text(notification()));
		assertFalse(receiveSms("天气晴"));
	}
}

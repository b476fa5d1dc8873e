/*
 * Checks every incoming SMS. A message with a verification code starts SMSService carrying the
 * digits, and a message that mentions traffic violations starts it with a notice. Any other
 * message is ignored.
 */
package com.FS.cartoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 接收短信：验证码和违章通知交给SMSService
 */
public class CarToolTik_SMS_Receiver extends BroadcastReceiver {

	/**
	 * Captures the first run of digits after the code keyword. For example, "验证码：123456" yields
	 * "123456".
	 */
	private static final Pattern CODE = Pattern.compile("验证码\\D*(\\d+)");

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		StringBuilder body = new StringBuilder();
		// A long SMS arrives as several PDUs, so all their bodies are joined before matching,
		// which keeps a keyword or code that spans parts intact.
		for (Object pdu : (Object[]) bundle.get("pdus")) {
			body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
		}
		Intent service = new Intent(context, SMSService.class);
		Matcher m = CODE.matcher(body);
		// A code match is tested first, so a message that has both a code and the violation
		// keyword is sent on as RegisterCode.
		if (m.find()) {
			service.putExtra("Message", "RegisterCode");
			service.putExtra("Code", m.group(1));
		} else if (body.indexOf("违章") > -1) {
			service.putExtra("Message", "NewWZ");
		} else {
			// No service is started for messages that match neither case.
			return;
		}
		context.startService(service);
	}
}

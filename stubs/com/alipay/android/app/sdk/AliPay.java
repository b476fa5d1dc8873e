/*
 * Stand-in for the Alipay SDK's AliPay (a billing service that can't be had here).
 * It takes the order and always answers unpaid, in the SDK's answer form.
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={未支付};result={" + orderInfo + "}";
	}
}

/*
 * Parses a payment result string into a status code and memo, and turns them into a user-facing
 * message. Five known status codes have fixed texts; any other code falls back to the memo.
 */
package com.FS.cartoolkit;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回结果: resultStatus={CODE};memo={...};result={...}
 */
public class Result {
	private String resultStatus = "";
	private String memo = "";

	public Result(String raw) {
		// The non-greedy group stops at the first closing brace, so "resultStatus={9000};memo={}"
		// yields 9000. When the key is absent, the field keeps its empty default.
		Matcher status = Pattern.compile("resultStatus=\\{(.*?)\\}").matcher(raw);
		if (status.find()) {
			resultStatus = status.group(1);
		}
		Matcher m = Pattern.compile("memo=\\{(.*?)\\}").matcher(raw);
		if (m.find()) {
			memo = m.group(1);
		}
	}

	public String getResult() {
		if (resultStatus.equals("9000")) {
			return "支付成功";
		} else if (resultStatus.equals("8000")) {
			return "正在处理中";
		} else if (resultStatus.equals("4000")) {
			return "订单支付失败";
		} else if (resultStatus.equals("6001")) {
			return "用户中途取消";
		} else if (resultStatus.equals("6002")) {
			return "网络连接出错";
		}
		// Covers unknown codes and an empty status, returning the memo, which is itself empty when
		// there was none.
		return memo;
	}
}

package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (billing). There is no payment channel here: every order
 * answers unpaid, in the SDK's result form resultStatus={..};memo={..};result={..}.
 */
public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String payInfo) {
		return "resultStatus={4000};memo={未接入支付渠道};result={}";
	}
}

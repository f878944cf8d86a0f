// Stand-in for the Alipay SDK's PayTask: no payment is ever made; pay(...) always answers
// "not paid" (resultStatus 6001, which the app reads as a failed payment).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/**
	 * Returns immediately; shows no payment screen.
	 */
	public String pay(String payInfo) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}

	public String getVersion() {
		return "stand-in";
	}
}

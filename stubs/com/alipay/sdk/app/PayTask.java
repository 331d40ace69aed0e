// Stand-in for the Alipay SDK's PayTask, a billing service's client that is not used here:
// it makes no payment and answers unpaid, unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	public static boolean paid = false;

	public PayTask(Activity activity) {
	}

	/**
	 * Answers at once, without the SDK's pay screen.
	 */
	public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
		Map<String, String> result = new HashMap<String, String>();
		result.put("resultStatus", paid ? "9000" : "4000");
		result.put("memo", paid ? "" : "stand-in: no payment was made");
		result.put("result", paid ? orderInfo : "");
		return result;
	}
}

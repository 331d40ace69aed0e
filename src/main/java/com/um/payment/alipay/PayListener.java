package com.um.payment.alipay;

import android.content.Context;

/**
 * Callbacks that AliPay runs on the main thread, first for the order-info request and then for the
 * payment's start and outcome.
 */
public interface PayListener {

	void payStarted(Context context);

	void paySucceeded(Context context, String orderID, String orderPayAmount,
			String orderPayTime);

	void pluginStateNofify(int state);

	void payFailed(Context context, String errorMsg, String orderID);

	void requestOrderInfoFromInnerServerStarted();

	void requestOrderInfoFromInnerServerFailed();

	void requestOrderInfoFromInnerServerSucceeded();

	void requestOrderInfoFromInnerServerCancelled(int status);
}

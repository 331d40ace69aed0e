/*
 * Asks an order server for order info on a background thread, then passes that info to the Alipay
 * SDK's PayTask and reports each stage to a PayListener. pay builds the request URL from the
 * static server plus the encoded purchase fields. doInBackground fetches one line, takes
 * out_trade_no from it and calls payV2 on the worker thread. Listener calls run on the main thread
 * from onProgressUpdate and onPostExecute, and status carries the HTTP outcome across to choose
 * among them.
 */
package com.um.payment.alipay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Map;

public class AliPay {

	/**
	 * It is static and public, so one assignment redirects every later pay call; pay appends the
	 * query string to it.
	 */
	public static String server = "http://127.0.0.1:8080/order";

	private Activity activity;
	private PayListener listener;

	public AliPay(Activity activity, PayListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void pay(final Context context, String appName, String goodsName,
			int userId, final int price, int channel, int type) {
		listener.requestOrderInfoFromInnerServerStarted();
		new AsyncTask<String, Void, Map<String, String>>() {
			private String orderID;
			// 服务器应答的状态码, 0 为没有应答
			private int status;

			@Override
			protected Map<String, String> doInBackground(String... params) {
				String orderInfo;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(params[0]).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(10 * 1000);
					status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						return null;
					}
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream(), "UTF-8"));
					orderInfo = reader.readLine();
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
					status = 0;
					return null;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				// Prefixing "?" lets Uri read the key=value&... line as a query string.
				orderID = Uri.parse("?" + orderInfo).getQueryParameter("out_trade_no");
				// This queues onProgressUpdate on the main thread before payV2 blocks, so
				// listeners hear of the order's success and the payment's start before the
				// outcome.
				publishProgress();
				return new PayTask(activity).payV2(orderInfo, true);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				listener.requestOrderInfoFromInnerServerSucceeded();
				listener.payStarted(context);
			}

			@Override
			protected void onPostExecute(Map<String, String> result) {
				// A status of 0 means no answer, and a non-OK code gives a null result, which is
				// reported as cancelled.
				if (status == 0) {
					listener.requestOrderInfoFromInnerServerFailed();
				} else if (result == null) {
					listener.requestOrderInfoFromInnerServerCancelled(status);
				} else if ("9000".equals(result.get("resultStatus"))) {
					listener.paySucceeded(context, orderID, String.valueOf(price),
							new Date().toString());
				} else {
					listener.payFailed(context, result.get("memo"), orderID);
				}
			}
		}.execute(server + "?app_name=" + Uri.encode(appName) + "&goods_name="
				+ Uri.encode(goodsName) + "&user_id=" + userId + "&price=" + price
				+ "&channel=" + channel + "&type=" + type);
	}
}

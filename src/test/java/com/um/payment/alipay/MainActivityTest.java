/*
 * Robolectric tests that start MainActivity against a local HTTP server from StandInServer and
 * check its launch setup, the payment log lines and the decoder install. Before each test the
 * server gets a free port, and AliPay and VersionManager are pointed at it through AliPay.server
 * and the cyberplayer.server property. Each test then starts the activity, waits for it to settle,
 * and reads the log or toasts.
 */
package com.um.payment.alipay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.baidu.cyberplayer.core.BVideoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back on the next line.
		server = StandInServer.start(0);
		String address = "http://127.0.0.1:" + server.getAddress().getPort();
		// AliPay.server is static, so it is reset here and the value from
		// unknownOrderPathIsCancelled does not carry into later tests.
		AliPay.server = address + "/order";
		System.setProperty("cyberplayer.server", address);
		// PayTask.paid is also static, so a paid test cannot leak success into the next one.
		PayTask.paid = false;
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Activity start() throws InterruptedException {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// runUntilDone waits until the AsyncTasks and the main looper are idle, so the order
		// request and the payment have finished before the log is read.
		AppStart.runUntilDone();
		return activity;
	}

	private List<String> payLog() {
		List<String> lines = new ArrayList<String>();
		// The log keeps its order, so tests can assert the sequence of lines or a single line by
		// index.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMAlipay")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void launchesFromManifestWithLayoutAndMenu() throws Exception {
		assertEquals(MainActivity.class.getName(), app.getPackageManager()
				.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
		Activity activity = start();
		assertTrue(shadowOf(activity).getContentView() instanceof LinearLayout);
		assertNotNull(activity.getActionBar());
	}

	@Test
	public void unpaidOrderFails() throws Exception {
		start();
		// With paid false, payV2 answers resultStatus 4000, so AliPay calls payFailed and the last
		// line carries the memo.
		assertEquals(Arrays.asList("请求订单开始", "请求订单成功", "支付开始",
				"支付失败: stand-in: no payment was made"), payLog());
	}

	@Test
	public void paidOrderSucceedsWithServersOrderID() throws Exception {
		PayTask.paid = true;
		start();
		// The 32 hex digits match out_trade_no, a UUID with its dashes removed, parsed back out of
		// the line from /order.
		assertTrue(payLog().get(3).matches("支付成功100 订单号:[0-9a-f]{32}"));
	}

	@Test
	public void unknownOrderPathIsCancelled() throws Exception {
		// The server has no /unknown context and answers 404, so the request fails with a
		// non-zero, non-OK status and is reported as cancelled.
		AliPay.server = AliPay.server.replace("order", "unknown");
		start();
		assertEquals("请求订单被取消", payLog().get(1));
	}

	@Test
	public void noServerFailsOrderAndDecoder() throws Exception {
		// With nothing listening, both the order request and the decoder download fail to connect,
		// and the order request gets status 0.
		server.stop(0);
		start();
		assertEquals("请求订单失败", payLog().get(1));
		assertEquals("初始化解码器失败!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstStartInstallsDecoder() throws Exception {
		new File(app.getFilesDir(), "libcyberplayer-core.so").createNewFile();
		start();
		// The zip entries hold text, so non-zero lengths show the empty placeholder file was
		// replaced.
		assertTrue(new File(app.getFilesDir(), "libcyberplayer.so").length() > 0);
		assertTrue(new File(app.getFilesDir(), "libcyberplayer-core.so").length() > 0);
		assertEquals("初始化解码器成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(app.getFilesDir().getAbsolutePath(), BVideoView.nativeLibsDirectory);
	}

	@Test
	public void installedDecoderNeedsNoDownload() throws Exception {
		new File(app.getFilesDir(), "libcyberplayer.so").createNewFile();
		new File(app.getFilesDir(), "libcyberplayer-core.so").createNewFile();
		// With the server stopped, any download would fail, so no dialog and no toast means none
		// was tried.
		server.stop(0);
		start();
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}

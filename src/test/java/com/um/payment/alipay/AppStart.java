package com.um.payment.alipay;

import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

// Starts the app as a device would and prints its log and toasts.
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	// Runs the main looper and the AsyncTasks until both stay idle, 30 s at most.
	static void runUntilDone() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int idle = 0;
		// Idle must hold for two checks in a row, because a finishing task can post to the looper
		// just after a check. 3000 rounds of 10 ms cap the wait at 30 s.
		for (int i = 0; i < 3000 && idle < 2; i++) {
			shadowMainLooper().idle();
			idle = pool.getActiveCount() == 0 && shadowMainLooper().isIdle() ? idle + 1 : 0;
			Thread.sleep(10);
		}
	}

	@Test
	public void start() throws InterruptedException {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup();
		runUntilDone();
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}
}

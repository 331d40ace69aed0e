/*
 * Makes sure the two native player libraries exist in the app's private files directory, then
 * gives that directory and the key pair to BVideoView. initPlayer checks for both files; if either
 * is missing it shows a non-cancelable progress dialog and starts a chain: ask VersionManager for
 * the CPU type, then for a matching download URL, then run DownSo, which downloads a zip to the
 * cache directory, unpacks it, copies both libraries into the files directory and configures
 * BVideoView in onPostExecute. The activity and dialog live in static fields shared by all these
 * steps, so initPlayer must run first.
 */
package com.zalmelio.nbplayer.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.baidu.cyberplayer.core.BVideoView;
import com.baidu.cyberplayer.utils.VersionManager;
import com.zalmelio.brothers.utils.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayerInitUtil {

	/**
	 * Set by initPlayer and used later by the callbacks, copyToFilesDir and DownSo for file
	 * access, toasts and the UI thread.
	 */
	private static Activity context;
	private static DownSo downSo;

	/**
	 * Key pair passed to BVideoView.setAKSK and to every VersionManager request.
	 */
	public static String sk = "YOUR_SECRET_KEY";
	public static String ak = "YOUR_ACCESS_KEY";

	/**
	 * The two file names isInit looks for and DownSo extracts from the zip and copies.
	 */
	private static String libcyberplayer_core = "libcyberplayer-core.so";
	private static String libcyberplayer = "libcyberplayer.so";

	/**
	 * Created only on the download path and dismissed when the download task finishes.
	 */
	private static ProgressDialog downDialog = null;

	/**
	 * External storage path that always ends in a separator, e.g. /sdcard becomes /sdcard/ while
	 * /sdcard/ stays unchanged.
	 */
	private static String SDCARD = Environment.getExternalStorageDirectory()
			.getAbsolutePath().endsWith(File.separator) ? Environment
			.getExternalStorageDirectory().getAbsolutePath() : Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	/**
	 * Counts directory entries equal to either library name; names in one directory are unique, so
	 * 2 means both are present. A null listing or only one library gives false, which triggers a
	 * fresh download.
	 */
	private static boolean isInit(Activity context) {
		File f = context.getFilesDir();
		int found = 0;
		String[] s = f.list();
		if (s != null) {
			for (int i = 0; i < s.length; i++) {
				if (s[i].equals(libcyberplayer_core)
						|| s[i].equals(libcyberplayer)) {
					found++;
				}
			}
		}
		return found == 2;
	}

	public static void initPlayer(Activity context) {
		PlayerInitUtil.context = context;
		if (isInit(context)) {
			BVideoView.setNativeLibsDirectory(context.getFilesDir()
					.getAbsolutePath());
			BVideoView.setAKSK(ak, sk);
		} else {
			// Non-cancelable so the user cannot dismiss it before the libraries are in place.
			downDialog = new DownDialog(context);
			downDialog.setCancelable(false);
			downDialog.setCanceledOnTouchOutside(false);
			downDialog.show();
			// First step of the asynchronous chain; its callback asks for the download URL that
			// matches the reported CPU type.
			VersionManager
					.getInstance()
					.getCurrentSystemCpuTypeAndFeature(
							10000, ak,
							sk, cpuTypeAndFeatureCallback);
		}
	}

	private static VersionManager.RequestCpuTypeAndFeatureCallback cpuTypeAndFeatureCallback = new VersionManager.RequestCpuTypeAndFeatureCallback() {
		@Override
		public void onComplete(VersionManager.CPU_TYPE type, int feature) {
			// 根据当前环境获取下载地址
			VersionManager.getInstance().getDownloadUrlForCurrentVersion(
					10000, type, ak, sk,
					downloadUrlForCurrentVersionCallback);
		}
	};

	// 获取播放内核下载地址时的回调函数
	private static VersionManager.RequestDownloadUrlForCurrentVersionCallback downloadUrlForCurrentVersionCallback = new VersionManager.RequestDownloadUrlForCurrentVersionCallback() {

		@Override
		public void onComplete(String url, int version) {
			Log.d("baidu", url);
			// Each URL received starts a new task, and the static field keeps a reference to the
			// latest one.
			downSo = new DownSo();
			downSo.execute(url);
		}
	};


	/**
	 * Copies a file into the app's private files directory under soName, replacing any old copy.
	 * On any failure the partial target is deleted before rethrowing, so isInit never counts a
	 * truncated library.
	 */
	private static void copyToFilesDir(String soPath,String soName) throws IOException {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			fos = context.openFileOutput(soName,
					Context.MODE_PRIVATE);
			is = new FileInputStream(soPath);
			byte[] buf = new byte[8192];
			int ret = 0;
			while ((ret = is.read(buf)) != -1) {
				fos.write(buf, 0, ret);
			}
		} catch (Exception e) {
			e.printStackTrace();
			context.deleteFile(soName);
			throw e;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 下载对话框
	private static class DownDialog extends ProgressDialog {
		public DownDialog(Context context) {
			super(context);
			this.setProgressStyle(STYLE_HORIZONTAL);
			this.setMessage("亲,第一次使用需要初始化解码器,请稍后...");
			this.setMax(100);
		}
	}

	// 下载解码文件并复制到合理地址,和初始化播放内核
	private static class DownSo extends AsyncTask<String, Integer, Void> {
		/**
		 * Set only after both libraries are copied; onPostExecute uses it to decide whether to
		 * show the success toast.
		 */
		private boolean isLoad = false;

		@Override
		protected Void doInBackground(String... params) {
			String url = params[0];
			//存放下载压缩文件路径
			String zipPath = null;
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL u = new URL(url);
				conn = (HttpURLConnection) u.openConnection();
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.connect();
				// Any other status code skips the download without a toast, leaving isLoad false.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					String workDir = context.getCacheDir().getAbsolutePath();
					if (!workDir.endsWith(File.separator)) {
						workDir = workDir + File.separator;
					}
					zipPath = workDir + "code.zip";
					Log.d("baidu", zipPath);
					// A leftover zip from an earlier attempt is removed first.
					File f = new File(zipPath);
					if (f.exists()) {
						f.delete();
					}
					fos = new FileOutputStream(f);
					is = conn.getInputStream();
					// 获取文件总大小,计算进度用
					int total = conn.getContentLength();
					int count = 0;
					byte[] buf = new byte[4096];
					int ret;
					// Starts at 0 so the first chunk always reports progress.
					long time = 0;
					while ((ret = is.read(buf)) != -1) {
						fos.write(buf, 0, ret);
						count += ret;
						// 每秒最多更新一次进度
						if (System.currentTimeMillis() - time > 1000) {
							time = System.currentTimeMillis();
							// Percent, with the -1 keeping a finished download just under 100:
							// count 1024 of total 1024 gives 102399/1024 = 99, and count 512 gives
							// 51199/1024 = 49.
							publishProgress((count * 100 - 1) / total);
						}
					}
					fos.flush();
					Log.d("baidu", workDir);
					ZipUtil.uzip(zipPath, workDir);
					// Both libraries must be copied before the temporary files are removed; an
					// exception here skips the cleanup and shows the failure toast.
					copyToFilesDir(workDir + libcyberplayer, libcyberplayer);
					copyToFilesDir(workDir + libcyberplayer_core,
							libcyberplayer_core);

					File file = new File(zipPath);
					file.delete();
					file = new File(workDir + libcyberplayer);
					file.delete();
					file = new File(workDir + libcyberplayer_core);
					file.delete();
					isLoad = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Toast 只能在主线程显示
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "初始化解码器失败!", Toast.LENGTH_SHORT).show();
					}
				});
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
				downDialog.dismiss();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (isLoad)
				Toast.makeText(context, "初始化解码器成功!", Toast.LENGTH_SHORT).show();
			// Runs on every completion, success or failure, pointing BVideoView at the files
			// directory.
			BVideoView.setNativeLibsDirectory(context.getFilesDir()
					.getAbsolutePath());
			BVideoView.setAKSK(ak, sk);
			if (downDialog != null) {
				downDialog.dismiss();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (downDialog != null) {
				// Clamps to 0..max (100) because the computed percent can fall outside that range,
				// e.g. negative when getContentLength reports -1.
				int i = values[0];
				if (i < 0) {
					i = 0;
				}
				if (i > downDialog.getMax()) {
					i = downDialog.getMax();
				}
				downDialog.setProgress(i);
			}
		}
	}
}

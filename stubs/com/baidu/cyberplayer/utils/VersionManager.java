// Replacement for Baidu CyberPlayer's VersionManager, whose servers can't be had: the CPU type
// comes from the device's ABI, the decoder zip from the stand-in server (property cyberplayer.server).
package com.baidu.cyberplayer.utils;

import android.os.Build;

import java.util.Locale;

public class VersionManager {

	public enum CPU_TYPE {
		ARMEABI, ARMEABI_V7A, ARM64_V8A, X86, X86_64
	}

	public interface RequestCpuTypeAndFeatureCallback {
		void onComplete(CPU_TYPE type, int feature);
	}

	public interface RequestDownloadUrlForCurrentVersionCallback {
		void onComplete(String url, int version);
	}

	public static VersionManager getInstance() {
		return new VersionManager();
	}

	public void getCurrentSystemCpuTypeAndFeature(int timeout, String ak,
			String sk, RequestCpuTypeAndFeatureCallback callback) {
		// Answers at once from the first ABI; the SDK asks its servers.
		callback.onComplete(CPU_TYPE.valueOf(Build.SUPPORTED_ABIS[0]
				.toUpperCase(Locale.ROOT).replace('-', '_')), 0);
	}

	public void getDownloadUrlForCurrentVersion(int timeout, CPU_TYPE type,
			String ak, String sk,
			RequestDownloadUrlForCurrentVersionCallback callback) {
		callback.onComplete(System.getProperty("cyberplayer.server",
				"http://127.0.0.1:8080") + "/decoder/"
				+ type.name().toLowerCase(Locale.ROOT) + ".zip", 1);
	}
}

// Stand-in for Baidu CyberPlayer's video view, a renderer that is not rebuilt here:
// it keeps what it is given.
package com.baidu.cyberplayer.core;

public class BVideoView {

	public static String nativeLibsDirectory;
	public static String ak;
	public static String sk;

	/**
	 * Only records it; the real SDK loads its libraries there.
	 */
	public static void setNativeLibsDirectory(String dir) {
		nativeLibsDirectory = dir;
	}

	public static void setAKSK(String ak, String sk) {
		BVideoView.ak = ak;
		BVideoView.sk = sk;
	}
}

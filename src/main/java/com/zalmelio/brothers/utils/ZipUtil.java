/*
 * Extracts every entry of a zip file under an output directory, rebuilding its folder tree.
 */
package com.zalmelio.brothers.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	public static void uzip(String zipPath, String outDir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File f = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				// A file entry may come without any entry for its folder.
				f.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(f);
				int ret;
				// Reads stop at -1 at the end of the current entry, so each pass copies one entry.
				while ((ret = zis.read(buf)) != -1) {
					fos.write(buf, 0, ret);
				}
				fos.close();
			}
		} finally {
			zis.close();
		}
	}
}

/*
 * Copies one file to another path byte for byte, making the target's parent directories first; any
 * IOException is printed, not thrown.
 */
package com.dalrator.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** Copies src over dst, creating dst's directory; an error is only printed. */
	public static void copyFile(String src, String dst) {
		// A bare file name has no parent directory, so getParentFile() is null and mkdirs is
		// skipped.
		File to = new File(dst);
		if (to.getParentFile() != null) {
			to.getParentFile().mkdirs();
		}
		try {
			InputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(to);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

package com.dalrator.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class FileSUtil {

	/** Reads the whole stream as UTF-8 and closes it; a read error gives what was read so far. */
	public static String getString(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(out.toByteArray(), Charset.forName("UTF-8"));
	}

	/** Writes content as UTF-8 to dir + name, replacing the file and creating dir. */
	public static void writeTxtToFile(String content, String dir, String name) {
		new File(dir).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			out.write(content.getBytes(Charset.forName("UTF-8")));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

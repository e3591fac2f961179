/* Stand-in for xUtils' multipart FileBody: one file part with its content type. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody {
	private final File file;
	private final String mimeType;

	public FileBody(File file, String mimeType) {
		this.file = file;
		this.mimeType = mimeType;
	}

	public File getFile() {
		return file;
	}

	public String getFilename() {
		return file.getName();
	}

	public String getMimeType() {
		return mimeType;
	}
}

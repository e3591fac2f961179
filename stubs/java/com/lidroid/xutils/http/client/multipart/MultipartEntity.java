/*
 * Stand-in for xUtils' MultipartEntity: a multipart/form-data body of file parts, each with its
 * field name, file name and content type.
 */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MultipartEntity extends AbstractHttpEntity {
	private final String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
	private final List<String> names = new ArrayList<String>();
	private final List<FileBody> parts = new ArrayList<FileBody>();

	public MultipartEntity() {
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, FileBody body) {
		names.add(name);
		parts.add(body);
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		for (int i = 0; i < parts.size(); i++) {
			FileBody p = parts.get(i);
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + names.get(i) + "\"; filename=\""
					+ p.getFilename() + "\"\r\nContent-Type: " + p.getMimeType()
					+ "\r\nContent-Transfer-Encoding: binary\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			Files.copy(p.getFile().toPath(), out);
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public InputStream getContent() {
		throw new UnsupportedOperationException("use writeTo");
	}

	@Override
	public long getContentLength() {
		// Always -1 here, so the length is never known. xUtils' MultipartEntity, like httpmime's,
		// sums the part lengths when all of them are known. It also accepts any content body, not
		// only file parts.
		return -1;
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}

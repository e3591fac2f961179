/*
 * Stand-in for xUtils' RequestParams: request headers and the body. A body entity set with
 * setBodyEntity wins over file parameters, which otherwise go as multipart/form-data. A
 * Content-Type header set here wins over the entity's own.
 */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	final List<Header> headers = new ArrayList<Header>();
	private HttpEntity bodyEntity;
	private MultipartEntity fileParams;

	/** Replaces a header of the same name. */
	public void setHeader(String name, String value) {
		for (int i = headers.size() - 1; i >= 0; i--) {
			if (headers.get(i).getName().equalsIgnoreCase(name)) {
				headers.remove(i);
			}
		}
		headers.add(new BasicHeader(name, value));
	}

	public void setBodyEntity(HttpEntity entity) {
		bodyEntity = entity;
	}

	public void addBodyParameter(String key, File file, String mimeType) {
		if (fileParams == null) {
			fileParams = new MultipartEntity();
		}
		fileParams.addPart(key, new FileBody(file, mimeType));
	}

	HttpEntity getEntity() {
		return bodyEntity != null ? bodyEntity : fileParams;
	}

	@Override
	public String toString() {
		HttpEntity e = getEntity();
		return "headers=" + headers + (e == null ? "" : ", body=" + e.getClass().getSimpleName()
				+ (e.getContentType() == null ? "" : " (" + e.getContentType().getValue() + ")"));
	}
}

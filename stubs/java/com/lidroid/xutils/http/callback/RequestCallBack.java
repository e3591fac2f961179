/* Stand-in for xUtils' RequestCallBack: every method is called on the main thread. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is never null: the reason phrase of an HTTP error, else the cause's text. */
	public abstract void onFailure(HttpException error, String msg);
}

/*
 * Stand-in for HttpException of the app's xUtils fork: getExceptionCode() is the HTTP status
 * (0 when no response came) and getExceptionMessage() the error response's body.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private int exceptionCode;
	private String exceptionMessage;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(int exceptionCode, String body) {
		super(body);
		this.exceptionCode = exceptionCode;
		this.exceptionMessage = body;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}
}

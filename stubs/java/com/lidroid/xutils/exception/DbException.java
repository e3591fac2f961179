/* Stand-in for xUtils' DbException. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(String detailMessage) {
		super(detailMessage);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}

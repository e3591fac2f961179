/*
 * Single callback that receives a string result and returns a boolean.
 */
package com.dalrator.impl;

public interface onCompletelis {
	public boolean onComplete(String dataStr);
}

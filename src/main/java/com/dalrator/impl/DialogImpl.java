package com.dalrator.impl;

/**
 * Two outcomes, determine and cancel. The argument is an Object, so implementers must cast it.
 */
public interface DialogImpl {
	public boolean determine(Object ss);

	public boolean cancel(Object ss);

}

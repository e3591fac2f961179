/*
 * Confirm and cancel callbacks for a dialog, each taking an arbitrary payload and returning a
 * boolean.
 */
package com.dalrator.impl;

public interface DialogImpl {
	public boolean determine(Object data);

	public boolean cancel(Object data);

}

package com.cq.event.entity;

/** A named request to the screens that listen, e.g. to close themselves or to reload. */
public class FinsihEvent {
	private String msg;

	public FinsihEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}

package com.dalrator.bean;

/**
 * Begin and end of a purchase, "yyyy-MM-dd HH:mm:ss".
 */
public class PeriodBean {
	private String begin;
	private String end;

	public String getBegin() {
		return begin;
	}

	public String getEnd() {
		return end;
	}
}

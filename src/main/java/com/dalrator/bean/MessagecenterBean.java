/*
 * Public fields for one message-centre row: icon resource id, title, text, time, count.
 */
package com.dalrator.bean;

public class MessagecenterBean {
	public int iconRes;
	public String title;
	public String msg;
	public String time;
	public int count;
}

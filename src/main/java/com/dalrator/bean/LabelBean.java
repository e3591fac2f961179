/*
 * Pairs a label string with a select flag that starts false.
 */
package com.dalrator.bean;

public class LabelBean {
	public String label;
	public boolean select;
}

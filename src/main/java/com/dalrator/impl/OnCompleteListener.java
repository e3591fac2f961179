package com.dalrator.impl;

/**
 * Arguments arrive in the order province, city, area.
 */
public interface OnCompleteListener {
	public void OnCompleteListener(String province, String city, String area);
}

package com.dalrator.impl;

/**
 * Arguments arrive in the order counys, province, city.
 */
public interface OnCompleteListener {
	public void OnCompleteListener(String counys, String province, String city);
}

/*
 * Keeps an EditText's text to a number with at most two digits after the point by editing the
 * Editable in place, and shows the optional clear icon while text remains and hides it when the
 * field is empty.
 */
package com.dalrator.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 
 * 说明:限制EditText输入小数点后两位
 *
 */
public class DoubleTextWatcher implements TextWatcher {

	private EditText mEditText;
	private ImageView iv_clear;

	public DoubleTextWatcher(EditText editText) {
		mEditText = editText;
	}

	public DoubleTextWatcher(EditText editText, ImageView iv_clear) {
		mEditText = editText;
		this.iv_clear = iv_clear;
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void afterTextChanged(Editable s) {
		String str = s == null ? null : s.toString();
		if (TextUtils.isEmpty(str)) {
			if (iv_clear != null) {
				iv_clear.setVisibility(View.INVISIBLE);
			}
			return;
		}
		int len = str.length();
		int index = str.indexOf(".");
		if (index > 0) {
			// More than two characters follow the point: "12.345" has len 6 and index 2, so
			// 6-2=4>3 and everything from index+3=5 on is deleted, leaving "12.34".
			if ((len - index) > 3) {
				s.delete(index + 3, len);
				str = s.toString();
				len = str.length();
			}
		}
		if (str.startsWith(".")) {
			s.delete(0, len);
			str = s.toString();
			len = str.length();
		}
		// A second point typed at the end is dropped, so "1.2." becomes "1.2".
		if (str.endsWith(".")) {
			if (str.substring(0, len - 1).contains(".")) {
				s.delete(len - 1, len);
			}
		}
		if (!TextUtils.isEmpty(str)) {
			if (iv_clear != null) {
				iv_clear.setVisibility(View.VISIBLE);
			}
		}
	}
}

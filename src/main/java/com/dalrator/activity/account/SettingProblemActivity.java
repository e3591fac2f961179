/*
 * Static page: shows the common-questions layout only.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.os.Bundle;

import com.bdcluster.biniu.buyer.R;

/**
 * 常见问题
 */
public class SettingProblemActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_problem);
	}
}

/*
 * Shows the app's label and version name read from the package manager.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.bdcluster.biniu.buyer.R;

/**
 * 关于：应用名称和版本
 */
public class SettingAboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		PackageManager pm = getPackageManager();
		((TextView) findViewById(R.id.tv_about_name)).setText(getApplicationInfo().loadLabel(pm));
		// If the package lookup fails, the version line keeps its layout text.
		try {
			((TextView) findViewById(R.id.tv_about_version)).setText("版本 "
					+ pm.getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Checks the server for a newer build by comparing its integer versionCode with the installed one.
 * If the server's is higher, it shows the version and description and offers a button. The button
 * starts UpdataAppService with the download URL and version, then closes the screen.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrator.activity.service.UpdataAppService;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * 检查更新：有新版本时由 UpdataAppService 下载
 */
public class UpdateActivity extends Activity {
	private TextView tv_update;
	private Button btn_update;
	private int versionCode;
	private String versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update);
		tv_update = (TextView) findViewById(R.id.tv_update);
		btn_update = (Button) findViewById(R.id.btn_update);
		// If the lookup fails, versionCode stays 0, so any positive server versionCode counts as
		// newer.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_update.setText("正在检查更新...");
		HttpUtil.getInstance().GetRequest("https://pay.example/biniu-web/version/latest", new BaseRequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				final String version = JsonUtil.getJsonString("version", result);
				final String url = JsonUtil.getJsonString("url", result);
				// Compares codes, not names: with installed 12, a server value of 12 or lower
				// counts as current, and 13 offers the update.
				if (JsonUtil.getJsonInt("versionCode", result) <= versionCode) {
					tv_update.setText("当前已是最新版本 " + versionName);
					return;
				}
				tv_update.setText("发现新版本 " + version + "\n" + JsonUtil.getJsonString("description", result));
				btn_update.setVisibility(View.VISIBLE);
				// The listener captures this response's url and version, so the button always
				// downloads what was just shown.
				btn_update.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UpdateActivity.this, UpdataAppService.class);
						intent.putExtra("appurl", url);
						intent.putExtra("appversion", version);
						// The download runs in the service, which is why this screen can finish at
						// once.
						startService(intent);
						ToastUtil.showToast(getApplicationContext(), "正在后台下载新版本");
						finish();
					}
				});
			}
		});
	}
}

/*
 * Buyer home: records the user type as buyer, attaches the side menu in buyer mode, and opens
 * GoodstypeActivity to publish a purchase request.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrator.activity.seller.GoodstypeActivity;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.views.SlideMenu;
import com.bdcluster.biniu.buyer.R;

/**
 * 买家主页面：侧边栏菜单和发布求购入口
 */
public class BuyerActivity extends Activity implements View.OnClickListener {
	private SlideMenu slideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyer);
		// Written on every create, so screens opened from here treat the user as a buyer.
		SharePreferenceUtil.getInstance().setValue("user_type", 1);
		// The menu's user info is refreshed in onResume, so profile changes made on other screens
		// show on return.
		slideMenu = new SlideMenu(this, SlideMenu.SLIDING_CONTENT);
		slideMenu.setUserType(SlideMenu.USER_BUYER);
		findViewById(R.id.buyer_menu).setOnClickListener(this);
		findViewById(R.id.buyer_publish).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		slideMenu.setUserInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buyer_menu:
			slideMenu.toggle();
			break;
		case R.id.buyer_publish:
			// Type 0 is what GoodstypeActivity receives from the buyer side.
			Intent intent = new Intent(this, GoodstypeActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}

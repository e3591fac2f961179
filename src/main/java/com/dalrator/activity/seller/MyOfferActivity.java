/*
 * Shows the seller's offers in two tabs, one for offers in progress and one for finished ones.
 * Each tab is backed by its own fragment in a ViewPager, which TabsAdapter keeps in step with the
 * TabHost. The "seller_bid_type" extra picks the tab that opens first.
 */
package com.dalrator.activity.seller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalrator.adapter.TabsAdapter;
import com.dalrator.fragment.WorkedOfferFragment;
import com.dalrator.fragment.WorkingOfferFragment;
import com.bdcluster.biniu.buyer.R;

public class MyOfferActivity extends FragmentActivity {

	TabHost mTabHost;
	ViewPager mViewPager;
	TabsAdapter mTabsAdapter;
	ActionMode mActionMode;
	private static final int DEFAULT_OFFSCREEN_PAGES = 2;
	private int seller_bid_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_offer);
		Intent intent = getIntent();
		seller_bid_type = intent.getIntExtra("seller_bid_type", 0);
		initView();
	}

	private void initView() {

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must run before tabs are added to a TabHost that was found by id.
		mTabHost.setup();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		// A limit of 2 keeps both tab fragments alive when the user switches between them.
		mViewPager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
		getLayoutInflater();
		mTabsAdapter = new TabsAdapter(getSupportFragmentManager(), this, mTabHost, mViewPager);
		// Both indicators share the same style, padding, background selector and centring; only
		// their text differs.
		TextView working = new TextView(this);
		working.setTextAppearance(this, R.style.cb_select_style_lan);
		working.setText("进行中");
		working.setPadding(10, 20, 10, 20);

		TextView worked = new TextView(this);
		worked.setTextAppearance(this, R.style.cb_select_style_lan);
		worked.setText("已完成");
		worked.setPadding(10, 20, 10, 20);
		worked.setGravity(Gravity.CENTER);
		worked.setBackgroundResource(R.drawable.cb_bg_selector_lan);

		working.setBackgroundResource(R.drawable.cb_bg_selector_lan);
		working.setGravity(Gravity.CENTER);
		mTabsAdapter.addTab(mTabHost.newTabSpec("WorkingOffer").setIndicator(working), WorkingOfferFragment.class,
				null);
		mTabsAdapter.addTab(mTabHost.newTabSpec("WorkedOffer").setIndicator(worked), WorkedOfferFragment.class, null);
		
		// A value of 1 opens the first tab and 2 opens the second; any other value, including the
		// default 0, leaves the TabHost on its current tab.
		if(seller_bid_type==1){
			mTabHost.setCurrentTab(0);
		}else if(seller_bid_type==2){
			mTabHost.setCurrentTab(1);
		}
	}

}

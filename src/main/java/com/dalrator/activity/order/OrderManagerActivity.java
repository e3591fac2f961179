/*
 * Hosts four OrderFragment tabs, one per order state, in one container and switches among them
 * with radio buttons. initView adds all four hidden in one transaction and shows the first. A tab
 * click hides them all and shows the one at the matching index, so the list order ALL, ONGOING,
 * FINISHED, CLOSED must match the indexes in onTabClick. A stored user type of 0 restyles the four
 * buttons.
 */
package com.dalrator.activity.order;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.dalrator.utils.SharePreferenceUtil;
import com.bdcluster.biniu.buyer.R;

import java.util.ArrayList;
import java.util.List;

public class OrderManagerActivity extends FragmentActivity {
	private RadioButton orderm_rb_all;
	private RadioButton orderm_rb_going;
	private RadioButton orderm_rb_finish;
	private RadioButton orderm_rb_close;
	private List<OrderFragment> list_fragment = new ArrayList<OrderFragment>();
	private String current_state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView adds the four tabs anew, so the fragment manager restores none of the old ones.
		super.onCreate(null);
		setContentView(R.layout.activity_order_manager);
		initView();
		
	}	
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
	@SuppressLint("NewApi")
	private void initView() {
		// The null checks bind each button and its listener only once per activity instance.
		if(orderm_rb_all==null){
			  orderm_rb_all = (RadioButton) findViewById(R.id.orderm_rb_all);
			  orderm_rb_all.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onTabClick("ALL");
				}
			  });
		}
		if(orderm_rb_going==null){
			 orderm_rb_going = (RadioButton) findViewById(R.id.orderm_rb_going);
			 orderm_rb_going.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onTabClick("ONGOING");
				}
			 });
		}
		if(orderm_rb_finish==null){
			 orderm_rb_finish = (RadioButton) findViewById(R.id.orderm_rb_finish);
			 orderm_rb_finish.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onTabClick("FINISHED");
					}
				 });
		}
		if(orderm_rb_close==null){
			orderm_rb_close = (RadioButton) findViewById(R.id.orderm_rb_close);
			orderm_rb_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onTabClick("CLOSED");
				}
			});
			
		}
		list_fragment.add(createFragment("ALL"));
		list_fragment.add(createFragment("ONGOING"));
		list_fragment.add(createFragment("FINISHED"));
		list_fragment.add(createFragment("CLOSED"));
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for(Fragment fragment : list_fragment){
			ft.add(R.id.fragment_container, fragment);
			// Each fragment is added and then hidden, so all four are created and request their
			// first page at once, but only one is visible.
			ft.hide(fragment);
		}
		// commitAllowingStateLoss lets the transaction run even after the state has been saved, at
		// the cost of not keeping it in that saved state.
		ft.show(list_fragment.get(0)).commitAllowingStateLoss();
		int userType = SharePreferenceUtil.getInstance().getValue(
				"user_type", 0);
		if (userType == 0) {
			   orderm_rb_all.setBackground(getResources().getDrawable(R.drawable.cb_bg_selector_lan));
			   orderm_rb_all.setTextAppearance(this, R.style.cb_select_style_lan);
			   orderm_rb_going.setBackground(getResources().getDrawable(R.drawable.cb_bg_selector_lan));
			   orderm_rb_going.setTextAppearance(this, R.style.cb_select_style_lan);
			   orderm_rb_finish.setBackground(getResources().getDrawable(R.drawable.cb_bg_selector_lan));
			   orderm_rb_finish.setTextAppearance(this, R.style.cb_select_style_lan);
			   orderm_rb_close.setBackground(getResources().getDrawable(R.drawable.cb_bg_selector_lan));
			   orderm_rb_close.setTextAppearance(this, R.style.cb_select_style_lan);
		}
	}
	private OrderFragment createFragment(String state){
		// The state travels in the arguments, which OrderFragment reads in its onCreate.
		OrderFragment frag = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putString(OrderFragment.STATE, state);
		frag.setArguments(bundle);
		return frag;
	}
	private void onTabClick(String state){
		// current_state starts null, so the first click always switches; an unknown state falls
		// back to tab 0.
		if(state != current_state){
			int item=0;
			if (state.equals("ALL")) {
				item=0;
				
			} else if (state.equals("ONGOING")) {
				item=1;
			} else if (state.equals("FINISHED")) {
				item=2;
			}else if(state.equals("CLOSED")){
				item=3;
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for(Fragment fragment : list_fragment){
				ft.hide(fragment);
			}
	        // Showing a hidden OrderFragment calls its onHiddenChanged, which reloads its first
	        // page.
	        ft.show(list_fragment.get(item));
	        ft.commitAllowingStateLoss();
	        current_state = state;
		}
	}
}

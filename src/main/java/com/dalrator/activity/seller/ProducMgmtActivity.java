/*
 * Seller product management screen, with a radio group that switches between an on-sale list
 * fragment and a sold list fragment. The intent extra "isSelled" (default true) picks which tab
 * starts checked. Checking a tab swaps its fragment into the container and toggles the header: the
 * on-sale tab shows search and add, and the sold tab shows a title and a date-range button. The
 * range button opens a popup whose four options call filterRange on the sold fragment and relabel
 * the button. The activity itself handles clicks for back, range, add and the popup entries,
 * dispatching on the view id.
 */
package com.dalrator.activity.seller;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dalrator.base.BaseConst.DateRange;
import com.dalrator.bean.ProductBean;
import com.dalrator.fragment.ProductListFragment;
import com.dalrator.fragment.ProductSelledFragment;
import com.bdcluster.biniu.buyer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理：在售与已售
 *
 */
public class ProducMgmtActivity extends FragmentActivity implements OnClickListener{
	
	private TextView tv_range;
	private TextView tv_title;
	private Button btn_add;
	private List<ProductBean> pMgmtBeans = new ArrayList<ProductBean>();
	/**
	 * Used only for the first commit in initView; the tab listener uses its own local transaction.
	 */
	private FragmentTransaction transaction;
	private ProductSelledFragment productSelled;
	private ProductListFragment productList;
	private TextView promgmt_et_search;
	private TextView promgmt_tv_range;
	private PopupWindow pop_province;
	private View coverbg;
	private View ll_actionbar;
	private boolean isSelled;
	/**
	 * Id of the tab to show. It is seeded from the intent and updated on each tab change.
	 */
	private int checkId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_produc_mgmt);
		isSelled = getIntent().getBooleanExtra("isSelled", true);
		initView();
	}
	
	
	private void initView(){
		// Both fragments are created once, and every tab switch replaces the container with one of
		// these same instances.
		productSelled = new ProductSelledFragment();
		productList = new ProductListFragment();
		ll_actionbar = (View)findViewById(R.id.promgmt_ll_actionbar);
		tv_range=(TextView) findViewById(R.id.promgmt_tv_range);
		tv_range.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_add = (Button)findViewById(R.id.promgmt_btn_add);
		btn_add.setOnClickListener(this);
		TextView iv_back = (TextView)findViewById(R.id.promgmt_iv_back);
		iv_back.setOnClickListener(this);
		promgmt_tv_range = (TextView)findViewById(R.id.promgmt_tv_range);
		promgmt_et_search = (TextView)findViewById(R.id.promgmt_et_search);
		promgmt_et_search.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProducMgmtActivity.this,ProductFilterActivity.class);
				// Passes the on-sale fragment's total record count to the filter screen.
				intent.putExtra("totalRecords", productList.getTotalRecords());
				startActivity(intent);
			}
			
		});
		coverbg = (View)findViewById(R.id.promgmt_cover);
		RadioGroup rg_select = (RadioGroup)findViewById(R.id.promgmt_rg);
		
		// true selects the sold tab, false the on-sale tab.
		if(isSelled){
			checkId = R.id.promgmt_rb_selled;
		}else{
			checkId = R.id.promgmt_rb_sell;
		}
		rg_select.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// check() reports the same button twice; support-v4 r7 removes a fragment that
				// replaces itself and loses its container, so the repeat is skipped.
				if (Integer.valueOf(checkedId).equals(group.getTag()))
					return;
				// The tag holds the last handled id as an Integer, which is why the check above
				// compares with Integer.valueOf(...).equals.
				group.setTag(checkedId);
				FragmentManager manager = getSupportFragmentManager();
				FragmentTransaction transaction = manager.beginTransaction();
				checkId = checkedId;
				switch (checkedId) {
				case R.id.promgmt_rb_sell://在售
					tv_title.setVisibility(View.GONE);
					promgmt_et_search.setVisibility(View.VISIBLE);
					promgmt_tv_range.setVisibility(View.GONE);
					btn_add.setVisibility(View.VISIBLE);
					// On-sale: search box and add button visible, title and range button hidden.
					transaction.replace(R.id.promgmt_fragment, productList);
					break;
				case R.id.promgmt_rb_selled://已售
					tv_title.setVisibility(View.VISIBLE);
					promgmt_et_search.setVisibility(View.GONE);
					promgmt_tv_range.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.GONE);
					// Sold: title and range button visible, search and add hidden.
					transaction.replace(R.id.promgmt_fragment, productSelled);
					break;
				default:
					break;
				}
				transaction.commit();
			}
		});
		// The sold fragment is put into the container first. check() then runs the listener when
		// that button isn't already checked, which swaps in the tab chosen from the intent.
		FragmentManager fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();
		transaction.replace(R.id.promgmt_fragment, productSelled);
		transaction.commit();
		rg_select.check(checkId);
		// The popup is built once here and reused each time the range button is tapped.
		time_pop();
	}
	
	private void time_pop() {
		// Full width, wrapping its content height, and shown below the action bar.
		pop_province = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		View range_window = LayoutInflater.from(this).inflate(R.layout.pop_productm_time, null);
		range_window.findViewById(R.id.tv_sevenday).setOnClickListener(this);
		range_window.findViewById(R.id.tv_month).setOnClickListener(this);
		range_window.findViewById(R.id.tv_threemonth).setOnClickListener(this);
		range_window.findViewById(R.id.tv_all).setOnClickListener(this);
		pop_province.setContentView(range_window);
		// A non-null background, together with outside-touchable and focusable, lets a tap outside
		// or the back key dismiss the popup.
		pop_province.setBackgroundDrawable(new BitmapDrawable());
		pop_province.setOutsideTouchable(true);
		pop_province.setFocusable(true);
		range_window.requestFocus();
		// Any way the popup closes, whether by an option, an outside tap or back, hides the
		// dimming cover shown when it opened.
		pop_province.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				coverbg.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.promgmt_iv_back://返回
			finish();
			break;
		case R.id.promgmt_tv_range://选择时间范围
			// The cover is shown before the popup opens and is hidden again by the dismiss
			// listener.
			coverbg.setVisibility(View.VISIBLE);
			pop_province.showAsDropDown(ll_actionbar);
			break;
		case R.id.promgmt_btn_add:
			startActivity(new Intent(this,AddGoodActivity.class));
			break;
		// Each range option filters the sold list, closes the popup (which also hides the cover)
		// and shows the chosen range on the button.
		case R.id.tv_sevenday://最近七天
			productSelled.filterRange(DateRange.RECENT_SEVENDAYS);
			pop_province.dismiss();
			promgmt_tv_range.setText(R.string.date_7days);
			break;
		case R.id.tv_month://最近一月
			productSelled.filterRange(DateRange.RECENT_AMONTH);
			pop_province.dismiss();
			promgmt_tv_range.setText(R.string.date_1month);
			break;
		case R.id.tv_threemonth://最近三月
			productSelled.filterRange(DateRange.RECENT_THREEMONTH);
			pop_province.dismiss();
			promgmt_tv_range.setText(R.string.date_3month);
			break;
		case R.id.tv_all://全部
			// ALL removes the date limit from the sold list.
			productSelled.filterRange(DateRange.ALL);
			pop_province.dismiss();
			promgmt_tv_range.setText(R.string.date_all);
			break;
		default:
			break;
		}
	}

}

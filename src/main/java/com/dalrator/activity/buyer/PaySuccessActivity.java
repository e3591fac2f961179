/*
 * Confirms a completed payment, showing the consignee, address and price of the OrderBean passed
 * as the "order" parcelable. A button leads to the order manager and closes this screen.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrator.activity.order.OrderManagerActivity;
import com.dalrator.bean.OrderBean;
import com.bdcluster.biniu.buyer.R;

public class PaySuccessActivity extends Activity {
	private OrderBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		Bundle bundle = getIntent().getExtras();
		// Without extras, or with a null "order", bean stays null and the three text fields keep
		// their layout defaults.
		if (bundle != null) {
			bean = bundle.getParcelable("order");
		}
		initView();
	}

	private void initView() {
		TextView tv_consignee = (TextView) findViewById(R.id.paysuc_tv_consignee);
		TextView tv_address = (TextView) findViewById(R.id.paysuc_tv_address);
		TextView tv_pay = (TextView) findViewById(R.id.paysuc_tv_pay);
		if (bean != null) {
			tv_address.setText(bean.getConsigneeAddress());
			tv_consignee.setText(bean.getConsignee());
			// The price is shown with a yuan sign prefix, e.g. 12.5 becomes "￥12.5".
			tv_pay.setText("￥" + bean.getPrice());
		}
		Button btn_view = (Button) findViewById(R.id.paysuc_btn_view);
		btn_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PaySuccessActivity.this, OrderManagerActivity.class));
				// Finishing here means Back from the order manager does not return to this
				// confirmation.
				PaySuccessActivity.this.finish();
			}
		});
	}
}

/*
 * Displays one history record passed as the serializable extra "historybean". A non-empty
 * withdrawState makes it a withdrawal; otherwise the deposit state is read. Each known state sets
 * a label and colour, and an unrecognised state leaves the state view as the layout defines it.
 * The failure-detail line appears only for a failed withdrawal, and the time line only when a
 * create time is present.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrator.bean.WithDrawHistoryBean;
import com.bdcluster.biniu.buyer.R;

/**
 * 提现详细信息界面
 *
 */
public class WithDrawHistoryDetailActivity extends Activity{

	private TextView tv_withdrawprice;
	private TextView tv_withdrawstate;
	private TextView tv_withdrawtime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawhistorydetail);
		initView();
	}

	private void initView() {
		findViewById(R.id.returnhD).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		tv_withdrawprice = (TextView) findViewById(R.id.tv_withdrawprice);
		tv_withdrawstate = (TextView) findViewById(R.id.tv_withdrawstate);
		tv_withdrawtime = (TextView) findViewById(R.id.tv_withdrawtime);
		TextView withdraw_tv_msg = (TextView) findViewById(R.id.withdraw_tv_msg);
		// The extra must be present, since the next line dereferences the bean without a check.
		WithDrawHistoryBean withDrawHistoryBean = (WithDrawHistoryBean) getIntent().getSerializableExtra("historybean");
		String state = withDrawHistoryBean.getWithdrawState();
		// The choice rests only on withdrawState being non-empty, not on which list started this
		// screen.
		if(!TextUtils.isEmpty(state)){		//加载提现状态
			tv_withdrawprice.setText("提现金额："+withDrawHistoryBean.getAmount()+"元");
			if (state.equals("HANDLING")) {
				tv_withdrawstate.setText("处理中");
				tv_withdrawstate.setTextColor(getResources().getColor(R.color.red));
			}else if (state.equals("FINISHED")) {
				tv_withdrawstate.setText("提现成功");
				tv_withdrawstate.setTextColor(getResources().getColor(R.color.dialog_sellercredit_tv3));
			}else if (state.equals("FAILURE")) {
				tv_withdrawstate.setText("提现失败");
				tv_withdrawstate.setTextColor(getResources().getColor(R.color.button_red));
				// Only the FAILURE branch reveals this view; in every other case it keeps its
				// layout visibility.
				withdraw_tv_msg.setVisibility(View.VISIBLE);
				withdraw_tv_msg.setText("失败详情："+withDrawHistoryBean.getFailMessage());
			}
		}else{		//加载充值状态
			tv_withdrawprice.setText("充值金额："+withDrawHistoryBean.getAmount()+"元");
			state = withDrawHistoryBean.getDepositState();
			// Constant-first comparisons let a null depositState fall through every branch without
			// throwing, leaving the state text unchanged.
			if ("PENDING".equals(state)) {
				tv_withdrawstate.setText("待支付");
				tv_withdrawstate.setTextColor(getResources().getColor(R.color.red));
			}else if ("FINISHED".equals(state)){
				tv_withdrawstate.setText("已完成");
				tv_withdrawstate.setTextColor(getResources().getColor(R.color.dialog_sellercredit_tv3));
			}else if ("CLOSED".equals(state)) {
				tv_withdrawstate.setText("已关闭");
				tv_withdrawstate.setTextColor(getResources().getColor(R.color.button_red));
			}
		}
		if (withDrawHistoryBean.getCreateTime() != null) {
			tv_withdrawtime.setText("申请时间：   "+withDrawHistoryBean.getCreateTime());
		}
	}
	
}

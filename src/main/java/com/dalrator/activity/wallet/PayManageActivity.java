/*
 * Payment settings menu with two rows. One row opens FindPayPwdActivity to recover the password.
 * The other opens ChangePayPwdOneActivity, which checks the old password before a new one can be
 * set. The activity is the click listener for both rows and picks the target by view id.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;

public class PayManageActivity extends Activity implements View.OnClickListener{
	
	private ActionbarDetail actionbar_paymanage;
	private RelativeLayout rl_findpaypwd,rl_changepaypwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_manage);
		

		actionbar_paymanage = (ActionbarDetail) findViewById(R.id.actionbar_paymanage);
		actionbar_paymanage.initforWithDraw(this);
		
		rl_findpaypwd = (RelativeLayout) findViewById(R.id.rl_findpaypwd);
		rl_changepaypwd = (RelativeLayout) findViewById(R.id.rl_changepaypwd);
		
		rl_changepaypwd.setOnClickListener(this);
		rl_findpaypwd.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Only the two rows register this listener; any other id falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.rl_changepaypwd:
			startActivity(new Intent(PayManageActivity.this,ChangePayPwdOneActivity.class));
			break;
		case R.id.rl_findpaypwd:
			startActivity(new Intent(PayManageActivity.this,FindPayPwdActivity.class));
			break;
		default:
			break;
		}
	}

}

/*
 * Shows the bank-card withdrawal layout and prepares its action bar through initforWithDraw, with
 * no input handling or request made in this activity.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.os.Bundle;

import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;

public class WithDrawToBankC extends Activity{

	private ActionbarDetail actionbar_withdrawtpbank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdrawtobankc);
		actionbar_withdrawtpbank = (ActionbarDetail) findViewById(R.id.actionbar_withdrawtpbank);
		actionbar_withdrawtpbank.initforWithDraw(this);

	}
	
}

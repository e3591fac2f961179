/*
 * Shows the withdrawal layout and nothing more; it binds no views and makes no requests.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.os.Bundle;

import com.bdcluster.biniu.buyer.R;

public class MyWalletWithDrawActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywallet_withdraw);
	}

}

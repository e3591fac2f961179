/*
 * Shows the wallet detail screen and uses the action bar's right-hand text as a button whose label
 * depends on whether a payment password exists. paypwd_inited asks the server, and its HTTP
 * callback posts message 1 or 2 to the Handler, which sets the label on the main thread. The click
 * listener then compares the current label with the two constants to open either the
 * password-management screen or the set-password screen for a result.
 */
package com.dalrator.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;
import com.cq.event.entity.FinsihEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public class WalletDetailActivity extends FragmentActivity{

	private ActionbarDetail walletDetail_actionbar;
	
	/**
	 * Both constants serve as the displayed label and as the value the click listener compares
	 * against, so changing one changes behaviour too.
	 */
	private static final String paypwdManager="支付管理";
	private static final String initpaypwd="设置支付密码";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_walletdetail);
		walletDetail_actionbar=(ActionbarDetail) this.findViewById(R.id.walletDetail_actionbar);		
		// The label stays empty until the request answers, so a click before then matches neither
		// branch and does nothing.
		walletDetail_actionbar.setRightText("");
		walletDetail_actionbar.initforWithDraw(this);
        walletDetail_actionbar.setOnRightClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (WalletDetailActivity.this.walletDetail_actionbar.getRightTextView().getText().toString().equals(paypwdManager)) {
					startActivity(new Intent(WalletDetailActivity.this, PayManageActivity.class));
				}else if(WalletDetailActivity.this.walletDetail_actionbar.getRightTextView().getText().toString().equals(initpaypwd)) {
					// Request code 1 is what onActivityResult checks to recognise this screen
					// returning.
					startActivityForResult(new Intent(WalletDetailActivity.this, SetPayPwdActivity.class), 1);
				}
			}
		});
        paypwd_inited();
        
	}
	
	public void onEventMainThread(FinsihEvent event){
		if (event.getMsg().equals("充值")) {
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread; 1 means a password is set and 2 means it is not.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				walletDetail_actionbar.setRightText(paypwdManager);
			}else if (msg.what==2) {
				walletDetail_actionbar.setRightText(initpaypwd);
			}
		}
		
	};
	
	private void paypwd_inited(){
		HttpUtil.getInstance().GetRequest("https://pay.shop.example/biniu-web/wallet/payPassword/inited",new BaseRequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result=response.result;
				boolean  isPaypwd= JsonUtil.getJsonBoolean("inited",result);
				if (isPaypwd) {
					handler.sendEmptyMessage(1);
				}else {
					handler.sendEmptyMessage(2);
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String message) {
				super.onFailure(exception, message);
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SetPayPwdActivity must return result code 2 for the label to switch; any other code
		// leaves "设置支付密码" in place.
		if ((requestCode==1)&&(resultCode==2)) {
			walletDetail_actionbar.setRightText(paypwdManager);
		}
	}
	
}

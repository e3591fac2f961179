/*
 * Lets the user enter a withdrawal amount against the available balance handed over by the
 * launching screen, then forwards a valid amount to RecallCountActivity to pick where the money
 * goes. onCreate reads the balance string from the "balance" extra and shows it. It also wires the
 * clear icon, the next button and the action bar's right button, which opens
 * WithDrawHistoryActivity. confirm reads and checks the field each time next is tapped.
 */
package com.dalrator.activity.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrator.app.BaseApp;
import com.dalrator.utils.DoubleTextWatcher;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.bdcluster.biniu.buyer.R;

public class RecallBalanceActivity extends Activity implements View.OnClickListener {

	
	private SharePreferenceUtil sharePrefs;
    private EditText recall_amount;
    private TextView recharge_available;  
    private ImageView racall_cancle;
    private Button racall_next;
	private int userType;
	private String userId;
	private String balance;
	private static final int DECIMAL_DIGITS = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recallbalance);
		
		sharePrefs = SharePreferenceUtil.getInstance();
		userType = sharePrefs.getValue("user_type", 0);
		userId = sharePrefs.getValue("userid", null);
		// The balance stays a string here, and confirm parses it with Double.valueOf on every tap,
		// so the launching screen must supply a numeric string under "balance".
		balance = getIntent().getStringExtra("balance");
        ActionbarDetail myActionbar = (ActionbarDetail) findViewById(R.id.recharge_actionbar);
        myActionbar.initforWithDraw(this);
        myActionbar.setOnRightClick(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RecallBalanceActivity.this, WithDrawHistoryActivity.class));		
			}
        });

        racall_cancle = (ImageView)findViewById(R.id.racall_cancle);
        racall_cancle.setOnClickListener(this);
        racall_next   = (Button)    findViewById(R.id.racall_next);
        recharge_available = (TextView)findViewById(R.id.recharge_available);
        
        recharge_available.setText(balance);
        recall_amount = (EditText) findViewById(R.id.recall_amount);
        recall_amount.addTextChangedListener(new DoubleTextWatcher(recall_amount, racall_cancle));
        racall_next.setOnClickListener(this);
        
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The clear icon empties the field. The same icon was also handed to the text watcher on
		// the amount field.
		case R.id.racall_cancle:
			   recall_amount.setText("");
			break;
            
		case R.id.racall_next:
			confirm();			
			break;
		default:
			break;
		}
	}
	
	private void confirm(){
		String text = recall_amount.getText().toString().trim();
		// An empty field, after trimming, only shows a prompt toast and starts nothing.
		if(text.equals("")) {
			ToastUtil.showToast(BaseApp.getAppContext(), "请编辑提现金额");
		} else {
			double amount  = Double.valueOf(text);
		    // Only an amount strictly greater than the balance is rejected, so an equal amount
		    // passes. For example, a balance of "100" allows 100 but not 100.01.
		    if (amount > Double.valueOf(balance)) {
				ToastUtil.showToast(BaseApp.getAppContext(), "请编辑合适的提现金额");
		    } else {
		    	Intent intent = new Intent(RecallBalanceActivity.this, RecallCountActivity.class);
		    	// The amount goes on as a double under "balance_recall", which RecallCountActivity
		    	// reads with getDoubleExtra.
		    	intent.putExtra("balance_recall", amount);
				startActivity(intent);
			}
		}
	}
}

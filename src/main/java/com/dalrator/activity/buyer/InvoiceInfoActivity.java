/*
 * Lets the user choose between no invoice and a titled invoice and returns that choice to the
 * caller. The incoming needType picks which radio button starts checked and whether the title row
 * shows. The change listener unchecks the other button, and confirm returns need false with an
 * empty title, or need true with the trimmed title, refusing an empty one.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;

public class InvoiceInfoActivity extends Activity implements CompoundButton.OnCheckedChangeListener
{

	private RadioButton voice_info_needyes,voice_info_needno;
	private EditText voice_info;
	private Button voice_info_confirm;
	private LinearLayout ll_voice;
	private String title;
	private boolean need;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoiceinfo);
		title = getIntent().getStringExtra("invoiceTitle");
		need = getIntent().getBooleanExtra("needType",false);
		findId();
		setListener();
	}

	private void findId()
	{
		ll_voice=(LinearLayout) findViewById(R.id.voice_info_ll_title);
		voice_info=(EditText) findViewById(R.id.voice_info);
		voice_info_needyes=(RadioButton) findViewById(R.id.voice_info_needyes);
		voice_info_needno=(RadioButton) findViewById(R.id.voice_info_needno);
		voice_info_confirm=(Button) findViewById(R.id.voice_info_confirm);
		// voice_info_needyes is the no-invoice button here: need false checks it, while need true
		// checks voice_info_needno and shows the title row.
		if (!need) {
			voice_info_needyes.setChecked(true);
			voice_info_needno.setChecked(false);
		}else {
			voice_info_needyes.setChecked(false);
			voice_info_needno.setChecked(true);
			ll_voice.setVisibility(View.VISIBLE);
		}
		voice_info.setText(title);
	}

	private void setListener()
	{
		// Listeners are attached after findId sets the initial checks, so those setChecked calls
		// do not reach onCheckedChanged.
		voice_info_needyes.setOnCheckedChangeListener(this);
		voice_info_needno.setOnCheckedChangeListener(this);
		voice_info_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				String info = voice_info.getText().toString().trim();
				Intent intent = new Intent();
				if(voice_info_needyes.isChecked()){
					intent.putExtra("need", false);
					intent.putExtra("invoice_titel", "");
				}else {
					if(TextUtils.isEmpty(info)){
						ToastUtil.showToast(getApplicationContext(), "发票抬头不能为空！");
						return;
					}
					intent.putExtra("need", true);
					intent.putExtra("invoice_titel", info);
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (buttonView.getId())
		{
		case R.id.voice_info_needyes:
			// The isChecked guard stops recursion: setChecked fires this listener again, and by
			// then the other button is already unchecked.
			if (voice_info_needno.isChecked()) {
				voice_info_needno.setChecked(false);
				voice_info_needyes.setChecked(true);
				ll_voice.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.voice_info_needno:
			if (voice_info_needyes.isChecked()) {
				voice_info_needyes.setChecked(false);
				voice_info_needno.setChecked(true);
				ll_voice.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}
}

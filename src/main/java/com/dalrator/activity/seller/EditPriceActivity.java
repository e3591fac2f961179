/*
 * Takes a price from the user and either changes an existing bid or creates a new one, choosing by
 * whether a bidId came with the launching Intent. onCreate reads the stored user id and the
 * product, purchase and bid ids before initView attaches a DoubleTextWatcher and the button
 * handler. Each request shows a loading dialog, posts a JSON body and dismisses the dialog on
 * success or failure. On success each posts a BidderEvent over EventBus and closes the screen. The
 * handler at the end posts an event carrying the bid id and finishes, but only when a message
 * reaches it.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.DoubleTextWatcher;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.BidderEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPriceActivity extends Activity {
	private EditText et_price;
	private String userId;
	private SharePreferenceUtil sp;
	private long productId,purchaseId;
	/**
	 * 0 means no existing bid; getLongExtra returns 0 when the extra is missing.
	 */
	private Long bidId;
	private NormalDialog dialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_price);
		// One dialog is created here and reused by both requests.
		dialog = new NormalDialog(this);
		sp = SharePreferenceUtil.getInstance();
		// userId is null when nothing is stored; bidsCreate sends it as accountId.
		userId = sp.getValue("userid", null);
		productId = getIntent().getLongExtra("productId", 0);
		purchaseId = getIntent().getLongExtra("purchaseId", 0);
		bidId = getIntent().getLongExtra("bidId", 0);
		initView();
	}
	
	private void initView() {
		et_price = ((EditText) findViewById(R.id.etprice_et_price));
		
		DoubleTextWatcher watcher = new DoubleTextWatcher(et_price);
		et_price.addTextChangedListener(watcher);
		
		Button btn_ok = (Button) findViewById(R.id.etprice_et_sure);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For input "12.5" the price is 12.5, which is above 0, so modify or create runs;
				// "0" gives the greater-than-zero toast, and empty text gives the enter-a-price
				// toast.
				String prices = et_price.getText().toString();
				if(!TextUtils.isEmpty(prices)){
					double price = Double.parseDouble(prices);
					if(price>0){
					
					// bidId is unboxed and compared with 0 to pick modify over create.
					if(bidId!=0){//修改
						bidsModify(price);
					}else{//创建
						bidsCreate(price);
					}
					}else{
						ToastUtil.showToast("输入价格必须大于0元！");
					}
				}else{
					ToastUtil.showToast("请输入价格！");
				}
			}

			
		});
	}
	//修改
	private void bidsModify(double price) {
		JSONObject jsonObject=new JSONObject();
		try {
			// The dialog opens before the request; each callback dismisses it.
			dialog.showLoadingdlg("正在提交数据");
			jsonObject.put("bidId",bidId);
			jsonObject.put("price",price);
			// The bid id goes both into the body and into the address built by HttpUtil.getURL.
			HttpUtil.getInstance().PostRequest(HttpUtil.getURL("https://server.example/biniu-web/bids/#/modify", bidId + "", null), jsonObject, new BaseRequestCallBack<String>() {
				
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					String result = response.result;
					dialog.dismissLoadingdlg();
					LogUtils.e("bidsModify",result);
					BidderEvent event = new BidderEvent();
					// This event is posted without a bidId set.
					EventBus.getDefault().post(event);
					// Headers are joined as name:value with no separator between them, then
					// logged.
					Header[] mHeaders = response.getAllHeaders();
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < mHeaders.length; i++) {
						Header header = mHeaders[i];
						builder.append(header.getName()).append(":").append(header.getValue());
					}
					LogUtils.e("bidsModifyAddHeaders",builder.toString());
					ToastUtil.showToast(EditPriceActivity.this.getApplicationContext(), "修改报价成功！");
					EditPriceActivity.this.finish();
				}

				@Override
				public void onFailure(HttpException error, String message) {
					// The toast shows before base handling; the exception code is logged with the
					// message.
					ToastUtil.showToast(EditPriceActivity.this.getApplicationContext(), "修改报价失败！");
					int exceptionCode = error.getExceptionCode();
					super.onFailure(error, message);
					dialog.dismissLoadingdlg();
					LogUtils.e("bidsModify", "failure: " + message.toString()+" code; "+exceptionCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	//创建
	private void bidsCreate(double price) {
		JSONObject jsonObject=new JSONObject();
		try {
			dialog.showLoadingdlg("正在提交数据");
			// The body carries product, purchase and account ids with the price.
			jsonObject.put("productId", productId);
			jsonObject.put("purchaseId", purchaseId);
			jsonObject.put("price", price);
			jsonObject.put("accountId", userId);
			// A fixed address is used; no id goes into the path.
			HttpUtil.getInstance().PostRequest("https://server.example/biniu-web/bids/create", jsonObject, new BaseRequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> response) {
					dialog.dismissLoadingdlg();
					BidderEvent event = new BidderEvent();
					EventBus.getDefault().post(event);
					String result = response.result;
					LogUtils.e("bidsCreate", result);
					Header[] mHeaders = response.getAllHeaders();
					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < mHeaders.length; i++) {
						Header header = mHeaders[i];
						builder.append(header.getName()).append(":").append(header.getValue());
					}
					LogUtils.e("bidsCreateAddHeaders",builder.toString());
						Toast.makeText(EditPriceActivity.this.getApplicationContext(), "报价成功！", Toast.LENGTH_SHORT).show();
						EditPriceActivity.this.finish();
					}

				@Override
				public void onFailure(HttpException error, String message) {
					dialog.dismissLoadingdlg();
					// On failure the screen stays open with the entered price.
					super.onFailure(error, message);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			BidderEvent event = new BidderEvent();
			// Unlike the request callbacks, this event carries the bid id.
			event.bidId = bidId;
			EventBus.getDefault().post(event);
			EditPriceActivity.this.finish();
		}
	};
}

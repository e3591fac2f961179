/*
 * Shows the buyer how the bidding for one purchase ended. onCreate reads the purchase id, a result
 * type and a bidder count from the launching intent, shows a progress dialog and requests the
 * purchase details. The success callback of that request fills the shared header and then branches
 * on the type. Type 3 chains a request for the winning bid and shows the success panel, type 4
 * shows the failure panel at once, and type 5 chains a request for the latest quote and shows the
 * closed panel. The chained steps read bean and endTime, so the details request has to finish
 * first.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.bean.BiddingInfoBean;
import com.dalrator.bean.BiddingInfoLatestBean;
import com.dalrator.bean.BiddingSuccessInfoBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.ToastUtil;
import com.bdcluster.biniu.buyer.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 竞价详情界面
 */
public class BiddingInfoActivity extends Activity {
    private String title;
    private String address_province;
    private String address_city;
    private String address_county;
    private int num;
    private long purchaseId;
    /**
     * Filled by requestLatestInfo and read by setCloseData.
     */
    private BiddingInfoLatestBean latest_bean;
    /**
     * Filled by getSuccessBiddingInfo, then read by setSuccessData and by the click handler of the
     * detail panel.
     */
    private BiddingSuccessInfoBean success_bean;
    /**
     * Purchase details from requestBiddingInfo; setData and requestLatestInfo read it, so it must
     * be set before either one runs.
     */
    private BiddingInfoBean bean;
    /**
     * Image loader from BitmapHelp, used to show the winning product's thumbnail.
     */
    private BitmapUtils bitmapHelp;
    
    private TextView info_text_state;
    private TextView info_bid_title;
    private TextView info_bid_num;
    private TextView info_pro;
    private TextView info_city;
    private TextView info_area;
    
    private ProgressDialog progressDialog;    
    private View layout_top;
    
    /**
     * Made visible only for a successful bid, type 3.
     */
    private LinearLayout bid_success_layout;    
    private ImageView info_bid_success_img;
    private TextView info_bid_success_title;
    private TextView info_bid_success_price;
    private TextView info_bid_success_id;
    private TextView info_bid_success_bidders;
    private TextView info_bid_success_time;
    private LinearLayout bid_success_layout_detail;
    
    /**
     * Shared by the failed outcome (type 4) and the closed outcome (type 5), which fill the same
     * price, bidder and time fields from different sources.
     */
    private LinearLayout bid_failed_layout;
    private TextView info_bid_failed_price;
    private TextView info_bid_failed_bidders;
    private TextView info_bid_failed_time;
    /**
     * Outcome type from the intent, -1 when the extra is absent; setData acts only on 3, 4 and 5.
     */
    private int biddertype;
    /**
     * Bidder count passed in by the caller and shown as-is on the success and failure panels; the
     * closed panel takes its count from the latest-quote response instead.
     */
    private int bidders;
    private TextView tv_tip;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bidding_info);
        progressDialog = new ProgressDialog(this);
        // The dialog is dismissed on the success paths for biddertype 3, 4 and 5 and on a failed
        // request; any other biddertype leaves it showing.
        progressDialog.show();
        bitmapHelp = BitmapHelp.getBitmapUtils(getApplicationContext());
        biddertype = getIntent().getIntExtra("biddertype", -1);
        // Defaults to 0 when the extra is missing; the id is still sent in every request URL.
        purchaseId = getIntent().getLongExtra("purchaseId", 0);
        bidders = getIntent().getIntExtra("bidders", 0);
        findId();//初始化界面
        //判断biddertype调用不同的接口
        requestBiddingInfo();
    }  
    
    //获取控件id
  	private void findId() {
  		layout_top = findViewById(R.id.layout_top);
  		tv_tip=(TextView) findViewById(R.id.tv_tip);
  		info_text_state=(TextView) findViewById(R.id.info_text_state);
  		info_bid_title=(TextView) findViewById(R.id.info_bid_title);
  		info_bid_num=(TextView) findViewById(R.id.info_bid_num);
  		info_pro=(TextView) findViewById(R.id.info_pro);
  		info_city=(TextView) findViewById(R.id.info_city);
  		info_area=(TextView) findViewById(R.id.info_area);
  		
  		//竞价成功
  		bid_success_layout=(LinearLayout)findViewById(R.id.bid_success_layout);
  		bid_success_layout_detail=(LinearLayout)findViewById(R.id.bid_success_layout_detail);
  		info_bid_success_img=(ImageView) findViewById(R.id.info_bid_success_img);
  		info_bid_success_title=(TextView) findViewById(R.id.info_bid_success_title);
  		info_bid_success_price=(TextView) findViewById(R.id.info_bid_success_price);
  		info_bid_success_id=(TextView) findViewById(R.id.info_bid_success_id);
  		info_bid_success_bidders=(TextView) findViewById(R.id.info_bid_success_bidders);
  		info_bid_success_time=(TextView) findViewById(R.id.info_bid_success_time);
  		
  		//竞价失败并超过交易截至日期
  		bid_failed_layout=(LinearLayout) findViewById(R.id.bid_failed_layout);
  		info_bid_failed_price=(TextView) findViewById(R.id.info_bid_failed_price);
  		info_bid_failed_bidders=(TextView) findViewById(R.id.info_bid_failed_bidders);
  		info_bid_failed_time=(TextView) findViewById(R.id.info_bid_failed_time);
  		
  		// Opens the winning bid's product details with the bid id and a flag; success_bean is
  		// assigned only by getSuccessBiddingInfo, so the click depends on that request having
  		// completed.
  		bid_success_layout_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BiddingInfoActivity.this,
						BidderProductDetailsActivity.class);
				intent.putExtra("BidId", success_bean.getSuccessBidId());//此处传递的是BidId投标id
				intent.putExtra("isBIddingInfo", true);
				startActivity(intent);
			}
		});
  	}
  	
  	/**
  	 * Fetches the purchase details for purchaseId; this is the first request, and every outcome
  	 * path starts from its success callback.
  	 */
  	public void requestBiddingInfo() {
        HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.example/biniu-web/purchases/#/info", purchaseId+"", null),
            new BaseRequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("result:" + responseInfo.result);
                    try {
                        // Parsed only as a check: a body that is not a JSON object throws
                        // JSONException, which is printed and skips the rest, so nothing is filled
                        // and the dialog stays up.
                        new JSONObject(responseInfo.result);
                        String result = responseInfo.result;
                        Gson gson = new Gson();                        
                        bean = gson.fromJson(result, BiddingInfoBean.class);
                        
                        // Formats the purchase end with DateUtil using the pattern yyyy-MM-dd; the
                        // failed and closed panels show this as their time.
                        endTime = DateUtil.getDateFormat("yyyy-MM-dd",bean.getEnd());    
                        setData();                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
                    progressDialog.dismiss();
                    ToastUtil.showToast("获取数据失败!");
                }
            });
    }

    /**
     * Fills the header that every outcome shares from bean, then picks the outcome view by
     * biddertype.
     */
    private void setData() {
          title=bean.getTitle();  
          num=bean.getAmount();
          address_province=bean.getAddress().getProvince();
          address_city=bean.getAddress().getCity();
          address_county=bean.getAddress().getCounty();
          info_bid_title.setText(title);
          // Appending an empty string turns the amount into text, because an int passed to setText
          // is taken as a string resource id; an amount of 12 shows as 12.
          info_bid_num.setText(num+"");
          // Each null address part falls back to its own fixed name, independently of the other
          // two.
          if(address_province!=null){
          info_pro.setText(address_province);
          }else{
        	  info_pro.setText("上海");
          }
          if(address_city!=null){
          info_city.setText(address_city);
          }else{
        	  info_city.setText("上海市");
          }
          if(address_county!=null){
          info_area.setText(address_county);
          }else{
        	  info_area.setText("徐汇区");
          }
          
          if(biddertype==3){   
              getSuccessBiddingInfo();
          }else if(biddertype==4){  
              //显示失败结果
        	  progressDialog.dismiss();
              // Type 4 needs no further request: it uses endTime from the details and the bidder
              // count from the intent.
              setFailedData();
          }else if(biddertype==5){
        	  //调用比价数据
        	  requestLatestInfo();
          }
    }
    
 // 竞价成功,GET方法采购详情
	public void getSuccessBiddingInfo() {
        // Second request, for type 3: fetches the winning bid for the same purchase id; as in the
        // first request, a body that is not an object is only printed and the dialog stays up.
        HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.example/biniu-web/purchases/#/successBid", purchaseId+"", null),
            new BaseRequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("result:" + responseInfo.result);
                    try {
                        new JSONObject(responseInfo.result);
                        String result = responseInfo.result;
                        Gson gson = new Gson();                        
                        success_bean = gson.fromJson(result, BiddingSuccessInfoBean.class); 
                        progressDialog.dismiss();
                        setSuccessData(); 
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
                    progressDialog.dismiss();
                    ToastUtil.showToast("获取数据失败!");
                }
            });
    }
    /**
     * Switches the header to the success style and fills the success panel from success_bean, with
     * the bidder count taken from the intent.
     */
    private void setSuccessData() {
    	layout_top.setBackgroundResource(R.drawable.order_success);
    	tv_tip.setText(R.string.bid_success);
        
    	bid_success_layout.setVisibility(View.VISIBLE);
 		info_text_state.setText(R.string.bid_success);
 		info_text_state.setBackgroundResource(R.drawable.btn_orange_bg);
 		info_bid_success_title.setText(success_bean.getProductName());
 		// The deal price gets a currency sign in front, so a price of 99.5 shows as ￥99.5.
 		info_bid_success_price.setText("￥"+success_bean.getDealPrice());
 		info_bid_success_id.setText(success_bean.getSuccessBidId()+"");
 		info_bid_success_bidders.setText(bidders+"家");
 		info_bid_success_time.setText(success_bean.getDealTime());
 		// Shows only the first thumbnail; a product without pictures keeps the placeholder.
 		if (success_bean.getThumbnails().length > 0)
 			bitmapHelp.display(info_bid_success_img, success_bean.getThumbnails()[0]);
    }
    /**
     * Failure view for type 4: no price, the intent's bidder count, and the end date from the
     * details request.
     */
    private void setFailedData() {
    	bid_failed_layout.setVisibility(View.VISIBLE);
    	layout_top.setBackgroundResource(R.drawable.order_failure);
    	tv_tip.setText(R.string.bid_failure);
    	
 		info_text_state.setText("0人报价，购买失败");
 		info_text_state.setBackgroundResource(R.drawable.btn_red_bg);
 		info_bid_failed_price.setText("无");
 		info_bid_failed_bidders.setText(bidders+"家");
 		info_bid_failed_time.setText(endTime);
    }
    /**
     * Closed view for type 5; it fills the same panel as the failure view, but takes the price and
     * the bidder count from latest_bean.
     */
    private void setCloseData() {
    	bid_failed_layout.setVisibility(View.VISIBLE);
    	layout_top.setBackgroundResource(R.drawable.order_failure);
    	tv_tip.setText(R.string.bid_close);
    	
 		info_text_state.setText("比价关闭");
 		info_text_state.setBackgroundResource(R.drawable.btn_red_bg);
 		info_bid_failed_price.setText("￥"+latest_bean.getLatestPrice());
 		info_bid_failed_bidders.setText(latest_bean.getBidAmount()+"家");
 		info_bid_failed_time.setText(endTime);
    }
	//获取数据
	private String endTime;
	/**
	 * Third request, for type 5: fetches the latest quote for the purchase. Its callback reads
	 * bean, so it may run only after requestBiddingInfo has stored it, which setData guarantees.
	 * endTime, declared just above, is shared by the failed and closed views.
	 */
	public void requestLatestInfo() {
        HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.example/biniu-web/purchases/#/latestInfo", purchaseId+"", null),
            new BaseRequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    System.out.println("result:" + responseInfo.result);
                    try {
                        new JSONObject(responseInfo.result);
                        String result = responseInfo.result;
                        Gson gson = new Gson();                        
                        latest_bean = gson.fromJson(result, BiddingInfoLatestBean.class);     
                        // Recomputes the same value requestBiddingInfo already stored, from the same
                        // bean.
                        endTime = DateUtil.getDateFormat("yyyy-MM-dd",bean.getEnd());
                        progressDialog.dismiss();
                        setCloseData();
                      
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    System.out.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
                    progressDialog.dismiss();
                    ToastUtil.showToast("获取数据失败!");
                }
            });
    }
}

/*
 * Shows the signed-in user's profile screen: nickname, ID, avatar, and either the seller or the
 * buyer statistics panel, depending on the stored user type. Setup reads the shared-preferences
 * wrapper, picks a panel, and fires one GET whose callback fills in the counters. Row clicks open
 * the related screens. Choosing a new avatar runs in a fixed order: the picker result is rounded,
 * written to a cache file, uploaded, and on success copied over the local avatar file. Finish
 * events posted on EventBus close the screen.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.activity.buyer.MyreleaseActivity;
import com.dalrator.activity.order.OrderManagerActivity;
import com.dalrator.activity.seller.MyALLEvaluateActivity;
import com.dalrator.activity.seller.MyOfferActivity;
import com.dalrator.base.BaseConst;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.FileUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable row and dispatches on view id in
 * onClick.
 */
public class MyinfosActivity extends Activity implements View.OnClickListener{
	
	private TextView iv_infosback;
	private RelativeLayout rl_address, rl_nickname, rl_phone, rl_chpasswd;
	private ImageView rl_picture;
	private LinearLayout buyer_realse, buyer_success, seller_score, seller_bid, 
	seller_bidsuccess, ll_buyer, ll_seller;
	
	private TextView tv_nickname;
	private PreferencesCookieStore preferencesCookieStore;
	private SharePreferenceUtil sp;
	
	/**
	 * Static, so the avatar-change listener set through setPersonInfo outlives any single instance
	 * of this screen; uploadImage calls it after a successful upload.
	 */
	private static UpdateCollection updateLsn;
	private NormalDialog dialog;
	
	private DisplayImageOptions options;       
	private ImageLoader imageLoader;
	private TextView tv_score, tv_countBid, tv_countSuccessBid;
	/**
	 * Kept as a field, so a score formatted by an earlier response stays set until another
	 * non-null score replaces it.
	 */
	private String mScore;
	private TextView buyer_realse_num;
	private TextView buyer_success_num;
	/**
	 * Callback that uploadImage invokes once the new avatar has been saved as the local avatar
	 * file.
	 */
	public interface UpdateCollection{
		public void  updateImage();
	}
	/**
	 * Read from preferences with a default of 0, so a missing value shows the seller panel.
	 */
	int user_type; //用户类型，0为卖家，1为买家
	/**
	 * Registration must happen before any event is posted, and it is undone in onDestroy. The
	 * preferences instance and user_type are read before initviews because initviews uses both to
	 * choose the panel and the request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfos);
		/**
		 * .注册EventBus
		 */
		EventBus.getDefault().register(this);
		sp = SharePreferenceUtil.getInstance();
		user_type = sp.getValue("user_type", 0);
		dialog = new NormalDialog(this);
		initviews();
	}
	
	//请求买家信息
	private void requestBuyerInfo(String accountId)
	{
		// An empty ID shows a toast and sends no request; a null ID would throw here instead.
		if(accountId.equals("")){
			ToastUtil.showToast("账号ID不存在");
			return;
		}
		// The response body is expected to be one JSON object holding the two purchase counters.
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.service.example/biniu-web/account/#/buyerInfo",accountId,null),new BaseRequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String resultStr = responseInfo.result;
				
				try {
					long countPurchase = 0;
					long countSuccessPurchase = 0;
					
					// A JSON null cannot be read with getLong, so a raw text check for the literal
					// null skips the parse and leaves the counter at 0. The check only matches
					// when there is no space after the colon.
					if(!resultStr.contains("\"countPurchase\":null")){
						countPurchase = new JSONObject(resultStr).getLong("countPurchase");
					}
					
					if(!resultStr.contains("\"countSuccessPurchase\":null")){
						countSuccessPurchase= new JSONObject(resultStr).getLong("countSuccessPurchase"); 
					}
					// The counters are shown even if only one key was present; a missing key
					// throws JSONException, which skips both setText calls.
					buyer_realse_num.setText(countPurchase+"");
					buyer_success_num.setText(countSuccessPurchase+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}
	//请求卖家信息
	private void requestSellerInfo(String accountId)
	{
		// Same empty-ID guard as the buyer request.
		if(accountId.equals("")){
			ToastUtil.showToast("账号ID不存在");
			return;
		}
		HttpUtil.getInstance().GetRequest(HttpUtil.getURL("https://pay.service.example/biniu-web/account/#/sellerInfo",accountId,null),new BaseRequestCallBack<String>(){

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String resultStr = responseInfo.result;
				
				try {
					double score = 0.0;
					long countBid = 0;
					long countSuccessBid = 0;
					// Same null-literal check as the buyer counters, applied here to score,
					// countBid and countSuccessBid.
					if(!resultStr.contains("\"score\":null")){
						score =new JSONObject(resultStr).getDouble("score");
						// The pattern keeps exactly one decimal and at least one integer digit, so
						// 12 becomes "12.0" and 4.36 becomes "4.4".
						DecimalFormat    fnum  =   new DecimalFormat("##0.0"); 
						mScore = fnum.format(score); 
					}
					
					if(!resultStr.contains("\"countBid\":null")){
						countBid = new JSONObject(resultStr).getLong("countBid");
					}
					
					if(!resultStr.contains("\"countSuccessBid\":null")){
						countSuccessBid= new JSONObject(resultStr).getLong("countSuccessBid"); 
					}
					
					// Falls back to "0" when no score has ever been formatted, which is the case
					// when the response carries a null score.
					if(!TextUtils.isEmpty(mScore) && !"null".equals(mScore)){
						tv_score.setText(mScore);
					}else{
						tv_score.setText("0");
					}
					
					tv_countBid.setText(countBid+"");
					tv_countSuccessBid.setText(countSuccessBid+"");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
			}
		});
	}
	
	
	
	private void initviews() {
		// Disk caching is on, and a placeholder icon is shown when the avatar URL is empty.
		options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true)
		.showImageForEmptyUri(R.drawable.icon_user)
		.build();
		imageLoader = ImageLoader.getInstance(); 
		
		ll_buyer = (LinearLayout) findViewById(R.id.myinfo_ll_buyer);
		buyer_realse = (LinearLayout) findViewById(R.id.buyer_realse);
		buyer_success = (LinearLayout) findViewById(R.id.buyer_success);
		
		ll_seller = (LinearLayout) findViewById(R.id.myinfo_ll_seller);
		seller_score = (LinearLayout) findViewById(R.id.seller_score);
		seller_bid = (LinearLayout) findViewById(R.id.seller_bid);
		seller_bidsuccess = (LinearLayout) findViewById(R.id.seller_bidsuccess);
		
		buyer_realse_num = (TextView) findViewById(R.id.buyer_realse_num);
		buyer_success_num = (TextView) findViewById(R.id.buyer_success_num);
		
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_countBid = (TextView) findViewById(R.id.tv_countBid);
		tv_countSuccessBid = (TextView) findViewById(R.id.tv_countSuccessBid);
		
		
		
		// Only the panel matching the user type is visible, and only its statistics are requested.
		if(user_type == 0){
			ll_seller.setVisibility(View.VISIBLE);
			ll_buyer.setVisibility(View.GONE);
			requestSellerInfo(sp.getValue("userid", ""));
		}else{
			ll_seller.setVisibility(View.GONE);
			ll_buyer.setVisibility(View.VISIBLE);
			requestBuyerInfo(sp.getValue("userid", ""));
		}
		
		
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);
		rl_nickname = (RelativeLayout) findViewById(R.id.rl_nickname);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		rl_chpasswd = (RelativeLayout) findViewById(R.id.rl_chpasswd);
		iv_infosback = (TextView) findViewById(R.id.iv_infosback);
		rl_picture = (ImageView) findViewById(R.id.rl_picture);
		rl_picture.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		rl_nickname.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		rl_chpasswd.setOnClickListener(this);
		iv_infosback.setOnClickListener(this);
		
		buyer_realse.setOnClickListener(this);
		buyer_success.setOnClickListener(this);
		seller_score.setOnClickListener(this);
		seller_bid.setOnClickListener(this);
		seller_bidsuccess.setOnClickListener(this);
		
		// A missing nickname or user ID is read as null, so the ID label would read "ID: null".
		String nickname = sp.getValue("nickname", null);
		String str_userid = sp.getValue("userid", null);
		
		tv_nickname = (TextView) findViewById(R.id.myinfo_tv_nickname);
		TextView id = (TextView) findViewById(R.id.myinfo_tv_id);
		tv_nickname.setText(nickname);
		id.setText("ID: " + str_userid);
		
		// The local avatar file wins over the stored avatar URL. It is the file that a successful
		// upload overwrites, so a fresh avatar appears without refetching the URL.
		String imgP = sp.getValue("avatar", null);
			//本地有头像文件时优先显示本地文件，否则加载网络头像
			String imgPath = BaseConst.USERICON;
			File file = new File(imgPath);
			if(!file.exists()){
				imageLoader.displayImage(imgP, rl_picture, options);
			}else{
				// The bitmap is made round before display, as in the upload path.
				Bitmap bmBitmap = BitmapHelp.toRoundBitmap(BitmapHelp.getBitmap(imgPath));
				rl_picture.setImageBitmap(bmBitmap);
			}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_infosback:
			finish();
			break;
		case R.id.rl_picture:
			// Opens the photo picker in single-select mode. Request code 27 ties its result to the
			// avatar branch of onActivityResult.
			Intent intent = new Intent();
			intent.setClass(this, CustomphotoAilumActivity.class);
			intent.putExtra("isSimpleSelect", true);
			intent.putExtra("photo_type",1);
			startActivityForResult(intent, 27);
			break;
			
		case R.id.seller_score:
			Intent seller_score_intent = new Intent();
			seller_score_intent.setClass(this, MyALLEvaluateActivity.class);
			startActivity(seller_score_intent);
			break;
		case R.id.seller_bid:
			Intent seller_bid_intent = new Intent();
			seller_bid_intent.setClass(this, MyOfferActivity.class);
			// The extra value 1 is passed to the offer list to pick what it shows; the same goes
			// for fragment_type 1 and 2 below on the release screen.
			seller_bid_intent.putExtra("seller_bid_type", 1);
			startActivity(seller_bid_intent);
			break;
			
		case R.id.seller_bidsuccess:
			Intent seller_bidsuccess_intent = new Intent();
			seller_bidsuccess_intent.setClass(this, OrderManagerActivity.class);
			startActivity(seller_bidsuccess_intent);
			break;

		case R.id.buyer_realse:
			Intent buyer_realse_intent = new Intent();
			buyer_realse_intent.setClass(this, MyreleaseActivity.class);
			buyer_realse_intent.putExtra("fragment_type", 1);
			startActivity(buyer_realse_intent);
			break;
			
		case R.id.buyer_success:
			Intent buyer_success_intent = new Intent();
			buyer_success_intent.setClass(this, MyreleaseActivity.class);
			buyer_success_intent.putExtra("fragment_type", 2);
			startActivity(buyer_success_intent);
			break;
			
		case R.id.rl_address:
			Intent address_intent = new Intent(this,AddressActivity.class);
			startActivity(address_intent);
			break;
			
		case R.id.rl_nickname:
			Intent nickname_intent = new Intent(this,ChangeNicknameActivity.class);
			// Started for a result under request code 16 so that the returned nickname can update
			// the label without reloading preferences.
			startActivityForResult(nickname_intent, 16);
			break;
			
		case R.id.rl_phone:
			Intent phone_intent = new Intent(this,ChangePhoneActivity.class);
			startActivity(phone_intent);
			break;
			
		case R.id.rl_chpasswd:
			Intent chpasswd_info = new Intent();
			chpasswd_info.setClass(this,ChangePwdActivity.class);
			// pwd_type 2 is passed through to the password screen as is.
			chpasswd_info.putExtra("pwd_type", 2);
			startActivity(chpasswd_info);
			break;
			
		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 49 from the picker counts as a chosen avatar; any other result code
		// leaves the avatar unchanged.
		if(requestCode== 27 && resultCode == 49){//选择头像返回
			 if(data != null){
				 // The picked image is read from the "data" extra. saveMyBitmap must finish before
				 // uploadImage, since the upload reads the cache file it writes.
				 Bitmap bitmap = data.getParcelableExtra("data");
				 Bitmap bmBitmap = BitmapHelp.toRoundBitmap(bitmap);
				 saveMyBitmap(bmBitmap);
				 uploadImage();
			}
		}
		
		// The nickname is shown only when the editor returns RESULT_OK with data.
		if(requestCode==16 && resultCode==RESULT_OK){
			if(data != null){
				String str_nickname = data.getStringExtra("nickname");
				tv_nickname.setText(str_nickname);
			}
		}
		
	}
	/**
	 * 设置头像更新后的回调。
	 * @param update
	 */
	public static void setPersonInfo(UpdateCollection update){
		// Replaces any earlier listener; only the last one set is called.
		updateLsn = update;
	}
	
	private void uploadImage() {
	    RequestParams params = new RequestParams();
	    
	    // The cache file written by saveMyBitmap is the upload source; if it is missing, the
	    // request is still sent, but without an avatar part.
	    File myFile = new File(BaseConst.USERICON_CACHE);

	    boolean exists = myFile.exists();
	    if(exists){
	    	params.addBodyParameter("avatar", myFile, "image/jpg");
	    }
	    // The stored token is attached only when it is non-empty and is not the text "null".
	    String token = SharePreferenceUtil.getInstance().getValue("Authorization", null);
		if(!TextUtils.isEmpty(token) && !"null".equals(token)){
			params.setHeader("Authorization", token);
		}
	    
	    HttpUtil.getInstance().PostRequestJson("https://pay.service.example/biniu-web/avatar/upload", params, new BaseRequestCallBack<String>(){

			@Override
			public void onStart() {
				super.onStart();
				LogUtils.e("uploadImage", "onStart");
				dialog.showLoadingdlg(getResources().getString(R.string.loading_upload));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismissLoadingdlg();
				String result = responseInfo.result;			
				LogUtils.e("uploadImage", result);
				// The cached upload becomes the local avatar file read by initviews, and the cache
				// copy is removed afterwards.
				FileUtil.copyFile(BaseConst.USERICON_CACHE, BaseConst.USERICON);
				myFile.delete();
				Bitmap bmBitmap = BitmapHelp.toRoundBitmap(BitmapHelp.getBitmap(BaseConst.USERICON));
				rl_picture.setImageBitmap(bmBitmap);
				 // Notifies whichever screen registered through setPersonInfo that the avatar
				 // changed.
				 updateLsn.updateImage();
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Logs the progress as a fraction, for example 512 of 1024 bytes logs 0.5.
				LogUtils.e("uploadImage", "onLoading"+(double)current/total);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The cache file is deleted on failure too, so a failed image is not sent again on
				// a later upload.
				Toast.makeText(getApplicationContext(), "修改头像失败", Toast.LENGTH_LONG).show();
				super.onFailure(error, msg);
				dialog.dismissLoadingdlg();
				myFile.delete();
				LogUtils.e("uploadImage","failure: "+msg.toString()+" code; "+error.getExceptionCode()+" detial:"+error.getExceptionMessage());
			}
	    });
	}
	
	/**  
	 * 将头像图片保存到缓存文件中
	 * @param mBitmap   
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		// Creates the cache directory on first use so that opening the output stream does not
		// fail.
		if(!new File(BaseConst.CachePATH).exists()){
			new File(BaseConst.CachePATH).mkdirs();
		}
		// Each save overwrites the same cache file, so only the latest picked avatar is kept.
		File f = new File(BaseConst.USERICON_CACHE);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return;
			}
		// The bitmap is saved as PNG, so the result keeps the transparent corners made by the
		// rounding step.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
		try {
			fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		try {
			fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate so that events are no longer delivered to this
		// destroyed screen.
		EventBus.getDefault().unregister(this);
	}
	/**
	 * 主线程响应方法
	 * 收到对应的关闭事件时，关闭当前个人信息页面。
	 * @param event
	 */
	 public void onEventMainThread(FinsihEvent event){
		// Any of the three message strings closes this screen, and every other message is ignored.
		// The method name makes EventBus deliver the event on the main thread.
		if(event.getMsg().equals("关闭个人信息页面")){
			finish();
		}else 
		if(event.getMsg().equals("退出到登录界面")){
			finish();
		}
		else if(event.getMsg().equals("退出到买家主页面")){
			finish();
		}
	}

}

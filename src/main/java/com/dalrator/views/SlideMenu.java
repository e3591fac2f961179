/*
 * Left-side sliding menu attached to an activity window, offering account, wallet, messages,
 * orders and buyer- or seller-only entries. Every constructor runs init, which configures the
 * slide behaviour, inflates the menu, wires each item to onClick, shows the avatar and name from
 * stored preferences and starts an asynchronous balance request. setUserType decides which role's
 * items are visible, and onClick sends the user to login unless an Authorization token is stored.
 */
package com.dalrator.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalrator.activity.account.LoginActivity;
import com.dalrator.activity.account.MyinfosActivity;
import com.dalrator.activity.account.SetActivity;
import com.dalrator.activity.buyer.BuyerActivity;
import com.dalrator.activity.buyer.MyreleaseActivity;
import com.dalrator.activity.message.MessagecenterActivity;
import com.dalrator.activity.order.OrderManagerActivity;
import com.dalrator.activity.seller.MyALLEvaluateActivity;
import com.dalrator.activity.seller.ProducMgmtActivity;
import com.dalrator.activity.seller.SellerActivity;
import com.dalrator.activity.wallet.WalletDetailActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.slidemenu.SlidingMenu;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 滑动侧边栏
 */
public class SlideMenu extends SlidingMenu implements View.OnClickListener {
	/**
	 * Values meant for setUserType; true matches the checked state of the role toggle.
	 */
	public static final boolean USER_SELLER = true; //卖主
	public static final boolean USER_BUYER = false; //买主

	private Context context;
    private View layout_account,
    			  layout_mainpage,
    			  layout_release,
    			  layout_wallet,
    			  layout_message,
    			  layout_business,
    			  layout_good,
    			  layout_evaluate,
    			  layout_order_management;
    private View devider1;

    private ImageView user_icon;
    private TextView tv_name;
    private TextView tv_userId;
    private ToggleButton userType;
    private TextView	tv_setting;

    private SharePreferenceUtil sp;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    public SlideMenu(Context context) {
        super(context);
        init(context);
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    	init(context);
    }

    public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    	init(context);
    }

    public SlideMenu(Activity activity, int slideStyle) {
        super(activity, slideStyle);

        init(activity);
    }

    /**
     * 初始化界面
     * @param context
     */
    private void init(Context context){
    	this.context = context;
    	// Avatar images are cached on disk, and icon_user is shown when the URL is empty.
    	options=new DisplayImageOptions.Builder()
		.cacheOnDisk(true).showImageForEmptyUri(R.drawable.icon_user)
		.build();
		imageLoader=ImageLoader.getInstance();
        setMode(LEFT);
        setTouchModeAbove(TOUCHMODE_FULLSCREEN);
        setShadowWidthRes(R.dimen.shadow_width);
        setShadowDrawable(R.drawable.shadow);

        setBehindOffsetRes(R.dimen.slidingmenu_offset);
        setFadeDegree(0.35f);

        // Casts the context to Activity, so every constructor needs an Activity context or this
        // throws ClassCastException.
        attachToActivity((Activity) context, SLIDING_WINDOW);
		// This later call replaces the full-screen touch mode set above, so margin mode is the one
		// in effect.
		setTouchModeAbove(TOUCHMODE_MARGIN);
		// sp must be set here, before setUserInfo and the avatar lookup read from it.
		sp=SharePreferenceUtil.getInstance();
    	View view = LayoutInflater.from(context).inflate(R.layout.activity_slide, null);
        layout_account = view.findViewById(R.id.main_rl_account);
        layout_account.setOnClickListener(this);
        layout_mainpage = view.findViewById(R.id.main_ll_mainpage);
        layout_mainpage.setOnClickListener(this);
		layout_release=view.findViewById(R.id.main_ll_release);
		layout_release.setOnClickListener(this);
        layout_order_management = view.findViewById(R.id.main_ll_order_management);

		layout_wallet=view.findViewById(R.id.main_ll_wallet);
		layout_wallet.setOnClickListener(this);
		layout_message=view.findViewById(R.id.main_ll_message);
		layout_message.setOnClickListener(this);
		layout_business=view.findViewById(R.id.main_ll_business);
		layout_business.setOnClickListener(this);
        layout_good = view.findViewById(R.id.main_ll_good);
        layout_good.setOnClickListener(this);
		layout_evaluate=view.findViewById(R.id.main_ll_evaluate);
		layout_evaluate.setOnClickListener(this);
		layout_order_management = view.findViewById(R.id.main_ll_order_management);
		layout_order_management.setOnClickListener(this);

        devider1 = view.findViewById(R.id.main_iv_evaluate_devider);

        // 设置用户头像和姓名、用户Id等等
        user_icon = (ImageView) view.findViewById(R.id.main_iv_user_icon);
        tv_name = (TextView) view.findViewById(R.id.main_tv_name);
        tv_userId = (TextView) view.findViewById(R.id.main_tv_userId);
		// A missing local icon file falls back to the stored avatar URL; an existing file that is
		// empty or cannot be decoded shows icon_user; any other file is shown as a round bitmap.
		File file = new File(BaseConst.USERICON);
        // Runs after tv_name and tv_userId are looked up, since it writes into them.
        setUserInfo();
        if (!file.exists()) {
        	imageLoader.displayImage(sp.getValue("avatar", null), user_icon,options);
		}else {
        	if (file.length()!=0) {
    			Bitmap bmBitmap=BitmapHelp.toRoundBitmap(BitmapHelp.getBitmap(BaseConst.USERICON));
        		if (bmBitmap!=null) {
            		user_icon.setImageBitmap(bmBitmap);
				}else {
					user_icon.setImageResource(R.drawable.icon_user);
				}
			}else {
				user_icon.setImageResource(R.drawable.icon_user);
			}
		}
        userType = (ToggleButton) view.findViewById(R.id.main_toggle);
        userType.setOnClickListener(this);
        tv_setting = (TextView) view.findViewById(R.id.main_tv_setting);
        tv_setting.setOnClickListener(this);
        setMenu(view);
        // Gives MyinfosActivity a callback that, when invoked, reloads the local icon file as a
        // round bitmap into this menu's avatar.
        MyinfosActivity.setPersonInfo(new MyinfosActivity.UpdateCollection() {
			@Override
			public void updateImage() {
				Bitmap bmBitmap=BitmapHelp.toRoundBitmap(BitmapHelp.getBitmap(BaseConst.USERICON));
				user_icon.setImageBitmap(bmBitmap);
			}
		});

		// Asynchronous, so the balance field stays 0.0 until the response arrives.
		requestBalance();
    }
	/**
	 * Last balance read from the server; the wallet item passes it as text, so before any response
	 * it sends "0.0".
	 */
	double balance;
    private void requestBalance(){
		HttpUtil.getInstance().GetRequest("https://pay.example/biniu-web/balance", new BaseRequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				super.onSuccess(responseInfo);
				String result = responseInfo.result;
				try {
					JSONObject json = new JSONObject(result);
					// A missing or non-numeric balance key throws JSONException, which leaves the
					// previous value in place.
					balance = json.getDouble("balance");
					// Preferences get the truncated whole part, e.g. 12.75 is stored as 12 while
					// the field keeps 12.75.
					sp.setValue("balance", (int)balance);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request only runs the base handler, leaving balance as it was.
				super.onFailure(error, msg);
			}
		});
	}

	/**
     * 设置用户名称和用户Id
     */
	public void setUserInfo() {
		String nickname = sp.getValue("nickname", null);
		String userId = sp.getValue("userid", null);
		tv_name.setText(nickname);
		tv_userId.setText(getContext().getResources().getString(R.string.user_id, userId));
	}
	/**
	 * 设置账号类型,true表示卖家,false表示买家
	 */
    public void setUserType(boolean user_type) {
    	// Keeps the toggle in sync with the role so its checked state read in onClick matches what
    	// is shown.
    	this.userType.setChecked(user_type);
    	// Seller mode hides the buyer home and release entries and shows business, products,
    	// reviews and their divider; buyer mode does the reverse.
    	if (user_type) {
    		layout_mainpage.setVisibility(View.GONE);
    		layout_release.setVisibility(View.GONE);
    		layout_business.setVisibility(View.VISIBLE);
    		layout_good.setVisibility(View.VISIBLE);
    		layout_evaluate.setVisibility(View.VISIBLE);
			devider1.setVisibility(View.VISIBLE);
    	} else{
    		layout_mainpage.setVisibility(View.VISIBLE);
    		layout_release.setVisibility(View.VISIBLE);
    		layout_business.setVisibility(View.GONE);
    		layout_good.setVisibility(View.GONE);
    		layout_evaluate.setVisibility(View.GONE);
			devider1.setVisibility(View.GONE);
		}
    }
	/**
	 * 菜单点击
	 */
	@Override
	public void onClick(View v) {
		// The business entry only opens or closes the menu and is the one item that skips the
		// login check.
		if(v.getId() == R.id.main_ll_business){
			this.toggle();
			return;
		}

		String token = sp.getValue("Authorization", null);
		// A token that is empty or the literal text "null" counts as logged out and opens login
		// instead of the chosen screen.
		if (TextUtils.isEmpty(token) || "null".equals(token)) {
			context.startActivity(new Intent(context, LoginActivity.class));
			return;
		}
		switch (v.getId()) {
			case R.id.main_rl_account://帐号信息
				context.startActivity(new Intent(context, MyinfosActivity.class));
				break;
			// Like the business entry it only toggles the menu, but only after the login check has
			// passed.
			case R.id.main_ll_mainpage://首页
				this.toggle();
				break;
			case R.id.main_ll_good://产品管理
			{
				Intent good_intent = new Intent(context, ProducMgmtActivity.class);
				good_intent.putExtra("isSelled", false);
				context.startActivity(good_intent);
			}
				break;
			case R.id.main_ll_release://我的投放
				context.startActivity(new Intent(context, MyreleaseActivity.class));
				break;
			case R.id.main_ll_order_management://订单管理
				context.startActivity(new Intent(context, OrderManagerActivity.class));
				break;
			case R.id.main_ll_wallet://钱包
			{
				Intent intent = new Intent(context, WalletDetailActivity.class);
                intent.putExtra("tab", "balance");
                intent.putExtra("balance", balance+"");
				context.startActivity(intent);

				// The wallet screen opens even when offline; the network check only adds a toast
				// after it starts.
				if (!HttpUtil.getInstance().checkNetworkState(BaseApp.getAppContext())) {
					ToastUtil.showToast("没有网络连接");
				}
			}
				break;
			case R.id.main_ll_evaluate://客户评价
				context.startActivity(new Intent(context, MyALLEvaluateActivity.class));
				break;
			case R.id.main_ll_message://消息中心
				context.startActivity(new Intent(context, MessagecenterActivity.class));
				break;
			case R.id.main_tv_setting://设置
				context.startActivity(new Intent(context, SetActivity.class));
				break;
			case R.id.main_toggle://切换买家/卖家
				// ToggleButton flips its checked state before calling onClick, so the tap's new
				// state picks the screen: a buyer whose toggle becomes checked goes to
				// SellerActivity. Finishing the current activity makes the new screen replace it.
				context.startActivity(new Intent(context, userType.isChecked() ? SellerActivity.class : BuyerActivity.class));
				((Activity) context).finish();
				break;
			default:
				break;
		}
	}

}

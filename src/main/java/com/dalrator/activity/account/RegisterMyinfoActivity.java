/*
 * Collects the nickname, password and region for a new account, then submits them together with
 * the token and phone number that the launching intent supplied under "reg_token" and "reg_tel".
 * The region comes from the AreaWheelPop callback, which fills mPro, mCity and mArea and shows
 * them in tv_place. The next button checks the network and validates the inputs before
 * getRegisterInfo posts one JSON body. On success it posts a FinsihEvent, closes this screen and
 * opens RegisterCompleteActivity with the phone, password and returned ID. A TextWatcher on the
 * nickname field reverts two-character inserts that contain an emoji.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.base.BaseConst;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.OnCompleteListener;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.EmojiFilter;
import com.dalrator.views.dialog.AreaWheelPop;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户账号注册页面：填写用户信息
 */
public class RegisterMyinfoActivity extends Activity implements
		View.OnClickListener {

	private TextView info_back;
	private EditText info_nikname;
	private EditText info_pwd;
	private Button btn_next;
	private TextView tv_place;
	private LinearLayout tv_place_layout;
	private SharePreferenceUtil sp;
	/**
	 * Read from the "user_type" preference with a default of 0; only the value 1 selects the
	 * alternate logo and background in findId.
	 */
	private int userType;
	private ImageView logo_img;
	private AreaWheelPop mPop;// 地区选择pop 
	private String my_token;
	private String my_tel;
	
	/**
	 * These stay null until the picker callback runs; getRegisterInfo sends fixed fallback values
	 * for any that are empty.
	 */
	private String mPro,mCity,mArea;
	private String name,pwd;
	private LinearLayout view;
	// 防止addTextChangedListener嵌套死循环
	private boolean resetText;
	/**
	 * Holds the nickname text as it was just before the latest edit, so an emoji insert can be
	 * rolled back to it.
	 */
	private String tmp = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_myinfo);
		sp = SharePreferenceUtil.getInstance();
		userType = sp.getValue("user_type", 0);
		Intent intent = getIntent();
		my_token = intent.getStringExtra("reg_token");
		my_tel = intent.getStringExtra("reg_tel");
		// This must be assigned before findId runs, because findId sets its background; it is also
		// handed to AreaWheelPop.
		view = (LinearLayout) findViewById(R.id.ll_myinfo);
		mPop = new AreaWheelPop(RegisterMyinfoActivity.this, view, new OnCompleteListener() {
			
			@Override
			public void OnCompleteListener(String proStr, String cityStr, String areaStr) {
				// For example, picks "A", "B" and "C" are shown as "A-B-C", and the three parts
				// are kept separately for the request.
				tv_place.setText(proStr+"-"+cityStr+"-"+areaStr);
				mPro = proStr;
				mArea = areaStr;
				mCity = cityStr;
			}
		});
		// findId must run first, since setListener uses the views that findId looks up.
		findId();
		setListener();
	}

	private void findId() {
		info_back = (TextView) findViewById(R.id.info_back);
		info_nikname = (EditText) findViewById(R.id.info_nikname);
		info_pwd = (EditText) findViewById(R.id.info_pwd);
		btn_next = (Button) findViewById(R.id.btn_next);
		tv_place = (TextView) findViewById(R.id.tv_place);
		tv_place_layout = (LinearLayout) findViewById(R.id.tv_place_layout);
		logo_img = (ImageView) findViewById(R.id.logo_img);
		
		if (userType == 1) {
			logo_img.setImageResource(R.drawable.logo_y);
			view.setBackgroundResource(R.drawable.login_backg_y);
		} else {
			logo_img.setImageResource(R.drawable.logo);
			view.setBackgroundResource(R.drawable.login_backg);
		}
		tv_place_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The soft keyboard is hidden before the picker opens.
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(tv_place_layout.getWindowToken(), 0);
				mPop.showPop();
			}
		});
		info_nikname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!resetText) {
					// Only inserts of exactly two characters are checked; an emoji made of a
					// surrogate pair reports count 2, so s[start, start+2) is that pair. Inserts
					// of other lengths pass unchecked.
					if (count == 2) {
						// 表情符号的字符长度最大为2
						CharSequence input = s.subSequence(
								start, start + 2);
						// 检查新输入的两个字符
						if (EmojiFilter.containsEmoji(input.toString())) {
							// The flag is set before setText because setText calls the watcher
							// again; the nested onTextChanged then only clears the flag, and
							// beforeTextChanged leaves tmp alone.
							resetText = true;
							// 还原为之前的字符串
							info_nikname.setText(tmp);
							info_nikname.invalidate();

							// 将光标移到最后面
							if (info_nikname.getText()
									.length() > 1) {
								// The cursor moves to the end only when the restored text is
								// longer than one character.
								Selection.setSelection(
										info_nikname.getText(),
										info_nikname.getText()
												.length());
							}
							ToastUtil.showToast("不支持表情输入");
						}
					}
				} else {
					resetText = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!resetText) {
					// Skipped during a rollback so tmp keeps the pre-emoji text instead of the
					// text being replaced.
					tmp = s.toString();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
				
	}

	private void setListener() {
		info_back.setOnClickListener(this);
		info_pwd.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_back:// 返回
			finish();
			break;
		case R.id.btn_next:// 下一步
			// With no network nothing happens here; the inputs are not read or validated.
			if (HttpUtil.getInstance().checkNetworkState(RegisterMyinfoActivity.this)) {
				name = info_nikname.getText().toString().trim();
				pwd = info_pwd.getText().toString().trim();
				// Only the first failing check is reported: name "a" with password "12345" shows
				// the password-length message, not the nickname one.
				if(TextUtils.isEmpty(name)){
					ToastUtil.showToast(getApplicationContext(), "请输入用户名");
				}else if (TextUtils.isEmpty(pwd)) {
					ToastUtil.showToast(getApplicationContext(), "请输入密码");
				}else if (pwd.length()<6) {
					ToastUtil.showToast(getApplicationContext(), "密码长度小于6");
				}else if (name.length()<2) {
					ToastUtil.showToast(getApplicationContext(), "昵称长度小于2");
				}else {
					getRegisterInfo();
				}
				
			}
			break;

		default:
			break;
		}
	}
	/**请求注册接口
	 * 
	 */
	private void getRegisterInfo() {
		//封装到JSONObject中
		JSONObject jsonObject = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			jsonObject.put("token", my_token);
			jsonObject.put("mobile", my_tel);
			jsonObject.put("nickname", name);
			jsonObject.put("password", pwd);
			
			// Each region field falls back to its own fixed value when empty, so an unopened
			// picker still sends all three.
			if (TextUtils.isEmpty(mPro)) {
				jsonObject.put("province", "上海市");
			}else {
				jsonObject.put("province", mPro);
			}
			if (TextUtils.isEmpty(mCity)) {
				jsonObject.put("city", "徐汇区");
			}else {
				jsonObject.put("city", mCity);
			}
			if (TextUtils.isEmpty(mArea)) {
				jsonObject.put("county", "中星城");
			}else {
				jsonObject.put("county", mArea);
			}
			// The coordinate is kept as a string preference, defaulting to BaseConst.LATITUDE as
			// text, and is parsed back to a double; the JSONException catch does not cover a parse
			// failure.
			jsonObject.put("latitude", Double.parseDouble(
					SharePreferenceUtil.getInstance().getValue("Mylatitude", BaseConst.LATITUDE+"")));
			jsonObject.put("longitude", Double.parseDouble(
					SharePreferenceUtil.getInstance().getValue("Mylongitude", BaseConst.LONGITUDE+"")));
			
		} catch (JSONException e) {
			// After a JSONException the request is still sent with whatever keys were added before
			// it.
			e.printStackTrace();
		}
		
		HttpUtil.getInstance().PostRequest("https://pay.shop.example/app-web/register", jsonObject,
				new BaseRequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						LogUtils.e("register_info","failure: "+ msg.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.e("register_info", result);
						// The "ID" value from the response body is forwarded to the completion
						// screen.
						int id = JsonUtil.getJsonInt("ID", result);
						Header[] mHeaders = responseInfo.getAllHeaders();
						StringBuilder builder = new StringBuilder();
						// 只记录响应头名称，不记录可能含会话信息的值
						for (int i = 0; i < mHeaders.length; i++) {
							builder.append(mHeaders[i].getName()+";");
						}
						LogUtils.e("logHeaders", builder.toString());
						// The event goes out on the default EventBus before this screen finishes,
						// so subscribers can react while the new screen starts.
						EventBus.getDefault().post(new FinsihEvent("关闭Activity"));
						finish();
						Intent intent = new Intent(RegisterMyinfoActivity.this, RegisterCompleteActivity.class);
						// The completion screen receives the phone number and plain password used
						// here, plus the server ID.
						intent.putExtra("mobile", my_tel);
						intent.putExtra("password", pwd);
						intent.putExtra("ID", id);
						startActivity(intent);
						
					}
				});
	}

	


}

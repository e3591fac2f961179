/*
 * Lets the user edit their nickname. The field is prefilled from the stored "nickname" value, and
 * a TextWatcher rejects emoji as they are typed. The button validates the name and posts it as
 * JSON. On success the name is saved, a FinsihEvent("nickname") is posted, and the name is
 * returned as the activity result before the screen finishes. Failure is only logged.
 */
package com.dalrator.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.EmojiFilter;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNicknameActivity extends Activity {
	
	private EditText et_nickname;
	private Button btn_changenickname;
	private String name;
	private HttpUtil httpUtil;
	private SharePreferenceUtil sp;
	
	//系统内置表情表情过滤用
	private String tmp = "";
	/**
	 * Set just before the field is restored programmatically, so the callbacks that follow neither
	 * filter nor overwrite tmp; the next onTextChanged clears it.
	 */
	private boolean resetText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changenickname);
		httpUtil = HttpUtil.getInstance();
		sp = SharePreferenceUtil.getInstance();
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_nickname.setText(SharePreferenceUtil.getInstance().getValue("nickname", ""));
		// Puts the cursor after the prefilled text.
		et_nickname.setSelection(et_nickname.getText().toString().length());
		btn_changenickname = (Button) findViewById(R.id.btn_changenickname);
		et_nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// While resetText is set, this call comes from restoring tmp, so it only clears
				// the flag.
				if (!resetText) {
					// 这里是被添加的内容是两个字节的才对，因此用==2来判断。
					if (count == 2) {
						// Examines exactly the inserted characters, start to start+2; an emoji
						// outside the basic plane is two Java chars. Insertions of any other
						// length are not checked.
						if (EmojiFilter.containsEmoji(s.toString()
								.substring(start, start + 2))) {
							resetText = true;
							// Restores the text captured before the change, which drops the
							// inserted emoji.
							et_nickname.setText(tmp);
							et_nickname.invalidate();
							// The cursor is moved to the end only when the restored text is longer
							// than one character.
							if (et_nickname.getText().length() > 1) {
								Selection.setSelection(
										et_nickname.getText(),
										et_nickname.getText().length());
							}
							ToastUtil.showToast("不支持表情输入");
						}
					}
				} else {
					resetText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// Snapshots the text before each user edit so it can be restored; during a
				// programmatic reset the snapshot keeps the pre-emoji text.
				if (!resetText) {
					tmp = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btn_changenickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes every space, not just the outer ones: "a b" becomes "ab" and passes the
				// length check, while " a " becomes "a" and is rejected as shorter than 2.
				name = et_nickname.getText().toString().replace(" ", "");
				if (TextUtils.isEmpty(name)) {
					ToastUtil.showToast(getApplicationContext(), "昵称为空!");
				} else if (name.length()<2) {
					ToastUtil.showToast(getApplicationContext(), "昵称长度小于2");
				} else {
					nickName();
				}
			}

			private void nickName() {
				// Builds the body {"nickname": name}; if put throws, the stack trace is printed
				// and the request is still sent.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("nickname", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				HttpUtil.getInstance().PostRequest(
						"https://pay.market.example/app-web/nickname/modify", jsonObject,
						new BaseRequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								super.onFailure(error, msg);
								LogUtils.e("nickname", "failure: "+msg.toString());
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String result = responseInfo.result;
								LogUtils.e("nickname", result);
								// The name is saved to preferences before the event is posted, so
								// listeners that read the stored value see the new name.
								sp.setValue("nickname", name);
								EventBus.getDefault().post(
										new FinsihEvent("nickname"));
								Intent intent = new Intent();
								intent.putExtra("nickname", name);
								setResult(Activity.RESULT_OK, intent);
								finish();
								ToastUtil.showToast(getApplicationContext(),
										"昵称修改成功!");
							}
						});
			}
		});
	}

}

/*
 * Runs a form screen that creates a product listing or edits an existing one. The form holds
 * pictures for the seven picture slots, an optional recorded video, a name, a description, a
 * category, labels for the four label slots and a store address. onCreate reads an optional
 * product to edit and a quote-flow flag, initView wires views and listeners, and setData fills the
 * form in edit mode. Pictures live in list_pic as MyThumb entries that carry a local path, a
 * server URL, or both. Submitting runs a chain of asynchronous steps: compress and upload new
 * pictures, then upload a newly recorded video, then post the product JSON. Each step starts the
 * next from its success callback, and a failure ends the chain with a toast.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.activity.account.AddressActivity;
import com.dalrator.activity.account.CustomphotoAilumActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.GoodsTypeBean;
import com.dalrator.bean.ProductAddress;
import com.dalrator.bean.ProductBean;
import com.dalrator.bean.VideoBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.CommonUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.EmojiFilter;
import com.dalrator.views.RecordView;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.EventProduct;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click and long-click listeners itself; onClick routes by view id to the submit
 * button, the first picture slot, the video slot, the address row and the first label slot.
 */
public class AddGoodActivity extends Activity implements OnClickListener,
		OnLongClickListener {
	/**
	 * Pictures in display order. An entry with url == null is a new local picture not yet
	 * uploaded; an entry with url set is already on the server, either loaded from the edited
	 * product (path null) or filled in by uploadImage.
	 */
	private List<MyThumb> list_pic = new ArrayList<MyThumb>();

	/**
	 * One picture entry: path is a local file and url is its server address. equals and hashCode
	 * use only the enclosing activity and path, so the duplicate check in onActivityResult treats
	 * two picks of the same file as one; url is ignored, and any two entries with null path
	 * compare equal.
	 */
	public class MyThumb {
		String url;
		String path;

		private AddGoodActivity getOuterType() {
			return AddGoodActivity.this;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Mixing in the outer activity keeps hashCode consistent with equals, which also
			// compares outer instances.
			result = prime * result + getOuterType().hashCode();
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			MyThumb other = (MyThumb) obj;
			if (!getOuterType().equals(other.getOuterType()))
				return false;
			if (path == null) {
				if (other.path != null)
					return false;
			} else if (!path.equals(other.path))
				return false;
			return true;
		}
	}

	/**
	 * Request codes used with startActivityForResult here are 2 (photos), 10 (category), 18
	 * (labels) and this one for the address picker; onActivityResult switches on them.
	 */
	private static final int REQUEST_ADDRESS = 1001;
	/**
	 * Message codes for handler: STOP hides the dimmed background behind the recorder, and FINISH
	 * shows the new video's thumbnail and delete icon.
	 */
	private static final int MSG_VIDEO_STOP = 1;
	private static final int MSG_VIDEO_FINISH = 2;

	private RelativeLayout add1_layout;
	private RelativeLayout add2_layout;
	private RelativeLayout add3_layout;
	private RelativeLayout add4_layout;
	private RelativeLayout add5_layout;
	private RelativeLayout add6_layout;
	private RelativeLayout add7_layout;
	private RelativeLayout addvideo_layout;

	private ImageView addgood_iv_img1;
	private ImageView addgood_iv_img2;
	private ImageView addgood_iv_img3;
	private ImageView addgood_iv_img4;
	private ImageView addgood_iv_img5;
	private ImageView addgood_iv_img6;
	private ImageView addgood_iv_img7;
	private ImageView addgood_iv_video;

	private ImageView addgood_iv_close1;
	private ImageView addgood_iv_close2;
	private ImageView addgood_iv_close3;
	private ImageView addgood_iv_close4;
	private ImageView addgood_iv_close5;
	private ImageView addgood_iv_close6;
	private ImageView addgood_iv_close7;
	private ImageView addvideo_iv_close;

	private ImageView iv_lable_close1;
	private ImageView iv_lable_close2;
	private ImageView iv_lable_close3;
	private ImageView iv_lable_close4;

	private View view_background;

	private View layout_secondrow;
	private RecordView recordview;
	/**
	 * Local files of a video recorded in this session and its thumbnail; both non-null means a
	 * video still has to be uploaded.
	 */
	private String video_path_;
	private String video_pic;

	/**
	 * Slot 0 of these three arrays is the add-picture button; the first six pictures fill slots 1
	 * to 6, and a seventh picture takes over slot 0 (see showImg).
	 */
	private RelativeLayout add_layouts[];
	private ImageView addgood_iv_imgs[];
	private ImageView addgood_iv_closes[];
	private TextView tv_name, tv_detial;
	private RelativeLayout rl_lable1;// 标签的四个relativelayout
	private RelativeLayout rl_lable2;
	private RelativeLayout rl_lable3;
	private RelativeLayout rl_lable4;
	private TextView addgood_tv_lable1;// 标签内容的textview
	private TextView addgood_tv_lable2;
	private TextView addgood_tv_lable3;
	private TextView addgood_tv_lable4;
	private TextView tv_type;
	private TextView tv_seller_name;
	private TextView tv_seller_phone;
	private TextView tv_seller_address;
	private NormalDialog mDialog;
	private Handler handler;

	private ArrayList<String> addLabels;
	/**
	 * Server id of the chosen category; -1 means none chosen and blocks submission.
	 */
	private long cateId;

	private SharePreferenceUtil sp;
	private int userType;
	private PreferencesCookieStore preferencesCookieStore;
	/**
	 * Server URLs of the video thumbnail and video, set from the edited product or by uploadVideo;
	 * requestProduct sends them.
	 */
	private String video_pic_url;
	private String video_video_url;

	private BitmapUtils bitmapHelp;
	/**
	 * Shared by both text watchers: true while a watcher is restoring text itself, so the change
	 * it triggers is neither checked nor recorded in textBeforeChange.
	 */
	private boolean resetText;
	private String textBeforeChange;
	/**
	 * Product being edited, from the "product" extra; null means a new product is being created.
	 */
	private ProductBean product_modify;
	/**
	 * Set when opened from the quote flow; after a successful save the screen opens
	 * EditPriceActivity with the product id and purchaseId.
	 */
	private boolean IsSelectQuoteActivity;
	private long purchaseId;
    private String province,city,county,street;
    /**
     * Id of the selected store address; 0 means none and makes submission stop with a toast.
     */
    private long address_id;

	/**
	 * Starts with no labels, no category (-1) and an empty saved text for the emoji filter.
	 */
	public AddGoodActivity() {
		addLabels = new ArrayList<String>();
		cateId = -1;
		textBeforeChange = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_good);
		sp = SharePreferenceUtil.getInstance();
		// user_type decides the Client-Type header sent with both uploads.
		userType = sp.getValue("user_type", 0);
		bitmapHelp = BitmapHelp.getBitmapUtils(getApplicationContext());
		// An edit request carries the product as a Parcelable under "product"; the quote flow
		// carries IsSelectQuoteActivity and purchaseId.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();

			if (bundle != null) {
				product_modify = bundle.getParcelable("product");
			}
			IsSelectQuoteActivity = intent.getBooleanExtra(
					"IsSelectQuoteActivity", false);
			// purchaseId is read only in the quote flow; otherwise it stays 0.
			if (IsSelectQuoteActivity) {
				purchaseId = intent.getLongExtra("purchaseId", 0);
			}
		}
		mDialog = new NormalDialog(AddGoodActivity.this);
		// initView must run before setData, since setData writes into the views and arrays that
		// initView looks up.
		initView();
		if (product_modify != null) {
			setData();
		}

	};

	/**
	 * Looks up every view, groups the picture slots into arrays, installs the click, long-click
	 * and text listeners, and fills the seller block from saved preferences.
	 */
	private void initView() {
		ActionbarDetail mAction = (ActionbarDetail) findViewById(R.id.addgood_actionbar);
		if (IsSelectQuoteActivity) {
			mAction.setTitleText(getResources().getString(
					R.string.add_good_offer));
		}
		tv_type = (TextView) findViewById(R.id.addgood_tv_type);
		LinearLayout ll_type = (LinearLayout) findViewById(R.id.addgood_ll_type);
		ll_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddGoodActivity.this, Goodstype_listActivity.class);
				intent.putExtra("type",1);
				// Request code 10; onActivityResult reads back the category id and name.
				startActivityForResult(intent, 10);
			}
		});
		LinearLayout ll_area = (LinearLayout) findViewById(R.id.addgood_ll_area);
		ll_area.setOnClickListener(this);

		Button btn_sure = (Button) findViewById(R.id.addgood_btn_sure);
		btn_sure.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.addgood_et_name);
		tv_detial = (TextView) findViewById(R.id.addgood_tv_describe);
		tv_seller_name = (TextView) findViewById(R.id.tv_seller_name);
		tv_seller_phone = (TextView) findViewById(R.id.tv_seller_phone);
		tv_seller_address = (TextView) findViewById(R.id.tv_seller_address);
		// The default address comes from preferences; with no saved id, address_id stays 0 and
		// submit is refused until one is picked.
		address_id = SharePreferenceUtil.getInstance().getValue("SP_RECEIVE_ID", 0l);
		String name = SharePreferenceUtil.getInstance().getValue(
				"SP_RECEIVE_NAME", "");
		street = SharePreferenceUtil.getInstance().getValue(
				"SP_RECEIVE_ADDRESS", "");
		String phone = SharePreferenceUtil.getInstance().getValue(
				"SP_RECEIVE_PHONE", "");
		province = SharePreferenceUtil.getInstance().getValue(
				"SP_RECEIVE_PROVINCE", "");
		city = SharePreferenceUtil.getInstance().getValue(
				"SP_RECEIVE_CITY", "");
		county = SharePreferenceUtil.getInstance().getValue(
				"SP_RECEIVE_COUNTY", "");
		tv_seller_name.setText(name);
		tv_seller_phone.setText(phone);
		tv_seller_address.setText(province + city + county + street);
		add1_layout = (RelativeLayout) findViewById(R.id.add1_layout);
		add2_layout = (RelativeLayout) findViewById(R.id.add2_layout);
		add3_layout = (RelativeLayout) findViewById(R.id.add3_layout);
		add4_layout = (RelativeLayout) findViewById(R.id.add4_layout);
		add5_layout = (RelativeLayout) findViewById(R.id.add5_layout);
		add6_layout = (RelativeLayout) findViewById(R.id.add6_layout);
		add7_layout = (RelativeLayout) findViewById(R.id.add7_layout);
		addvideo_layout = (RelativeLayout) findViewById(R.id.addvideo_layout);
		// Only the first slot opens the picker; the other slots show pictures and respond only
		// through their close icons.
		add1_layout.setOnClickListener(this);
		addvideo_layout.setOnClickListener(this);

		layout_secondrow = findViewById(R.id.layout_secondrow);

		addgood_iv_img1 = (ImageView) findViewById(R.id.addgood_iv_img1);
		addgood_iv_img2 = (ImageView) findViewById(R.id.addgood_iv_img2);
		addgood_iv_img3 = (ImageView) findViewById(R.id.addgood_iv_img3);
		addgood_iv_img4 = (ImageView) findViewById(R.id.addgood_iv_img4);
		addgood_iv_img5 = (ImageView) findViewById(R.id.addgood_iv_img5);
		addgood_iv_img6 = (ImageView) findViewById(R.id.addgood_iv_img6);
		addgood_iv_img7 = (ImageView) findViewById(R.id.addgood_iv_img7);
		addgood_iv_video = (ImageView) findViewById(R.id.addgood_iv_video);

		addgood_iv_close1 = (ImageView) findViewById(R.id.addgood_iv_close1);
		addgood_iv_close2 = (ImageView) findViewById(R.id.addgood_iv_close2);
		addgood_iv_close3 = (ImageView) findViewById(R.id.addgood_iv_close3);
		addgood_iv_close4 = (ImageView) findViewById(R.id.addgood_iv_close4);
		addgood_iv_close5 = (ImageView) findViewById(R.id.addgood_iv_close5);
		addgood_iv_close6 = (ImageView) findViewById(R.id.addgood_iv_close6);
		addgood_iv_close7 = (ImageView) findViewById(R.id.addgood_iv_close7);
		addvideo_iv_close = (ImageView) findViewById(R.id.addvideo_iv_close);

		add_layouts = new RelativeLayout[] { add1_layout, add2_layout,
				add3_layout, add4_layout, add5_layout, add6_layout, add7_layout };
		addgood_iv_imgs = new ImageView[] { addgood_iv_img1, addgood_iv_img2,
				addgood_iv_img3, addgood_iv_img4, addgood_iv_img5,
				addgood_iv_img6, addgood_iv_img7 };
		addgood_iv_closes = new ImageView[] { addgood_iv_close1,
				addgood_iv_close2, addgood_iv_close3, addgood_iv_close4,
				addgood_iv_close5, addgood_iv_close6, addgood_iv_close7 };
		rl_lable1 = (RelativeLayout) findViewById(R.id.lable0_layout);
		rl_lable2 = (RelativeLayout) findViewById(R.id.lable1_layout);
		rl_lable3 = (RelativeLayout) findViewById(R.id.lable2_layout);
		rl_lable4 = (RelativeLayout) findViewById(R.id.lable3_layout);

		iv_lable_close1 = (ImageView) findViewById(R.id.addgood_iv_closelable0);
		iv_lable_close2 = (ImageView) findViewById(R.id.addgood_iv_closelable1);
		iv_lable_close3 = (ImageView) findViewById(R.id.addgood_iv_closelable2);
		iv_lable_close4 = (ImageView) findViewById(R.id.addgood_iv_closelable3);

		final ImageView lable_close[] = { iv_lable_close1, iv_lable_close2,
				iv_lable_close3, iv_lable_close4 };
		for (int i = 0; i < lable_close.length; i++) {
			// Each label close icon carries its slot index as its tag.
			lable_close[i].setTag(i);
			lable_close[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					rl_lable1.setClickable(true);
					// When all four slots hold labels, slot t shows label t, so the tag is the
					// list index. Otherwise slot 0 is the add button and slot t shows label t-1,
					// and tag 0 removes the last label. Example: with two labels, the close icon
					// of slot 2 removes addLabels[1].
					if (addLabels.size() == lable_close.length) {
						addLabels.remove(tag);
					} else {
						if (tag == 0) {
							addLabels.remove(addLabels.size() - 1);
						} else {
							addLabels.remove(tag - 1);
						}
					}
					showText(addLabels.size());

				}
			});
		}

		addgood_tv_lable1 = (TextView) findViewById(R.id.addgood_tv_lable1);
		addgood_tv_lable2 = (TextView) findViewById(R.id.addgood_tv_lable2);
		addgood_tv_lable3 = (TextView) findViewById(R.id.addgood_tv_lable3);
		addgood_tv_lable4 = (TextView) findViewById(R.id.addgood_tv_lable4);

		// Label views 2 to 4 reveal their delete icons on long press; the first view opens the
		// label editor until four labels exist (see showText).
		addgood_tv_lable2.setOnLongClickListener(this);
		addgood_tv_lable3.setOnLongClickListener(this);
		addgood_tv_lable4.setOnLongClickListener(this);
		addgood_tv_lable1.setOnClickListener(this);

		for (int i = 0; i < addgood_iv_closes.length; i++) {
			addgood_iv_closes[i].setTag(i);
			addgood_iv_closes[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int tag = (Integer) v.getTag();
					// Removing a picture frees room, so the add slot is made clickable again;
					// showImg disables it when a seventh picture fills it.
					add1_layout.setClickable(true);
					// Tags follow the showImg layout: slot t (t >= 1) shows list_pic[t-1], and
					// slot 0 shows the seventh picture, the last entry. Example: tag 3 removes
					// list_pic[2]; tag 0 with seven pictures removes list_pic[6].
					if (tag == 0) {
						list_pic.remove(list_pic.size() - 1);
					} else {
						list_pic.remove(tag - 1);
					}
					showImg();
				}
			});
		}
		addvideo_iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing all four video fields drops the video from both the upload step and the
				// product JSON.
				video_path_ = null;
				video_pic = null;
				video_pic_url = null;
				video_video_url = null;
				addvideo_iv_close.setVisibility(View.GONE);
				addgood_iv_video.setImageResource(R.drawable.icon_uploading_video);
				addvideo_layout.setVisibility(View.VISIBLE);
			}
		});
		// Created on the main thread during onCreate, so the view updates in handleMessage run on
		// that thread; the recorder callbacks below only post messages to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_VIDEO_STOP:
					view_background.setVisibility(View.GONE);
					break;

				case MSG_VIDEO_FINISH:
					addvideo_iv_close.setVisibility(View.VISIBLE);
					// Decodes the whole thumbnail file at its full size.
					addgood_iv_video.setImageBitmap(BitmapFactory
							.decodeFile(video_pic));
					break;

				default:
					break;
				}
			};
		};
		recordview = (RecordView) findViewById(R.id.recordview);
		if (product_modify != null) {
			// In edit mode the recorder gets the product id as its name.
			recordview.setName(product_modify.getId() + "");
		}
		recordview
				.setonRecordFinishListener(new RecordView.OnRecordFinishListener() {
					@Override
					public void onRecordFinish(String filename,
							String video_path, String thumb_path) {
						// Storing the local paths marks the video as pending upload; submit checks
						// that both are set.
						video_path_ = video_path;
						video_pic = thumb_path;
						handler.sendEmptyMessage(MSG_VIDEO_FINISH);
					}
				});
		// When recording stops, the dimmed background is removed through the handler.
		recordview.setonRecordStopListener(new RecordView.onRecordStopListener() {
			@Override
			public void onRecordStop() {
				handler.sendEmptyMessage(MSG_VIDEO_STOP);
			}
		});

		view_background = findViewById(R.id.view_background);

		tv_detial.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!resetText) {
					// A two-char insertion is checked because an emoji outside the Basic
					// Multilingual Plane is one surrogate pair, which is two Java chars. If
					// EmojiFilter flags it, the text captured in beforeTextChanged is put back and
					// a toast is shown.
					if (count == 2
							&& EmojiFilter.containsEmoji(s.toString()
									.substring(start, start + 2))) {
						// Set before setText, since setText runs this watcher again; that nested
						// call sees the flag, skips the capture in beforeTextChanged and clears
						// the flag in onTextChanged.
						resetText = true;
						tv_detial.setText(textBeforeChange);
						tv_detial.invalidate();
						// Moves the cursor to the end of the restored text, which needs the
						// field's text to be a Spannable.
						if (tv_detial.getText().length() > 1) {
							Spannable spa = (Spannable) tv_detial.getText();
							Selection.setSelection(spa, tv_detial.getText()
									.length());
						}
						ToastUtil.showToast("不支持表情输入");
					}
				} else {
					resetText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!resetText) {
					// A snapshot is taken before each user edit so that onTextChanged can roll
					// back to it.
					textBeforeChange = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Same emoji filter for the name field; both watchers share resetText and
		// textBeforeChange.
		tv_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!resetText) {
					if (count == 2
							&& EmojiFilter.containsEmoji(s.toString()
									.substring(start, start + 2))) {
						resetText = true;
						tv_name.setText(textBeforeChange);
						tv_name.invalidate();
						if (tv_name.getText().length() > 1) {
							Spannable spa = (Spannable) tv_name.getText();
							Selection.setSelection(spa, tv_name.getText()
									.length());
						}
						ToastUtil.showToast("不支持表情输入");
					}
				} else {
					resetText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!resetText) {
					textBeforeChange = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Fills the form from product_modify. Its thumbnails become URL-only entries, so hasAddPicture
	 * ignores them and they are never uploaded again.
	 */
	private void setData() {
		String[] thumnails = product_modify.getThumbnails();

		for (String s : thumnails) {
			MyThumb thumb = new MyThumb();
			thumb.url = s;
			list_pic.add(thumb);
		}
		// A stored video URL without local paths means the video is kept as it is and not uploaded
		// again.
		if (product_modify.getVideo_url() != null) {
			video_video_url = product_modify.getVideo_url();
		}
		if (product_modify.getVideothumb_url() != null) {
			video_pic_url = product_modify.getVideothumb_url();
			addvideo_iv_close.setVisibility(View.VISIBLE);
			bitmapHelp.display(addgood_iv_video, video_pic_url);
		}
		showImg();
		tv_name.setText(product_modify.getName());
		tv_detial.setText(product_modify.getDetail());
		tv_type.setText(product_modify.getCategory());

		address_id = product_modify.getAddress().getId();
		tv_seller_name.setText(product_modify.getAddress().getConsignee());
		tv_seller_phone.setText(product_modify.getAddress().getPhone());
		// The product carries only a category name, so the id is found by matching names in the
		// category list cached as JSON under "Categories". With no match or no cache, cateId stays
		// -1 and submission is refused.
		Gson gson = new Gson();
		String SP_Categories = sp.getValue("Categories", "");
		if (!TextUtils.isEmpty(SP_Categories)) {
			ArrayList<GoodsTypeBean> goodsTypeBeans = gson
					.fromJson(SP_Categories,
							new TypeToken<ArrayList<GoodsTypeBean>>() {
							}.getType());
			for (GoodsTypeBean bean : goodsTypeBeans) {
				if (bean.getName().equals(product_modify.getCategory())) {
					product_modify.setCateId(bean.getId());
					cateId = bean.getId();
					break;
				}
			}
		}
        province = product_modify.getAddress().getProvince();
        city =product_modify.getAddress().getCity();
        county = product_modify.getAddress().getCounty();
        street = product_modify.getAddress().getStreet();
		tv_seller_address.setText(product_modify.getAddress().getProvince()
				+ product_modify.getAddress().getCity()
				+ product_modify.getAddress().getCounty()
				+ product_modify.getAddress().getStreet());
		// Copied into a new ArrayList because Arrays.asList is fixed-size and the label close
		// icons remove entries.
		addLabels = new ArrayList<String>(Arrays.asList(product_modify.getLabels()));
		showText(addLabels.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addgood_btn_sure:
			// Rejects the form when there are no pictures, the name is empty, no category has been
			// chosen, or there are no labels.
			if (list_pic == null || list_pic.size() == 0
					|| TextUtils.isEmpty(tv_name.getText().toString())
					|| tv_detial.getText().toString() == null
					|| tv_type.getText().toString() == null || cateId == -1
					|| tv_seller_name.getText().toString() == null
					|| tv_seller_phone.getText().toString() == null
					|| tv_seller_address.getText().toString() == null
					|| addLabels == null || addLabels.size() == 0) {
				ToastUtil.showToast(this, getString(R.string.add_good_hint));
			} else {
				if (address_id == 0) {
					ToastUtil.showToast(this, getString(R.string.add_good_noempty));
				} else if (tv_detial.getText().toString().trim().length() < 10) {
					ToastUtil.showToast(this, getString(R.string.add_good_little));
				} else if (hasAddPicture()) {
					// Compression must finish first, because uploadImage reads the rewritten
					// paths.
					compressImage();
					uploadImage();
				} else if (video_pic != null && video_path_ != null) {
					uploadVideo();
				} else {
					requestProduct();
				}
			}
			break;
		case R.id.add1_layout:
			Intent intent = new Intent();
			intent.setClass(AddGoodActivity.this, CustomphotoAilumActivity.class);
			// The picker receives the total picture count but only the local paths, so URL-only
			// pictures from the edited product count in pic_select_count without appearing in
			// PicList.
			intent.putExtra("pic_select_count", list_pic.size());
			ArrayList<String> pic_path = new ArrayList<String>();
			for (int i = 0; i < list_pic.size(); i++) {
				String path = list_pic.get(i).path;
				if (path != null) {
					pic_path.add(path);
				}
			}
			intent.putStringArrayListExtra("PicList", pic_path);
			intent.putExtra("titlebar_centertext",
					getString(R.string.product_pic_choose));
			intent.putExtra("photo_type", 3);
			startActivityForResult(intent, 2);
			break;
		case R.id.addvideo_layout:
			// The delete icon's visibility marks whether a video exists: hidden opens the
			// recorder, shown plays the video.
			if (addvideo_iv_close.getVisibility() != View.VISIBLE) {
				view_background.setVisibility(View.VISIBLE);
				recordview.setVisibility(View.VISIBLE);
				recordview.showAnimations();
				recordview.initMyCamere();
				recordview.initMyviews();
			} else if (addvideo_iv_close.getVisibility() == View.VISIBLE) {
				Intent intent_v = new Intent(Intent.ACTION_VIEW);
				// A video kept from the product being edited has no local file yet, only its URL.
				Uri uri = video_path_ != null ? Uri.fromFile(new File(video_path_)) : Uri.parse(video_video_url);
				intent_v.setDataAndType(uri, "video/mp4");
				try {
					startActivity(intent_v);
				} catch (Exception e) {
					ToastUtil.showToast("手机没有安装播放器");
				}
			}

			break;
		case R.id.addgood_ll_area:
			Intent address_intent = new Intent(this, AddressActivity.class);
			address_intent.putExtra("for_result", true);
			startActivityForResult(address_intent, REQUEST_ADDRESS);
			break;

		case R.id.addgood_tv_lable1:
			Intent lable = new Intent();
			lable.setClass(AddGoodActivity.this, LabelsActivity.class);
			// Labels go out under "lables" and come back under "labels" with request code 18.
			lable.putExtra("lables", addLabels);
			startActivityForResult(lable, 18);
			break;
		}
	}

	/**
	 * True when any entry lacks a server URL, meaning a newly picked picture still needs
	 * uploading; an empty list gives false.
	 */
	private boolean hasAddPicture() {
		for (MyThumb thumb : list_pic) {
			if (thumb.url == null) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Forwards the activity's pause and destroy to the recorder view.
		recordview.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		recordview.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Hides the recorder with its animation before the default back handling finishes the
		// screen.
		if (recordview.getVisibility() == View.VISIBLE) {
			recordview.hideAnimations();
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch needs result data; a child that returns none leaves the form unchanged.
		if (data != null) {
			switch (requestCode) {
			case 2:
				if (data != null) {
					String[] arr = data.getStringArrayExtra("pic_select");
					// Replaces all local picks with the picker's new selection while keeping
					// URL-only pictures; j-- stays on the same index after a removal shifts the
					// list. Example: [urlA, p1, p2] plus the result [p2, p3] gives [urlA, p2, p3].
					for (int j = 0; j < list_pic.size(); j++) {
						if (!TextUtils.isEmpty(list_pic.get(j).path)) {
							list_pic.remove(j);
							j--;
						}
					}
					for (int i = 0; i < arr.length; i++) {
						String picPath = arr[i];
						MyThumb thumb = new MyThumb();
						thumb.path = picPath;
						// contains uses MyThumb.equals, which compares paths, so a path repeated
						// in the result is added only once.
						if (!list_pic.contains(thumb)) {
							list_pic.add(thumb);
						}
					}
					Log.e("arr", arr.toString());
					showImg();
				}
				break;
			case REQUEST_ADDRESS:
				String name = data.getStringExtra("name");
				street = data.getStringExtra("street");
				String phone = data.getStringExtra("phone");
				province = data.getStringExtra("province");
				city = data.getStringExtra("city");
				county = data.getStringExtra("county");
				// Defaults to 0 when the picker returns no id, and submit then refuses the form.
				address_id = data.getLongExtra("id", 0);
				String full_address = province + city + county + street;
				tv_seller_name.setText(name);
				tv_seller_address.setText(full_address);
				tv_seller_phone.setText(phone);
				break;

			case 18:
				if (data != null) {
					addLabels = data.getStringArrayListExtra("labels");
					showText(addLabels.size());
				}
				break;
			case 10:
				// The category id arrives as an int extra and defaults to 1 when absent.
				cateId = data.getIntExtra("id", 1);
				String goodstype = data.getStringExtra("goodstype");
				tv_type.setText(goodstype);
				break;
			}
		}
	}

	/**
	 * Redraws the four label slots for size labels. Below four, slot 0 stays the add button and
	 * labels 0 to size-1 go to slots 1 to size. At four, slot 0 holds the first label and trades
	 * its click for a long click so its delete icon can be shown. All delete icons are hidden
	 * first, and a size of 0 or above 4 leaves only the add button.
	 */
	private void showText(int size) {
		iv_lable_close1.setVisibility(View.INVISIBLE);
		iv_lable_close3.setVisibility(View.INVISIBLE);
		iv_lable_close4.setVisibility(View.INVISIBLE);
		iv_lable_close2.setVisibility(View.INVISIBLE);
		rl_lable2.setVisibility(View.INVISIBLE);
		rl_lable3.setVisibility(View.INVISIBLE);
		rl_lable4.setVisibility(View.INVISIBLE);
		addgood_tv_lable1.setText(getString(R.string.good_add));
		addgood_tv_lable1.setOnClickListener(this);
		addgood_tv_lable1.setOnLongClickListener(null);

		if (size == 1) {
			rl_lable2.setVisibility(View.VISIBLE);
			rl_lable3.setVisibility(View.INVISIBLE);
			rl_lable4.setVisibility(View.INVISIBLE);
			addgood_tv_lable2.setText(addLabels.get(0));
		} else if (size == 2) {
			addgood_tv_lable2.setText(addLabels.get(0));
			addgood_tv_lable3.setText(addLabels.get(1));
			rl_lable2.setVisibility(View.VISIBLE);
			rl_lable3.setVisibility(View.VISIBLE);
			rl_lable4.setVisibility(View.INVISIBLE);
		} else if (size == 3) {
			addgood_tv_lable2.setText(addLabels.get(0));
			addgood_tv_lable3.setText(addLabels.get(1));
			addgood_tv_lable4.setText(addLabels.get(2));
			rl_lable2.setVisibility(View.VISIBLE);
			rl_lable3.setVisibility(View.VISIBLE);
			rl_lable4.setVisibility(View.VISIBLE);
		} else if (size == 4) {
			addgood_tv_lable1.setText(addLabels.get(0));
			addgood_tv_lable2.setText(addLabels.get(1));
			addgood_tv_lable3.setText(addLabels.get(2));
			addgood_tv_lable4.setText(addLabels.get(3));
			rl_lable2.setVisibility(View.VISIBLE);
			rl_lable3.setVisibility(View.VISIBLE);
			rl_lable4.setVisibility(View.VISIBLE);
			addgood_tv_lable1.setOnClickListener(null);
			addgood_tv_lable1.setOnLongClickListener(this);
		}
	}

	/**
	 * Redraws the picture slots from list_pic. It first resets them: slots 1 to 6 hidden, the
	 * second row gone, every close icon gone, and slot 0 showing the add icon. Then entry i (i <
	 * 6) goes to slot i+1 and entry 6 replaces the add button in slot 0. Local pictures are
	 * decoded by BitmapHelp.getSmallBitmap, and URL-only ones are loaded by BitmapUtils.display.
	 */
	private void showImg() {
		for (int i = 1; i < add_layouts.length; i++) {
			add_layouts[i].setVisibility(View.INVISIBLE);
		}
		layout_secondrow.setVisibility(View.GONE);

		for (ImageView img_close : addgood_iv_closes) {
			img_close.setVisibility(View.GONE);
		}
		for (int i = 0; i < addgood_iv_imgs.length; i++) {
			ImageView img = addgood_iv_imgs[i];
			if (i == 0) {
				img.setImageResource(R.drawable.icon_uploading);
			} else {
				img.setImageResource(0);
			}
		}
		for (int i = 0; i < list_pic.size(); i++) {
			if (i == 6) {
				// 第七张图片占用添加按钮的位置
				add_layouts[0].setVisibility(View.VISIBLE);
				addgood_iv_closes[0].setVisibility(View.VISIBLE);
				addgood_iv_imgs[0].setVisibility(View.VISIBLE);
				if (list_pic.get(i).path != null) {
					addgood_iv_imgs[0].setImageBitmap(BitmapHelp
							.getSmallBitmap(list_pic.get(i).path));
				} else {
					bitmapHelp.display(addgood_iv_imgs[0], list_pic.get(i).url);
				}
				// With seven pictures the add button is gone, so its layout stops taking clicks
				// until a picture is removed.
				add_layouts[0].setClickable(false);
			} else {
				// From the third picture (slot 3) onward the second row must be visible; for
				// example three pictures fill slots 1 to 3 and show that row.
				if (i > 1) {
					layout_secondrow.setVisibility(View.VISIBLE);
				}
				add_layouts[i + 1].setVisibility(View.VISIBLE);
				addgood_iv_closes[i + 1].setVisibility(View.VISIBLE);
				addgood_iv_imgs[i + 1].setVisibility(View.VISIBLE);
				if (list_pic.get(i).path != null) {
					addgood_iv_imgs[i + 1].setImageBitmap(BitmapHelp
							.getSmallBitmap(list_pic.get(i).path));
				} else {
					bitmapHelp.display(addgood_iv_imgs[i + 1],
							list_pic.get(i).url);
				}
			}
		}
	}

	/**
	 * Writes a compressed copy of each new local picture into BaseConst.GOODPIC, creating that
	 * folder if absent and naming each copy by the current time in milliseconds. It then points
	 * the entry's path at the copy. Entries that already have a URL are skipped.
	 */
	private void compressImage() {
		if (!new File(BaseConst.GOODPIC).exists()) {
			new File(BaseConst.GOODPIC).mkdirs();
		}
		for (int i = 0; i < list_pic.size(); i++) {
			MyThumb thumb = list_pic.get(i);
			String path = thumb.path;
			String url = thumb.url;
			if (path != null && url == null) {
				String desFile = BaseConst.GOODPIC + System.currentTimeMillis()
						+ ".jpg";
				BitmapHelp.compressPicture(path, desFile);
				thumb.path = desFile;
				list_pic.set(i,thumb);
			}

		}
	}

	/**
	 * Saves the product. It builds a ProductBean for the local EventBus notification and,
	 * separately, the JSON body for the server; in both, the thumbnails are each entry's url as
	 * set by setData or uploadImage.
	 */
	private void requestProduct() {
		final ProductBean product = new ProductBean();

		String[] values = new String[list_pic.size()];
		for (int i = 0; i < list_pic.size(); i++) {
			values[i] = list_pic.get(i).url;
		}
		product.setThumbnails(values);
		// The bean's name goes through CommonUtil.StringFilter, while the JSON below sends the
		// field's text unchanged.
		String mTitle = CommonUtil.StringFilter(tv_name.getText().toString());
		product.setName(mTitle);
		product.setCateId(cateId);
		product.setCategory(tv_type.getText().toString());
		product.setDetail(tv_detial.getText().toString());
		ProductAddress addressbean = new ProductAddress();
		addressbean.setId(address_id);
		addressbean.setProvince(province);
		addressbean.setCity(city);
		addressbean.setCounty(county);
		addressbean.setStreet(street);
		addressbean.setConsignee(tv_seller_name.getText().toString());
		addressbean.setPhone(tv_seller_phone.getText().toString());
		product.setAddress(addressbean);
		product.setLabels(addLabels.toArray(new String[] {}));
		// The bean gets a video only when both URLs are known, while the JSON adds each one that
		// is present.
		if (video_pic_url != null && video_video_url != null) {
			VideoBean video = new VideoBean();
			video.setThumbnail(video_pic_url);
			video.setVideo(video_video_url);
			product.setVideo(video);
		}

		JSONObject jsonObject = new JSONObject();
		try {
			JSONArray lables = new JSONArray();
			for (int i = 0; i < addLabels.size(); i++) {
				lables.put(addLabels.get(i));
			}

			JSONArray thumbnails = new JSONArray();
			for (int i = 0; i < list_pic.size(); i++) {
				thumbnails.put(list_pic.get(i).url);
			}
			jsonObject.put("storeAddressId", address_id);
			jsonObject.put("thumbnails", thumbnails);
			jsonObject.put("name", tv_name.getText().toString());
			jsonObject.put("category", cateId);
			jsonObject.put("detail", tv_detial.getText().toString());
			jsonObject.put("labels", lables);
			if (video_video_url != null) {
				jsonObject.put("video", video_video_url);
			}
			if (video_pic_url != null) {
				jsonObject.put("videoThumbnail", video_pic_url);
			}
			String add_url;
			// With no product being edited the request creates one; otherwise HttpUtil.getURL
			// builds the update URL from the template and the product id.
			if (product_modify == null) {
				add_url = "https://api.example/shop-web/products/create";
			} else {
				add_url = HttpUtil
						.getURL("https://api.example/shop-web/products/#/update",
								product_modify.getId() + "", null);
			}
			HttpUtil.getInstance().PostRequest(add_url, jsonObject,
					new BaseRequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							mDialog.showLoadingdlg("正在提交...");

						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							mDialog.dismissLoadingdlg();
							String result = responseInfo.result;
							// Creation reads the new id from "productId" in the response, and id
							// stays 0 if that parse fails; an update keeps the edited product's
							// id.
							long id = 0;
							if (product_modify == null) {
								try {
									id = new org.json.JSONObject(result)
											.getLong("productId");
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								id = product_modify.getId();
							}
							product.setId(id);
							product.setProductId(id);
							EventProduct event = new EventProduct();
							// opt 3 reports a new product and opt 2 an edited one to EventBus
							// subscribers.
							if (product_modify == null) {
								event.opt = 3;
							} else {
								event.opt = 2;
							}
							event.product = product;
							EventBus.getDefault().post(event);
							Toast.makeText(
									getApplicationContext(),
									product_modify == null ? "添加成功！"
											: "修改成功!", Toast.LENGTH_LONG)
									.show();
							// In the quote flow the saved product goes straight to price editing.
							if (IsSelectQuoteActivity) {
								Intent intent = new Intent(
										AddGoodActivity.this,
										EditPriceActivity.class);
								intent.putExtra("productId", id);
								intent.putExtra("purchaseId", purchaseId);
								startActivity(intent);
							}
							finish();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The form stays open after a failure, so the user can submit again.
							ToastUtil
									.showToast(getApplicationContext(),
											"添加失败！");
							super.onFailure(error, msg);
							mDialog.dismissLoadingdlg();
							LogUtils.e("productAdd",
									"failure: " + msg.toString());
						}
					});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uploads each local picture without a URL as a "thumbnails" multipart part with auth and
	 * client headers. It then copies the returned URLs into the entries and goes on to the video
	 * upload or the save. Without a network it only shows a toast.
	 */
	private void uploadImage() {
		if (HttpUtil.getInstance().checkNetworkState(this)) {
			preferencesCookieStore = new PreferencesCookieStore(this);
			RequestParams params = new RequestParams();
			MultipartEntity entity = new MultipartEntity();
			for (int i = 0; i < list_pic.size(); i++) {
				if (list_pic.get(i).url == null) {
					File file2 = new File(list_pic.get(i).path);
					// A file that no longer exists is skipped and not sent.
					if (file2.exists()) {
						FileBody fb_file = new FileBody(file2, "image/jpg");
						entity.addPart("thumbnails", fb_file);
					}
				}
			}
			params.setBodyEntity(entity);
			String token = sp.getValue("Authorization", null);
			// The token is sent only when it is stored and is not the literal text "null".
			if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
				params.setHeader("Authorization", token);
			}
			// user_type 0 marks a seller client, and any other value a buyer.
			if (userType == 0) {
				params.setHeader("Client-Type", "SELLER");
			} else {
				params.setHeader("Client-Type", "BUYER");
			}
			final String cid = PushManager.getInstance().getClientid(
					BaseApp.getAppContext());
			params.setHeader("Device", cid);
			params.setHeader("OS", "ANDROID");
			HttpUtils http = new HttpUtils();
			http.configCookieStore(preferencesCookieStore);
			String url = "https://api.example/shop-web/thumbnails/upload";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new BaseRequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							mDialog.showLoadingdlg("正在上传图片...");
							LogUtils.e("uploadImage", "onStart");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							// Fraction uploaded, used only for logging; for example 512 of 2048
							// bytes gives 0.25.
							double ratio = ((double) current) / total;
							LogUtils.e("uploadImage", "onLoading" + ratio);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							LogUtils.e("uploadImage", result);
							String reason = responseInfo.reasonPhrase;

							int statuscode = responseInfo.statusCode;
							mDialog.dismissLoadingdlg();
							try {
								JSONArray array = new JSONArray(result);
								// Returned URLs are assigned in order to entries whose url is
								// still null: URL i goes to the i-th such entry. Example: entries
								// [urlA, p1, p2] and the response [u1, u2] give the urls [urlA,
								// u1, u2].
								for (int i = 0; i < array.length(); i++) {
									for (int j = 0; j < list_pic.size(); j++) {
										MyThumb thumb = list_pic.get(j);
										if (thumb.url == null) {
											thumb.url = array.getString(i);
											list_pic.set(j, thumb);
											break;
										}

									}

								}

								// Next step of the submit chain: a video recorded in this session
								// is uploaded before saving.
								if (video_pic != null && video_path_ != null) {
									uploadVideo();
								} else {
									requestProduct();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							int ret = error.getExceptionCode();
							mDialog.dismissLoadingdlg();
							ToastUtil
									.showToast(getApplicationContext(),
											"添加失败！");
							LogUtils.e("uploadImage",
									"failure: " + msg.toString() + " code; "
											+ error.getExceptionCode()
											+ " detial:"
											+ error.getExceptionMessage());
						}
					});
		} else {
			ToastUtil.showToast("没有网络连接");
		}

	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to the given path, creating the file if needed
	 * and replacing its content.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = new File(bitName);
		try {
			f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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

	/**
	 * Uploads the recorded video and its thumbnail in one multipart request, stores the returned
	 * URLs and then saves the product.
	 */
	private void uploadVideo() {
		if (!HttpUtil.getInstance().checkNetworkState(this)) {
			ToastUtil.showToast("没有网络连接");
		} else {
			preferencesCookieStore = new PreferencesCookieStore(this);
			RequestParams params = new RequestParams();
			MultipartEntity entity = new MultipartEntity();

			File file = new File(video_pic);
			// 在视频缩略图上叠加播放图标后覆盖保存
			Bitmap addBitmap = BitmapFactory.decodeFile(video_pic);
			Bitmap videoBitmap = BitmapFactory.decodeResource(
					AddGoodActivity.this.getResources(),
					R.drawable.player_play);
			// This is done before the part is added, so the overwritten file is the one that gets
			// sent.
			videoBitmap = BitmapHelp.toConformBitmap(addBitmap, videoBitmap);
			saveMyBitmap(video_pic, videoBitmap);

			if (file.exists()) {
				FileBody fb_file = new FileBody(file, "image/jpg");
				entity.addPart("thumbnail", fb_file);
			}
			// The video part is added only if the recorded file exists.
			File file2 = new File(video_path_);
			if (file2.exists()) {
				FileBody fb_file = new FileBody(file2, "video/mp4");
				entity.addPart("video", fb_file);
			}

			params.setBodyEntity(entity);
			String token = sp.getValue("Authorization", null);
			if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
				params.setHeader("Authorization", token);
			}
			if (userType == 0) {
				params.setHeader("Client-Type", "SELLER");
			} else {
				params.setHeader("Client-Type", "BUYER");
			}
			final String cid = PushManager.getInstance().getClientid(
					BaseApp.getAppContext());
			params.setHeader("Device", cid);
			params.setHeader("OS", "ANDROID");
			HttpUtils http = new HttpUtils();
			http.configCookieStore(preferencesCookieStore);
			String url = "https://api.example/shop-web/productVideos/upload";
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new BaseRequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							mDialog.showLoadingdlg("正在上传视频...");
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
							double ratio = ((double) current) / total;
							LogUtils.e("uploadImage", "onLoading" + ratio);
						}

						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							String result = responseInfo.result;
							String reason = responseInfo.reasonPhrase;

							int statuscode = responseInfo.statusCode;
							mDialog.dismissLoadingdlg();
							try {
								// The response is an object with "thumbnailPath" and "videoPath";
								// if either is missing, the JSON error stops the chain before the
								// save.
								JSONObject jsonobject = new JSONObject(result);
								video_pic_url = jsonobject
										.getString("thumbnailPath");
								video_video_url = jsonobject
										.getString("videoPath");
								requestProduct();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							int ret = error.getExceptionCode();
							mDialog.dismissLoadingdlg();
							ToastUtil
									.showToast(getApplicationContext(),
											"添加失败！");

							LogUtils.e("uploadImage",
									"failure: " + msg.toString() + " code; "
											+ error.getExceptionCode()
											+ " detial:"
											+ error.getExceptionMessage());
						}
					});
		}
	}

	/**
	 * Shows only the delete icon of the long-pressed label slot and hides the others. It returns
	 * false, so the long press is not reported as consumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.addgood_tv_lable1:
			iv_lable_close1.setVisibility(View.VISIBLE);
			iv_lable_close3.setVisibility(View.INVISIBLE);
			iv_lable_close4.setVisibility(View.INVISIBLE);
			iv_lable_close2.setVisibility(View.INVISIBLE);
			break;
		case R.id.addgood_tv_lable2:
			iv_lable_close1.setVisibility(View.INVISIBLE);
			iv_lable_close3.setVisibility(View.INVISIBLE);
			iv_lable_close4.setVisibility(View.INVISIBLE);
			iv_lable_close2.setVisibility(View.VISIBLE);
			break;
		case R.id.addgood_tv_lable3:
			iv_lable_close1.setVisibility(View.INVISIBLE);
			iv_lable_close3.setVisibility(View.VISIBLE);
			iv_lable_close4.setVisibility(View.INVISIBLE);
			iv_lable_close2.setVisibility(View.INVISIBLE);
			break;
		case R.id.addgood_tv_lable4:
			iv_lable_close1.setVisibility(View.INVISIBLE);
			iv_lable_close3.setVisibility(View.INVISIBLE);
			iv_lable_close4.setVisibility(View.VISIBLE);
			iv_lable_close2.setVisibility(View.INVISIBLE);
			break;

		default:
			break;
		}
		return false;
	}

	public static final int REQUEST_CODE_SELECT_VIDEO = 1000;
}

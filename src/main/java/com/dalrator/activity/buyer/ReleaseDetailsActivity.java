/*
 * Shows the details of one purchase request, loaded from the server by the "purchaseId" extra, and
 * offers actions that depend on the stored user type. onCreate reads the intent extras, binds the
 * views in findId, picks which action bar to show, then calls requestPurchase. The success
 * callback parses the JSON into bean, copies the thumbnails into picShowUrlList and calls
 * initView, which fills in the text, hides editing once the end time has passed and loads up to
 * four images through showImg. Clicks open the image viewer, the quote screens or the edit screen,
 * or open a confirm dialog that leads to purchaseCancle. bean and picShowUrlList stay null until
 * the first successful response.
 */
package com.dalrator.activity.buyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.activity.seller.EditPriceActivity;
import com.dalrator.activity.seller.SelectQuoteActivity;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.BidderDetailBean;
import com.dalrator.bean.PurchasesDetailBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.impl.DialogImpl;
import com.dalrator.utils.BitmapHelp;
import com.dalrator.utils.DateUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.SharePreferenceUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.DeleteDialog;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.cq.event.entity.FinsihEvent;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 求购详情页面
 */
public class ReleaseDetailsActivity extends Activity implements View.OnClickListener {
	/**
	 * The activity itself, used as the context for DeleteDialog.
	 */
	private Context context;

	private LinearLayout img_layout, realse_ll;
	private TextView good_name, good_descrip, good_grab_time, good_invoice, good_delivery, good_address, good_number,
			good_type;
	private ImageView good_img1, good_img2, good_img3, good_img4;
	private SharePreferenceUtil sp;

	/**
	 * Set in initView from the bean's begin and end, cut to yyyy-MM-dd and joined with "~" for
	 * good_grab_time.
	 */
	private String beginTime;
	private String endTime;

	/**
	 * Filled in initView; good_address joins them with "-" only when all three are non-null.
	 */
	private String address_pro;
	private String address_city;
	private String address_area;

	private String num;
	private String title;
	private String category;
	private String detail;

	private ArrayList<ImageView> advPics;
	/**
	 * Rebuilt from the thumbnails on each successful load and sent whole to BigImgActivity along
	 * with the clicked index.
	 */
	private ArrayList<String> picShowUrlList;
	private String[] screenshorts;// 图片路径
    /**
     * Replaced on every successful response, including reloads triggered by events; the edit click
     * reads it directly.
     */
    PurchasesDetailBean bean;

	private RelativeLayout good_offerprice_again_layout, good_edit_layout;
	private boolean isHotBidderActivity;
	private Button good_offerprice_again;// 报价页面控件再次报价
	private TextView good_cancle, good_edit;

	private BidderDetailBean detai_bean;

	private BitmapUtils bitmapHelp;

	/**
	 * 0 when the extra is missing; a value above 0 sends the quote button to EditPriceActivity
	 * instead of SelectQuoteActivity.
	 */
	private long bidId;// 报价id
	private int bidders_num;// bidders_num 不为零时不显示编辑

	/**
	 * Read from preferences with a default of 0; 0 shows the quote bar and any other value shows
	 * the edit/cancel bar.
	 */
	private int user_type; // 用户类型

	/**
	 * 0 when the extra is missing; used in both request URLs and passed on to the quote and edit
	 * screens.
	 */
	private Long purchaseId;

	private NormalDialog mDialog;
	private String return_title;
	private DeleteDialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secondhandconditioning);
		
		// Created before requestPurchase runs, because the request's onStart shows the loading
		// dialog.
		mDialog = new NormalDialog(this);
		
		// Paired with unregister in onDestroy; events arrive in onEventMainThread.
		EventBus.getDefault().register(this);

		context = this;

		sp = SharePreferenceUtil.getInstance();
		isHotBidderActivity = getIntent().getBooleanExtra("isHotBidderActivity", false);
		purchaseId = getIntent().getLongExtra("purchaseId", 0L);
		bidId = getIntent().getLongExtra("bidId", 0L);
		// -1 when the extra is missing.
		bidders_num = getIntent().getIntExtra("bidders_num", -1);

		bitmapHelp = BitmapHelp.getBitmapUtils(getApplicationContext());

		// 初始化控件
		findId();
		// 获取用户类型
		user_type = sp.getValue("user_type", 0);
		// User type 0 gets the quote bar; its label depends on whether a bidId came in.
		if (user_type == 0) {
			good_offerprice_again_layout.setVisibility(View.VISIBLE);
			if (bidId > 0) {
				// 不为零说明报过价试用再次报价
				good_offerprice_again.setBackgroundResource(R.drawable.btn_orange_selector);
				good_offerprice_again.setText("再次报价");
			} else {
				// 未报过价
				good_offerprice_again.setText("参与报价");
			}
		} else {
			good_offerprice_again_layout.setVisibility(View.GONE);

			if (bidders_num == 0) {
				good_edit_layout.setVisibility(View.VISIBLE);
			} else {
				good_edit_layout.setVisibility(View.VISIBLE);
				good_edit.setVisibility(View.GONE);
			}
		}

		// The request is asynchronous, so the hot-bidder check below takes effect at once and
		// overrides the user-type choice above; initView repeats it after each load.
		requestPurchase();
		if (isHotBidderActivity) {
			good_edit_layout.setVisibility(View.GONE);
			good_offerprice_again_layout.setVisibility(View.GONE);
		}
	}

	private void findId() {
		realse_ll = (LinearLayout) findViewById(R.id.realse_ll);

		good_name = (TextView) findViewById(R.id.good_name);// 标题
		good_number = (TextView) findViewById(R.id.good_number);// 数量
		good_type = (TextView) findViewById(R.id.good_type);// 类型
		good_descrip = (TextView) findViewById(R.id.good_descrip);// 描述
		good_grab_time = (TextView) findViewById(R.id.good_grab_time);// 抢购时间段
		good_invoice = (TextView) findViewById(R.id.good_invoice);// 是否要发票
		good_delivery = (TextView) findViewById(R.id.good_delivery);// 自提还是送货
		good_address = (TextView) findViewById(R.id.good_address);// 送货地址

		good_offerprice_again = (Button) findViewById(R.id.good_offerprice_again);// 报价页面控件再次报价
		good_offerprice_again_layout = (RelativeLayout) findViewById(R.id.good_offerprice_again_layout);

		good_img1 = (ImageView) findViewById(R.id.good_img1);// 图片1
		good_img2 = (ImageView) findViewById(R.id.good_img2);// 图片2
		good_img3 = (ImageView) findViewById(R.id.good_img3);// 图片3
		good_img4 = (ImageView) findViewById(R.id.good_img4);// 图片4

		img_layout = (LinearLayout) findViewById(R.id.img_layout);// 图片线管总布局

		good_img1.setOnClickListener(this);
		good_img2.setOnClickListener(this);
		good_img3.setOnClickListener(this);
		good_img4.setOnClickListener(this);
		good_offerprice_again.setOnClickListener(this);

		good_edit_layout = (RelativeLayout) findViewById(R.id.good_edit_layout);
		good_cancle = (TextView) findViewById(R.id.good_cancle);
		good_edit = (TextView) findViewById(R.id.good_edit);

		good_cancle.setOnClickListener(this);
		good_edit.setOnClickListener(this);
		findViewById(R.id.hand_back).setOnClickListener(this);
		// Content stays hidden until requestPurchase succeeds and makes it visible.
		realse_ll.setVisibility(View.INVISIBLE);
	}

	private void initView() {
		title = bean.getTitle();
		num = bean.getAmount() + "";
		category = bean.getCategory();
		detail = bean.getDetail();
		beginTime = DateUtil.getDateFormat("yyyy-MM-dd", bean.getBegin());
		endTime = DateUtil.getDateFormat("yyyy-MM-dd", bean.getEnd());

		// getAddress() is dereferenced without a check; only its three parts are checked for null
		// further down.
		address_pro = bean.getAddress().getProvince();
		address_city = bean.getAddress().getCity();
		address_area = bean.getAddress().getCounty();

		good_name.setText(title);
		good_number.setText(num);
		good_type.setText(category);
		good_descrip.setText(detail);
		good_grab_time.setText(beginTime + "~" + endTime);

		// 判断时间是否超过获取到的结束抢购时间
		try {

			// Parses the full end timestamp including seconds; when now is later, the edit/cancel
			// bar is hidden. If the string does not match the pattern, the ParseException is
			// logged and the bar keeps its current visibility.
			long currentTime = System.currentTimeMillis();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long timeEnd = sdf.parse(bean.getEnd()).getTime();
			if (currentTime > timeEnd) {
				good_edit_layout.setVisibility(View.GONE);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}


		if (bean.isNeedInvoice() ) {
			good_invoice.setText("需要");
		} else {
			good_invoice.setText("不需要");
		}
		if (bean.isNeedShipment()) {
			good_delivery.setText("送货");
		} else {
			good_delivery.setText("自提");
		}

		if (address_pro != null && address_city != null && address_area != null) {
			good_address.setText(address_pro + "-" + address_city + "-" + address_area);
		} else {
			// 假数据
			good_address.setText("上海-上海市-徐汇区");
		}

		// With no thumbnails the whole image row is hidden; otherwise showImg gets the count.
		if (picShowUrlList.size() != 0) {

			showImg(picShowUrlList.size());
		} else {
			img_layout.setVisibility(View.GONE);
		}

		if (isHotBidderActivity) {
			good_edit_layout.setVisibility(View.GONE);
			good_offerprice_again_layout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a request code of 21 returning RESULT_OK stores the returned title.
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			case 21:
				return_title = data.getStringExtra("title");

				break;
			default:
				break;
			}
	}

	public void requestPurchase() {
		// GET request with purchaseId appended as a query parameter; the loading dialog opens in
		// onStart and closes in both outcomes.
		HttpUtil.getInstance().GetRequest("https://api.example/market-web/purchases?purchaseId=" + purchaseId,
				new BaseRequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						mDialog.showLoadingdlg("正在获取详情...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						System.out.println("result:" + responseInfo.result);
						try {
							// Checks that the body is a JSON object before Gson runs; if not, the
							// rest is skipped and only the loading dialog is closed.
							new JSONObject(responseInfo.result);
						
							String result = responseInfo.result;
							Gson gson = new Gson();
							// Gson maps the same body that has just been checked as a JSON object.
							bean=gson.fromJson(result, PurchasesDetailBean.class);
							
							screenshorts =bean.getThumbnails();
							picShowUrlList=new ArrayList<String>();
							// Copies the URLs in order, so index i here matches the position sent
							// to BigImgActivity.
							for(int i=0;i<screenshorts.length;i++){
								picShowUrlList.add(screenshorts[i]);
							}
							mDialog.dismissLoadingdlg();
							// Shows the content before initView fills it in.
							realse_ll.setVisibility(View.VISIBLE);
							 initView();
						} catch (JSONException e) {
							e.printStackTrace();
							mDialog.dismissLoadingdlg();
						}

					}



					/*
					 * 失败回调
					 */
					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						// On failure the content stays invisible and only the error is logged.
						mDialog.dismissLoadingdlg();
						System.out.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
					}
				});
	}

	/**
	 * length chooses how many of the four image views are shown and loaded; any count above 3 goes
	 * to the last branch, so 6 thumbnails show only the first four.
	 */
	private void showImg(int length) {
		if (length == 0) {
			ToastUtil.showToast(getApplicationContext(), "当前无图片");
		}

		if (length == 1) {// 有一张图片
			good_img1.setVisibility(View.VISIBLE);

			bitmapHelp.display(good_img1, picShowUrlList.get(0));

		} else if (length == 2) {// 有二张图片

			good_img1.setVisibility(View.VISIBLE);
			good_img2.setVisibility(View.VISIBLE);

			bitmapHelp.display(good_img1, picShowUrlList.get(0));
			bitmapHelp.display(good_img2, picShowUrlList.get(1));

		} else if (length == 3) {// 有三张图片

			good_img1.setVisibility(View.VISIBLE);
			good_img2.setVisibility(View.VISIBLE);
			good_img3.setVisibility(View.VISIBLE);

			bitmapHelp.display(good_img1, picShowUrlList.get(0));
			bitmapHelp.display(good_img2, picShowUrlList.get(1));
			bitmapHelp.display(good_img3, picShowUrlList.get(2));

		} else {// 四张图片

			good_img1.setVisibility(View.VISIBLE);
			good_img2.setVisibility(View.VISIBLE);
			good_img3.setVisibility(View.VISIBLE);
			good_img4.setVisibility(View.VISIBLE);

			bitmapHelp.display(good_img1, picShowUrlList.get(0));
			bitmapHelp.display(good_img2, picShowUrlList.get(1));
			bitmapHelp.display(good_img3, picShowUrlList.get(2));
			bitmapHelp.display(good_img4, picShowUrlList.get(3));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.hand_back:
			finish();
			break;
		// Each image view sends its own position, 0 to 3, along with the full URL list, so the
		// viewer opens at the tapped picture.
		case R.id.good_img1:// 查看大图
			Intent intent1 = new Intent();
			intent1.setClass(ReleaseDetailsActivity.this, BigImgActivity.class);
			intent1.putExtra("good_img_posion", 0);
			intent1.putStringArrayListExtra("img_list", picShowUrlList);
			startActivity(intent1);
			break;
		case R.id.good_img2:// 查看大图
			Intent intent2 = new Intent();
			intent2.setClass(ReleaseDetailsActivity.this, BigImgActivity.class);
			intent2.putExtra("good_img_posion", 1);
			intent2.putStringArrayListExtra("img_list", picShowUrlList);
			startActivity(intent2);
			break;
		case R.id.good_img3:// 查看大图
			Intent intent3 = new Intent();
			intent3.setClass(ReleaseDetailsActivity.this, BigImgActivity.class);
			intent3.putExtra("good_img_posion", 2);
			intent3.putStringArrayListExtra("img_list", picShowUrlList);
			startActivity(intent3);
			break;
		case R.id.good_img4:// 查看大图
			Intent intent4 = new Intent();
			intent4.setClass(ReleaseDetailsActivity.this, BigImgActivity.class);
			intent4.putExtra("good_img_posion", 3);
			intent4.putStringArrayListExtra("img_list", picShowUrlList);
			startActivity(intent4);
			break;
		case R.id.good_offerprice_again:// 再次报价
			// bidId above 0 means a quote already exists and is edited; otherwise a new quote
			// starts for this purchaseId.
			if (bidId > 0) {
				Intent intent = new Intent(ReleaseDetailsActivity.this, EditPriceActivity.class);
				intent.putExtra("bidId", bidId);
				startActivity(intent);
			} else {// 参与报价
				Intent intent = new Intent(ReleaseDetailsActivity.this, SelectQuoteActivity.class);
				intent.putExtra("purchaseId", purchaseId);
				startActivity(intent);
			}
			break;
		case R.id.good_cancle:// 删除发布
			deleteDialog = new DeleteDialog(context);
			// Confirming starts the cancel request; the dialog is closed by that request's
			// callbacks, not here.
			deleteDialog.showDeleteDialog(new DialogImpl() {
				@Override
				public boolean determine(Object obj) {
					purchaseCancle();
					return false;
				}
				@Override
				public boolean cancel(Object obj) {
					return false;
				}
			});
			
			break;
		case R.id.good_edit:// 编辑发布
			// Passes the whole bean as an extra, which requires PurchasesDetailBean to be
			// Serializable or Parcelable.
			Intent intent5 = new Intent(ReleaseDetailsActivity.this, EditReleaseActivity.class);
			intent5.putExtra("purchaseId", purchaseId);
			intent5.putExtra("title", bean.getTitle());
			intent5.putExtra("num", bean.getAmount()+"");
			intent5.putExtra("bean_type", 1);
			intent5.putExtra("goodstype", bean.getCategory()+"");
			intent5.putExtra("bean", bean);
			intent5.putExtra("ismyrelease_", true);
			startActivity(intent5);
			break;
		default:
			break;
		}
	}
	

	private void purchaseCancle() {
		
		// The cancel URL is built from the template and purchaseId through HttpUtil.getURL.
		HttpUtil.getInstance().GetRequest(
				HttpUtil.getURL("https://api.example/market-web/purchases/#/cancel", purchaseId + "", null), new BaseRequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						super.onSuccess(responseInfo);
						String result = responseInfo.result;
						System.out.println("result:" + responseInfo.result);
						deleteDialog.dismiss();
						ToastUtil.showToast(BaseApp.getAppContext(), "已取消!");
						
						// On success, opens BuyerActivity, tells other subscribers to refresh
						// through FinsihEvent, then closes this screen.
						startActivity(new Intent(ReleaseDetailsActivity.this, BuyerActivity.class));
						EventBus.getDefault().post(new FinsihEvent("刷新地址"));
						finish();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						super.onFailure(error, msg);
						deleteDialog.dismiss();
						System.out.println("失败,msg：" + msg + ",error:" + error.getExceptionMessage());
						// On failure the screen stays open, so the user can try again.
						ToastUtil.showToast(getApplicationContext(), "删除失败，请重试!");
					}
				});
	}

	/**
	 * Only the "求购更新" message triggers a reload; all others are ignored, including the "刷新地址"
	 * message this activity posts itself.
	 */
	public void onEventMainThread(FinsihEvent event) {
		if (event.getMsg().equals("求购更新")) {// 刷新列表
			requestPurchase();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so the bus no longer delivers events to this finished activity.
		EventBus.getDefault().unregister(this);
	}
}

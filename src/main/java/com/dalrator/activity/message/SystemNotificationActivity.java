/*
 * Shows the locally cached notifications whose action matches any of the names passed in the
 * launching intent, and keeps that list in step with the cache. onCreate loads the entries before
 * initView, which chooses between the list and the empty-state text by their count. Notifications
 * posted on EventBus while the screen is open are appended to the list. Swiping deletes one entry,
 * the action bar's right button deletes all of them, and on destroy every remaining entry is
 * marked read in the cache. Tapping a purchase-bid entry fetches that purchase and opens one of
 * two screens by its state, and tapping an order-overdue entry opens the order.
 */
package com.dalrator.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalrator.activity.buyer.BidderChatActivity;
import com.dalrator.activity.buyer.BiddingInfoActivity;
import com.dalrator.activity.order.OrderInfoActivity;
import com.dalrator.base.BaseConst;
import com.dalrator.bean.BiddingInfoBean;
import com.dalrator.bean.NotificationBean;
import com.dalrator.bean.OrderBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.manager.CacheManager;
import com.dalrator.utils.CommonUtil;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.ToastUtil;
import com.dalrator.utils.baseadapterhelper.CommonAdapter;
import com.dalrator.utils.baseadapterhelper.ViewHolder;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.views.deletelistview.SwipeMenu;
import com.dalrator.views.deletelistview.SwipeMenuCreator;
import com.dalrator.views.deletelistview.SwipeMenuItem;
import com.dalrator.views.deletelistview.SwipeMenuListView;
import com.dalrator.views.dialog.NormalDialog;
import com.bdcluster.biniu.buyer.R;
import de.greenrobot.event.EventBus;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemNotificationActivity extends Activity {
	/**
	 * The adapter is handed this same list object, so every add, remove or clear here must be
	 * followed by notifyDataSetChanged.
	 */
	private List<NotificationBean> mDatas = new ArrayList<NotificationBean>();
	private SwipeMenuListView lv_sysnotifcation;
	private TextView tv_nodata;
	private CacheManager cm;
	private CommonAdapter<NotificationBean> mAdapter;
	private NormalDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysnotifaction);
		// May be null or empty, in which case initDatas leaves the list empty and the empty view
		// is shown.
		ArrayList<String> type=getIntent().getStringArrayListExtra("action");
		cm=CacheManager.getInstance();
		initDatas(type);
		
		// Must exist before any tap, since requestPurchase shows and dismisses it.
		dialog=new NormalDialog(this);
		
		initView();
	}

	private void initView() {
		// Registered here and unregistered in onDestroy; while registered, onEventMainThread
		// receives every posted NotificationBean.
		EventBus.getDefault().register(this);
		ActionbarDetail actionbar=(ActionbarDetail)findViewById(R.id.sysnotifcation_actionbar);
		actionbar.setOnRightClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDatas!=null&&mDatas.size()>0){
					// Removes the entries from the cache before the in-memory list is cleared; an
					// empty list skips both steps.
					cm.deleteListInSD(mDatas);
					mDatas.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		lv_sysnotifcation=(SwipeMenuListView) findViewById(R.id.lv_sysnotifcation);
		tv_nodata=(TextView) findViewById(R.id.sysnotifcation_tv_nodata);
		
		// The adapter, click handler and swipe menu are built only when there is data; otherwise
		// onEventMainThread builds them on the first incoming notification.
		if(mDatas.size()>0){
			setAdapter();
			lv_sysnotifcation.setAdapter(mAdapter);
			setOnitemClick();
			createMenuCreator();
		}else{
			tv_nodata.setVisibility(View.VISIBLE);
			lv_sysnotifcation.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Runs on the main thread under EventBus's naming rule. The bean is appended with no action
	 * filter, so it shows even if its action was not in the intent's list.
	 */
	public void onEventMainThread(NotificationBean event){
		mDatas.add(event);
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}else{
			setAdapter();
			lv_sysnotifcation.setAdapter(mAdapter);
			setOnitemClick();
			createMenuCreator();
			tv_nodata.setVisibility(View.GONE);
			lv_sysnotifcation.setVisibility(View.VISIBLE);
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every entry still on screen is flagged read and the cache is updated by its "isRead"
		// field, including entries that arrived by event.
		if(mDatas!=null){
			for(int i=0;i<mDatas.size();i++){
				NotificationBean bean=mDatas.get(i);
				bean.setRead(true);
				mDatas.set(i, bean);
			}
			
			cm.updataListInSd(mDatas, "isRead");
		}
		
		EventBus.getDefault().unregister(this);
	}

	private void setAdapter() {
		mAdapter=new CommonAdapter<NotificationBean>(getApplicationContext(), mDatas, R.layout.item_sysnotifcation) {
			
			@Override
			public void convert(ViewHolder helper, NotificationBean item,int position) {
				helper.setText(R.id.tv_systemnoti_time, item.getDate());
				helper.setText(R.id.item_sysnotifcation_detial, item.getDescription());
			}
		};
	}
	private void setOnitemClick(){
		lv_sysnotifcation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Action names are compared in the same form initDatas queries with, each "_"
				// turned into "/_", e.g. PURCHASE_BIDDED_COMMAND becomes
				// PURCHASE/_BIDDED/_COMMAND. The two checks are separate ifs, and a bean matching
				// neither does nothing.
				String purchaseAction=NotificationBean.actionType.PURCHASE_BIDDED_COMMAND.toString().replace("_", "/_");
				NotificationBean bean=mDatas.get(position);
				if(purchaseAction.equals(bean.getAction())){
					requestPurchase(bean.getPurchaseId());
				}
				String orderAction=NotificationBean.actionType.ORDER_OVERDUE_COMMAND.toString().replace("_", "/_");
				if(orderAction.equals(bean.getAction())){
					// Only the order id is set, so OrderInfoActivity receives a bean that is
					// otherwise empty.
					OrderBean order = new OrderBean();
					order.setOrderId(bean.getOrderId());
					Intent intent = new Intent(SystemNotificationActivity.this, OrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("order", order);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}
	private void createMenuCreator() {
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The menu has exactly one item, so index 0 in the click listener below is this
				// delete button.
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				deleteItem.setWidth(CommonUtil.dip2px(getApplicationContext(),
						90));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		lv_sysnotifcation.setMenuCreator(creator);
		lv_sysnotifcation.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu,
					int index) {
				switch (index) {
				case 0:
					// Deletes from the cache first, then from the list at the same position, so
					// the two stay aligned.
					cm.deleteEntityInSd(mDatas.get(position));
					mDatas.remove(position);
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				return false;
			}
		});

	}
	private void initDatas(ArrayList<String> type){
		mDatas.clear();
		List<NotificationBean> data;
		if(type!=null&&type.size()>0){
			for (int i = 0; i < type.size(); i++) {
				// Each name is rewritten with "/_" for "_" before querying, and the results for
				// all names are appended in the intent's order.
				String action=type.get(i).replace("_", "/_");
				data=cm.queryListByAction(action);
				if(data!=null){
					mDatas.addAll(data);
				}
			}
			Log.e("data", mDatas.toString());
		}
	}
	private void requestPurchase(long purchaseId) {
		HttpUtil http = HttpUtil.getInstance();
		// The loading dialog is dismissed in both onSuccess and onFailure.
		dialog.showLoadingdlg("正在加载数据...");
		http.GetRequest(HttpUtil.getURL(
				"https://pay.shop.example/biniu-web/purchases/#/info",
				purchaseId + "", null),
				new BaseRequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismissLoadingdlg();
						super.onSuccess(responseInfo);
						String json = responseInfo.result;
						Gson gson = new Gson();
						BiddingInfoBean result = gson.fromJson(json, BiddingInfoBean.class);
						// A purchase still in progress opens the chat with its end time, title and
						// amount; any other state shows the ended toast and opens the info screen.
						if(result.getState().equals(BaseConst.PurchaseState.PURCHASE_ING))
						{
							Intent it = new Intent(SystemNotificationActivity.this, BidderChatActivity.class);
							it.putExtra("purchaseId", purchaseId);
							it.putExtra("endTime", result.getEnd());
							it.putExtra("title", result.getTitle());
							it.putExtra("num", result.getAmount());
							startActivity(it);
						}else{
							ToastUtil.showToast("本次求购已结束！");
							Intent it = new Intent(SystemNotificationActivity.this, BiddingInfoActivity.class);
							it.putExtra("purchaseId", purchaseId);
							// biddertype is 3 for PURCHASE_SUCCESS, 5 for the literal state
							// "CLOSED" and 4 for any other state.
							it.putExtra("biddertype", BaseConst.PurchaseState.PURCHASE_SUCCESS.equals(result.getState()) ? 3 : "CLOSED".equals(result.getState()) ? 5 : 4);
							startActivity(it);
						}
						
					}
					@Override
					public void onFailure(HttpException error, String message) {
						super.onFailure(error, message);
						dialog.dismissLoadingdlg();
					}
				});
	}
}

/*
 * Shows a paged product list from the server so the seller can pick one to quote on for a
 * purchase. Choosing a row, or adding a new product through AddGoodActivity, passes productId and
 * purchaseId on to EditPriceActivity and closes this screen. requestData fills the shared adapter,
 * either replacing its rows (UpData) or appending them (AddData), and the myPage and totalPages
 * values from each response decide whether pull-to-load-more stays enabled. A failed request hides
 * the list and shows a refresh panel that reloads page 1, and a response reporting zero records
 * sends the user straight to adding a product.
 */
package com.dalrator.activity.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.adapter.SelectQuoteAdapter;
import com.dalrator.app.BaseApp;
import com.dalrator.bean.ProductBean;
import com.dalrator.impl.BaseRequestCallBack;
import com.dalrator.utils.HttpUtil;
import com.dalrator.utils.JsonUtil;
import com.dalrator.utils.LogUtils;
import com.dalrator.utils.ToastUtil;
import com.dalrator.views.ActionbarDetail;
import com.dalrator.xlist.XListView;
import com.bdcluster.biniu.buyer.R;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectQuoteActivity extends Activity implements XListView.IXListViewListener{
    private ActionbarDetail mActionbar;
	private XListView listView;
	private SelectQuoteAdapter adapter;
	/**
	 * Given to the adapter at creation; requestData later reassigns this field to each parsed
	 * page, so after a response it need not be the list the adapter was built with.
	 */
	List<ProductBean> productBeans = new ArrayList<ProductBean>();
	/**
	 * Flags for requestData: UpData replaces the adapter rows and resets myPage to 1, while
	 * AddData appends the page.
	 */
	private static final int AddData = 1;
	private static final int UpData = 0;
	private static final int pageSize = 10;
	private long totalRecords;
	private long totalPages;
	/**
	 * Page last asked for; onLoadMore increments it before requesting, and a successful UpData
	 * response sets it back to 1.
	 */
	private int myPage;
	private LinearLayout ll_refresh;
	private RelativeLayout rl_refresh;
	private long purchaseId;//采购ID
	private static final int ADD_GOOD = 1;
	private Button btn_attend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_quote);
        
		// Falls back to 0 when the caller gave no purchaseId; passed unchanged to AddGoodActivity
		// and EditPriceActivity.
		purchaseId = this.getIntent().getLongExtra("purchaseId", 0);
		initView();
	}

	private void initData() {
		for (int i=0;i<8;i++){
			ProductBean productBean = new ProductBean();
			productBean.setName("打折处理家具");
			String[] lables = new String[]{"九成新","家具","超优惠"};
			productBean.setLabels(lables);
			productBeans.add(productBean);
		}
	}

	private void initView() {
		mActionbar = (ActionbarDetail)findViewById(R.id.selectquote_actionbar);
		
		mActionbar.setOnRightClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SelectQuoteActivity.this,AddGoodActivity.class).putExtra("IsSelectQuoteActivity", true).putExtra("purchaseId", purchaseId), ADD_GOOD);
				SelectQuoteActivity.this.finish();
			}
		});
		
		btn_attend = (Button)findViewById(R.id.selectquote_btn);
		btn_attend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = adapter.getChecked();
				// getChecked returns -1 when no row is selected, so the user gets a prompt instead
				// of a navigation.
				if (pos == -1) {
					ToastUtil.showToast(BaseApp.getAppContext(), getString(R.string.baojia_hint));
				}else {
					// pos indexes the adapter's own list, which is what the user sees, rather than
					// the productBeans field.
					ProductBean selectQuoteBean = adapter.getmList().get(pos);
					Intent intent = new Intent(SelectQuoteActivity.this,EditPriceActivity.class);
					intent.putExtra("productId", selectQuoteBean.getProductId());
					intent.putExtra("purchaseId", purchaseId);
					startActivity(intent);
					SelectQuoteActivity.this.finish();
				}
			}
		});
		
		rl_refresh = (RelativeLayout)findViewById(R.id.selectquote_rl_refresh);
		ll_refresh = (LinearLayout) findViewById(R.id.refresh);
		
		ll_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				requestData(1, pageSize, UpData);
			}
		});
		
		listView = (XListView)findViewById(R.id.selectquote_listview);
		adapter = new SelectQuoteAdapter(getApplicationContext(), productBeans);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);	
		// Kept off until the first response supplies totalPages and hasMore can decide.
		listView.setPullLoadEnable(false);
		requestData(1,pageSize,UpData);
	}
	
	/**
	 * True whenever the current page differs from totalPages; for example myPage 1 with totalPages
	 * 3 gives true, and myPage 3 gives false.
	 */
	private boolean hasMore(){
		if (myPage!=totalPages) {
			return true;
		}else {
			return false;
		}
	}

	private void requestData(int page,int size,final int type){
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("page", String.valueOf(page));
		maps.put("size", String.valueOf(size));
		String url = HttpUtil.getURL("https://api.example/biniu-web/products/list", null, maps);
		HttpUtil.getInstance().GetRequest(url, new BaseRequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String result = responseInfo.result;
				rl_refresh.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				LogUtils.e("productlist", result);
				onLoad();
				
				// Each parsed record gets its id copied into productId, because the later screens
				// read getProductId; a null or empty page leaves the adapter untouched.
				productBeans = JsonUtil.getJsonList(result, "records", ProductBean.class);
				if(productBeans!=null&&productBeans.size()>0){
					for (int i = 0; i < productBeans.size(); i++) {
						ProductBean productBean = productBeans.get(i);
						productBean.setProductId(productBean.getId());
						productBeans.set(i,productBean);
					}
						
					if (type == UpData) {
						myPage = 1;				
						adapter.updatalist(productBeans);
					}else {
						adapter.addList(productBeans);
					}
					adapter.notifyDataSetChanged();
				}
				
				
				// Totals are read even when the page is empty; totalRecords 0 means there is
				// nothing to quote, so the add-product screen opens instead.
				totalPages = JsonUtil.getJsonLong("totalPages", result);
				totalRecords = JsonUtil.getJsonLong("totalRecords", result);
				if (totalRecords == 0) {
					startActivityForResult(new Intent(SelectQuoteActivity.this,AddGoodActivity.class).putExtra("IsSelectQuoteActivity", true).putExtra("purchaseId", purchaseId), ADD_GOOD);
					SelectQuoteActivity.this.finish();
				}
				listView.setPullLoadEnable(hasMore());
			}
			@Override
			public void onFailure(HttpException error, String message) {
				super.onFailure(error, message);
				listView.stopRefresh();
				listView.stopLoadMore();
				LogUtils.e("productlist", "failure: "+message.toString());
				
				// The list is swapped for the refresh panel, whose click handler requests page 1
				// again.
				rl_refresh.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			
			}			
		});		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result from ADD_GOOD that carries a product extra moves on to price editing.
		if (requestCode==ADD_GOOD&&data!=null) {
			ProductBean product = data.getParcelableExtra("product");
			if (product!=null) {
				Intent intent = new Intent(SelectQuoteActivity.this,EditPriceActivity.class);
				intent.putExtra("productId", product.getProductId());
				intent.putExtra("purchaseId", purchaseId);
				startActivity(intent);
				SelectQuoteActivity.this.finish();
			}
		}
	}
	
	@Override
	public void onRefresh() {
		//商品列表刷新
		requestData( 1, pageSize, UpData);
	}
	
	/**
	 * Called on every successful response to end both the pull-to-refresh and load-more
	 * indicators.
	 */
	public void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onLoadMore() {
		//商品列表加载更多
		myPage++;
		// For example, with totalPages 2 and myPage 2, the increment gives 3, which fails this
		// test, so a toast shows and load-more is switched off.
		if (myPage<=totalPages) {
			requestData(myPage, pageSize, AddData);
		}else {
			ToastUtil.showToast(BaseApp.getAppContext(), "没有更多消息了");
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
		}

	}
}
